/*
 * Runs MainActivity under Robolectric and drives each feature through its views and dialogs. It
 * then checks what reached the shadowed host: spoken text, language and params, synthesized files,
 * media-store writes, the ringtone setting, started intents, toasts and ad log lines. Each click
 * idles the main looper so posted work has run before an assertion. Speech and synthesis wait for
 * the engine's init, so engine() must follow the action that created that engine.
 */
package com.ralvara.text.speaker.pro.voice;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.bluetooth.BluetoothAdapter;
import android.content.ContentUris;
import android.content.ContentValues;
import android.content.Intent;
import android.media.RingtoneManager;
import android.net.Uri;
import android.os.Bundle;
import android.os.Looper;
import android.provider.Settings;
import android.speech.tts.TextToSpeech;
import android.view.View;
import android.widget.EditText;
import android.widget.SeekBar;
import android.widget.Spinner;

import java.io.File;
import java.util.Arrays;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.stream.Collectors;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.fakes.RoboCursor;
import org.robolectric.shadows.ShadowActivity.IntentForResult;
import org.robolectric.shadows.ShadowBluetoothAdapter;
import org.robolectric.shadows.ShadowContentResolver;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowTextToSpeech;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.util.DataSource;
import org.robolectric.util.ReflectionHelpers;

/**
 * One test for each thing the app does, each started from MainActivity and driven through its views;
 * only the host's parts (speech engine, media provider and player, Bluetooth) are played here.
 */
@RunWith(RobolectricTestRunner.class)
public class MainActivityTest {

	private ActivityController<MainActivity> controller;
	private MainActivity activity;
	private String folder;
	/**
	 * Stands for the user's own ringtone; setTextRingtone makes it the default so tests can check
	 * that the app keeps it and puts it back.
	 */
	private Uri previous = Uri.parse("content://media/internal/audio/media/7");

	@Before
	public void start() {
		// setup() runs create through resume and makes the window visible, so the isShown checks
		// below can pass.
		controller = Robolectric.buildActivity(MainActivity.class).setup();
		activity = controller.get();
		folder = MainActivity.directoryManager.getDirectoryPath();
	}

	private void click(View button) {
		button.performClick();
		// Idling runs whatever the click posted to the main thread, such as showing a dialog,
		// before the caller reads it.
		shadowOf(Looper.getMainLooper()).idle();
	}

	private void type(String text) {
		((EditText) activity.findViewById(R.id.editText)).setText(text);
	}

	private Dialog openMenu() {
		click(activity.findViewById(R.id.buttonMenu));
		return ShadowDialog.getLatestDialog();
	}

	/** Presses a menu row and returns the dialog it opens, or the closed menu. */
	private Dialog menu(int row) {
		click(openMenu().findViewById(row));
		return ShadowDialog.getLatestDialog();
	}

	/** The host's engine starts: the app's pending speech or synthesis runs to its end. */
	private ShadowTextToSpeech engine() {
		// Works on the latest engine instance, which is the one the last Speak, Save, Ringtone or
		// Share press created.
		ShadowTextToSpeech engine = shadowOf(ShadowTextToSpeech.getLastTextToSpeechInstance());
		// The result is set before init fires so that any synthesis the app starts on init gets
		// SUCCESS; the file that saveWritesNamedFile finds on disk then exists.
		engine.simulateSynthesizeToFileResult(TextToSpeech.SUCCESS);
		engine.getOnInitListener().onInit(TextToSpeech.SUCCESS);
		shadowOf(Looper.getMainLooper()).idle();
		return engine;
	}

	/** The pitch and rate that the app gave the engine, in hundredths. */
	private Bundle spokenParams() {
		// Reads the latest engine's private mParams field by reflection.
		return ReflectionHelpers.getField(ShadowTextToSpeech.getLastTextToSpeechInstance(), "mParams");
	}

	private List<String> adCalls() {
		// Both stubs log every ad call under this tag, init included, so the list holds the full
		// order of ad calls.
		return ShadowLog.getLogsForTag("StartAppAd").stream().map(log -> log.msg)
				.collect(Collectors.toList());
	}

	private int menuHeight(Dialog menu) {
		return menu.findViewById(R.id.frameLayoutMenu).getLayoutParams().height;
	}

	private int dp(int value) {
		// Converts dp to pixels, rounding to nearest: at density 1.5, 320 dp gives 480.5, which
		// casts to 480.
		return (int) (value * activity.getResources().getDisplayMetrics().density + 0.5f);
	}

	/** The host's media provider and player know this ringtone under this title. */
	private void knownRingtone(Uri uri, String title) {
		// Registers media info so the shadow player can open the uri, and a cursor so a query on
		// it yields one row with this title.
		ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(activity, uri),
				new ShadowMediaPlayer.MediaInfo());
		RoboCursor cursor = new RoboCursor();
		cursor.setColumnNames(Arrays.asList("_id", "title"));
		cursor.setResults(new Object[][] { { 1L, title } });
		shadowOf(activity.getContentResolver()).setCursor(uri, cursor);
	}

	private Uri defaultRingtone() {
		return RingtoneManager.getActualDefaultRingtoneUri(activity, RingtoneManager.TYPE_RINGTONE);
	}

	/** The user's own ringtone is the default, then the menu's Ringtone row runs on "Wake up". */
	private ShadowContentResolver setTextRingtone() {
		// getActualDefaultRingtoneUri reads this setting back, so previous becomes the current
		// default before the app replaces it.
		Settings.System.putString(activity.getContentResolver(), Settings.System.RINGTONE,
				previous.toString());
		knownRingtone(previous, "Old tune");
		type("Wake up");
		menu(R.id.buttonRingtone);
		return shadowOf(activity.getContentResolver());
	}

	@Test
	public void startShowsMainScreenAndReachesAds() {
		Spinner spinner = (Spinner) activity.findViewById(R.id.spinner);
		// Ten languages, with English (US) preselected.
		assertEquals(10, spinner.getCount());
		assertEquals("English (US)", spinner.getSelectedItem());
		assertTrue(activity.findViewById(R.id.buttonSpeak).isShown());
		assertTrue(activity.findViewById(R.id.buttonMenu).isShown());
		assertTrue(activity.findViewById(R.id.editText).isShown());
		assertTrue(new File(folder).isDirectory());
		// The last two ad calls show that the activity passes pause and resume on to its ad
		// object, in that order.
		controller.pause().resume();
		List<String> calls = adCalls();
		assertEquals(Arrays.asList("onPause", "onResume"), calls.subList(calls.size() - 2, calls.size()));
	}

	@Test
	public void speakUsesTextLanguagePitchAndSpeed() {
		// An empty field only gives a toast; nothing is spoken.
		click(activity.findViewById(R.id.buttonSpeak));
		assertEquals("Enter text first ...", ShadowToast.getTextOfLatestToast());
		type("Hello");
		click(activity.findViewById(R.id.buttonSpeak));
		// A second press comes before the first engine is ready. The first still speaks once its
		// own init arrives and ends shut down, and engine() then completes the second, which
		// speaks too.
		ShadowTextToSpeech first = shadowOf(ShadowTextToSpeech.getLastTextToSpeechInstance());
		click(activity.findViewById(R.id.buttonSpeak));
		first.getOnInitListener().onInit(TextToSpeech.SUCCESS);
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals("Hello", first.getLastSpokenText());
		assertTrue(first.isShutdown());
		ShadowTextToSpeech engine = engine();
		assertEquals("Hello", engine.getLastSpokenText());
		assertEquals(Locale.US, engine.getCurrentLanguage());
		Bundle params = spokenParams();
		// Untouched settings give 110 for both, twice the bars' default progress of 55.
		assertEquals(110, params.getInt("pitch"));
		assertEquals(110, params.getInt("rate"));
	}

	@Test
	public void eachSpinnerLanguageReachesSpeechAndFile() {
		Map<String, Locale> languages = Map.of("Chinese", Locale.CHINESE, "Chinese (Traditional)",
				Locale.TRADITIONAL_CHINESE, "Chinese (Simplified)", Locale.SIMPLIFIED_CHINESE,
				"English (US)", Locale.US, "English (UK)", Locale.UK, "French", Locale.FRENCH,
				"German", Locale.GERMAN, "Italian", Locale.ITALIAN, "Japanese", Locale.JAPANESE,
				"Korean", Locale.KOREAN);
		Spinner spinner = (Spinner) activity.findViewById(R.id.spinner);
		type("Bonjour");
		// Each press makes a new engine, so engine() checks the language at every position, from
		// the last down to the first.
		for (int i = 9; i >= 0; i--) {
			spinner.setSelection(i);
			click(activity.findViewById(R.id.buttonSpeak));
			assertEquals(languages.get(spinner.getItemAtPosition(i)), engine().getCurrentLanguage());
		}
		// Position 5 must be French here, which shows that Save also takes the spinner's language.
		spinner.setSelection(5);
		Dialog save = menu(R.id.buttonSave);
		((EditText) save.findViewById(R.id.editTextFileName)).setText("french");
		click(save.findViewById(R.id.buttonSaveDialog));
		assertEquals(Locale.FRENCH, engine().getCurrentLanguage());
	}

	@Test
	public void settingsBarsShowAndStorePitchAndSpeed() {
		Dialog settings = menu(R.id.buttonSettings);
		SeekBar pitch = (SeekBar) settings.findViewById(R.id.seekBarPitch);
		SeekBar speed = (SeekBar) settings.findViewById(R.id.seekBarSpeed);
		assertEquals(55, pitch.getProgress());
		assertEquals(55, speed.getProgress());
		pitch.setProgress(30);
		speed.setProgress(80);
		settings = menu(R.id.buttonSettings);
		// The bars reopen 5 above what was set (30 becomes 35, 80 becomes 85). Speech then gets
		// twice the shown value: pitch 70 and rate 170.
		assertEquals(35, ((SeekBar) settings.findViewById(R.id.seekBarPitch)).getProgress());
		assertEquals(85, ((SeekBar) settings.findViewById(R.id.seekBarSpeed)).getProgress());
		type("Slow");
		click(activity.findViewById(R.id.buttonSpeak));
		engine();
		Bundle params = spokenParams();
		assertEquals(70, params.getInt("pitch"));
		assertEquals(170, params.getInt("rate"));
	}

	@Test
	public void saveWritesNamedFile() {
		// With no text, the toast comes before any file-name check; with text but an empty name,
		// the second toast follows.
		click(menu(R.id.buttonSave).findViewById(R.id.buttonSaveDialog));
		assertEquals("Enter text first ...", ShadowToast.getTextOfLatestToast());
		type("Saved words");
		click(menu(R.id.buttonSave).findViewById(R.id.buttonSaveDialog));
		assertEquals("Enter File Name ...", ShadowToast.getTextOfLatestToast());
		Dialog save = menu(R.id.buttonSave);
		((EditText) save.findViewById(R.id.editTextFileName)).setText("greeting");
		click(save.findViewById(R.id.buttonSaveDialog));
		// The toast appears before the engine has run and expects the folder path followed
		// directly by the file name.
		assertEquals("File saved at: " + folder + "greeting.mp3", ShadowToast.getTextOfLatestToast());
		ShadowTextToSpeech engine = engine();
		File file = engine.getLastSynthesizeToFile();
		assertEquals(new File(folder, "greeting.mp3"), file);
		assertTrue(file.exists());
		// The engine is shut down once it has written the file.
		assertTrue(engine.isShutdown());
	}

	@Test
	public void ringtoneReplacesDefaultAndKeepsPrevious() {
		menu(R.id.buttonRingtone);
		assertEquals("Enter text first ...", ShadowToast.getTextOfLatestToast());
		ShadowContentResolver resolver = setTextRingtone();
		// The ringtone file has a fixed name in the save folder, not one the user types.
		File file = new File(folder, "Text Ringtone.mp3");
		assertEquals(file, engine().getLastSynthesizeToFile());
		// A media row for the same file path is deleted first, on the table the insert uses, so
		// repeated use replaces the row instead of adding another.
		ShadowContentResolver.DeleteStatement delete = resolver.getDeleteStatements().get(0);
		assertEquals("_data=\"" + file.getAbsolutePath() + "\"", delete.getWhere());
		ShadowContentResolver.InsertStatement insert = resolver.getInsertStatements().get(0);
		ContentValues values = insert.getContentValues();
		assertEquals(delete.getUri(), insert.getUri());
		assertEquals("Text Ringtone", values.getAsString("title"));
		assertEquals(file.getAbsolutePath(), values.getAsString("_data"));
		assertEquals("Text Speaker Pro", values.getAsString("artist"));
		assertTrue(values.getAsBoolean("is_ringtone"));
		// The new default is the inserted row: stripping its id leaves the table uri that the
		// insert went to.
		assertEquals(insert.getUri(), ContentUris.removeId(defaultRingtone()));
		// Preference keeps the ringtone that was the default before, for the restore row.
		assertEquals(previous, new Preference(activity).getUri());
		assertEquals("Selected as your Ringtone ...", ShadowToast.getTextOfLatestToast());
	}

	@Test
	public void restoreRowShowsOnlyForTextRingtoneAndPutsPreviousBack() {
		Dialog menu = openMenu();
		// While the default is one the app did not set, the restore row is hidden and the menu
		// frame is 320 dp tall.
		assertEquals(View.GONE, menu.findViewById(R.id.layoutBackRingtone).getVisibility());
		assertEquals(dp(320), menuHeight(menu));
		Uri text = Uri.parse("content://media/internal/audio/media/9");
		Settings.System.putString(activity.getContentResolver(), Settings.System.RINGTONE, text.toString());
		knownRingtone(text, "Text Ringtone");
		// This default is titled Text Ringtone, but nothing is kept in Preference yet, so
		// restoring leaves no default ringtone at all.
		click(openMenu().findViewById(R.id.buttonBackRingtone));
		assertNull(defaultRingtone());
		setTextRingtone();
		// Once the new default is registered under the title Text Ringtone, the row shows and the
		// menu grows by 50 dp.
		knownRingtone(defaultRingtone(), "Text Ringtone");
		menu = openMenu();
		assertEquals(View.VISIBLE, menu.findViewById(R.id.layoutBackRingtone).getVisibility());
		assertEquals(dp(370), menuHeight(menu));
		click(menu.findViewById(R.id.buttonBackRingtone));
		assertEquals(previous, defaultRingtone());
		assertEquals("Removed from your Ringtone ...", ShadowToast.getTextOfLatestToast());
	}

	@Test
	public void shareAsksForBluetoothThenSends() {
		menu(R.id.buttonShare);
		assertEquals("Enter text first ...", ShadowToast.getTextOfLatestToast());
		Uri file = Uri.fromFile(new File(folder, "share.mp3"));
		type("Share me");
		// With Bluetooth on, nothing starts until the engine has written share.mp3; only then does
		// the send intent go out.
		shadowOf(BluetoothAdapter.getDefaultAdapter()).setEnabled(true);
		menu(R.id.buttonShare);
		assertNull(shadowOf(activity).getNextStartedActivity());
		assertEquals(new File(file.getPath()), engine().getLastSynthesizeToFile());
		Intent sent = shadowOf(activity).getNextStartedActivity();
		// With Bluetooth off, the app first asks to enable it with request code 1 and sends only
		// after an OK result.
		shadowOf(BluetoothAdapter.getDefaultAdapter()).setEnabled(false);
		menu(R.id.buttonShare);
		engine();
		IntentForResult request = shadowOf(activity).getNextStartedActivityForResult();
		assertEquals(BluetoothAdapter.ACTION_REQUEST_ENABLE, request.intent.getAction());
		assertEquals(1, request.requestCode);
		shadowOf(activity).receiveResult(request.intent, Activity.RESULT_OK, null);
		// Both paths send the same file straight to the Bluetooth app.
		for (Intent send : Arrays.asList(sent, shadowOf(activity).getNextStartedActivity())) {
			assertEquals(Intent.ACTION_SEND, send.getAction());
			assertEquals("com.android.bluetooth", send.getPackage());
			assertEquals(file, send.getParcelableExtra(Intent.EXTRA_STREAM));
		}
		// A new activity is assigned to the field so that the helpers act on it; without Bluetooth
		// support, Share only shows a toast.
		ShadowBluetoothAdapter.setIsBluetoothSupported(false);
		activity = Robolectric.buildActivity(MainActivity.class).setup().get();
		type("Share me");
		menu(R.id.buttonShare);
		assertEquals("Bluetooth is not available ...", ShadowToast.getTextOfLatestToast());
	}

	@Test
	public void folderOpensAppFolder() {
		menu(R.id.buttonDirectorys);
		Intent view = shadowOf(activity).getNextStartedActivity();
		assertEquals(Intent.ACTION_VIEW, view.getAction());
		assertEquals(Uri.parse(folder), view.getData());
		assertEquals("resource/folder", view.getType());
		// checkActivities(true) makes startActivity throw when nothing resolves the intent, which
		// sends the app down its toast path.
		shadowOf(activity.getApplication()).checkActivities(true);
		menu(R.id.buttonDirectorys);
		assertEquals("No app can open the folder ...", ShadowToast.getTextOfLatestToast());
	}

	@Test
	public void backShowsExitDialog() {
		// Back is passed on to the ad object and opens the exit dialog.
		activity.onBackPressed();
		List<String> calls = adCalls();
		assertEquals("onBackPressed", calls.get(calls.size() - 1));
		Dialog exit = ShadowDialog.getLatestDialog();
		// The rate and more-apps buttons open store pages but leave the dialog open; only the no
		// button closes it.
		click(exit.findViewById(R.id.imageButtonQuitRate));
		assertEquals(Uri.parse("https://play.google.com/store/apps/details?id=com.ralvara.text.speaker.pro.voice"),
				shadowOf(activity).getNextStartedActivity().getData());
		click(exit.findViewById(R.id.imageButtonMoreApps));
		assertEquals("https://play.google.com/store/search?q=sample studio",
				shadowOf(activity).getNextStartedActivity().getDataString());
		assertTrue(exit.isShowing());
		click(exit.findViewById(R.id.imageButtonQuitNo));
		assertFalse(exit.isShowing());
	}
}
