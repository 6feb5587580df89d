/*
 * Takes text from the main edit box and hands it to TextToSpeechManager, which can speak it, save
 * it as an mp3 in the app folder, make it the phone ringtone, or save it and send it over
 * Bluetooth. onCreate sets up ads, the folder, the language list and the language spinner, and the
 * menu dialog leads to every other action. The static directoryManager is shared with
 * TextToSpeechManager, which reads the folder path from it when writing files. Setting the
 * ringtone first stores the user's previous ringtone URI in Preference, so the restore button can
 * put it back. Sharing passes through saveSound's completion callback and, when Bluetooth is off,
 * through the enable request and onActivityResult before shareBluetooth runs.
 */
package com.ralvara.text.speaker.pro.voice;

import android.app.Activity;
import android.app.Dialog;
import android.bluetooth.BluetoothAdapter;
import android.content.ActivityNotFoundException;
import android.content.ContentValues;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.PorterDuff;
import android.graphics.drawable.ColorDrawable;
import android.media.Ringtone;
import android.media.RingtoneManager;
import android.net.Uri;
import android.os.Bundle;
import android.provider.MediaStore;
import android.text.method.ScrollingMovementMethod;
import android.view.View;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemSelectedListener;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.SeekBar;
import android.widget.SeekBar.OnSeekBarChangeListener;
import android.widget.Spinner;
import android.widget.Toast;

import com.startapp.android.publish.StartAppAd;
import com.startapp.android.publish.StartAppSDK;

import java.io.File;

public class MainActivity extends Activity {

	private Spinner spinner;
	private String[] spinerArray;
	private ArrayAdapter<String> arrayAdapter;

	/**
	 * Static because TextToSpeechManager.saveSound reads MainActivity.directoryManager directly,
	 * so it must be assigned in onCreate before any save.
	 */
	public static DirectoryManager directoryManager;
	private TextToSpeechManager textToSpeechManager;

	/**
	 * The ringtone URI and ringtone are kept as fields and refreshed by menuDialog and the
	 * ringtone button; when a lookup gives a null URI, defaultRingtone keeps its previous value.
	 */
	private Uri defaultRintoneUri;
	private Ringtone defaultRingtone;
	/**
	 * Holds the URI of the ringtone that was the default before this app replaced it.
	 */
	private Preference preference;

	private BluetoothAdapter bluetoothAdapter;

	private StartAppAd startAppAd;

	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		StartAppSDK.init(this, getResources().getString(R.string.Publisher_ID),
				getResources().getString(R.string.Product_ID), true);

		setContentView(R.layout.activity_main2);

		bluetoothAdapter = BluetoothAdapter.getDefaultAdapter();
		preference = new Preference(this.getApplicationContext());

		StartAppAd.showSplash(this, savedInstanceState);
		startAppAd = new StartAppAd(this);
		startAppAd.showAd();
		startAppAd.loadAd();

		// The folder is created before any save writes into it.
		directoryManager = new DirectoryManager();
		directoryManager.checkDirectoryExistance();

		// loadLanguage fills the list that setSelected indexes, so it must run before the spinner
		// listener is attached.
		textToSpeechManager = new TextToSpeechManager(this);
		textToSpeechManager.loadLanguage();

		final EditText editText = (EditText) findViewById(R.id.editText);
		editText.setMovementMethod(new ScrollingMovementMethod());

		final ImageButton btn_speak = (ImageButton) findViewById(R.id.buttonSpeak);
		btn_speak.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// compareTo returning 0 means the text is exactly empty; text made only of spaces
				// is still spoken.
				if ("".compareTo(editText.getText().toString()) == 0) {
					Toast.makeText(getBaseContext(), "Enter text first ...", Toast.LENGTH_LONG)
							.show();
				} else {
					textToSpeechManager.speak(editText.getText().toString());
				}
			}
		});

		final ImageButton btn_menu = (ImageButton) findViewById(R.id.buttonMenu);
		btn_menu.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				menuDialog();
			}
		});

		// The array stays null until this call, so it must run before the adapter is built from
		// it.
		setSpinerData();

		spinner = (Spinner) findViewById(R.id.spinner);
		arrayAdapter = new ArrayAdapter<String>(this,
				R.layout.item_spinner, spinerArray);
		spinner.setAdapter(arrayAdapter);
		// Position 3 is "English (US)" both here and in loadLanguage's list, so the two lists stay
		// in step.
		spinner.setSelection(3);
		spinner.setOnItemSelectedListener(new OnItemSelectedListener() {
			@Override
			public void onItemSelected(AdapterView<?> parent, View view,
					int position, long id) {
				// The position indexes TextToSpeechManager's list directly; this is valid only
				// while both lists hold the same ten languages in the same order.
				textToSpeechManager.setSelected(position);
			}

			@Override
			public void onNothingSelected(AdapterView<?> parent) {
			}
		});
	}

	/**
	 * Sends share.mp3 from the app folder to the Bluetooth app as a file URI; the file must
	 * already be written, which is why it is called only from saveSound's callback or after
	 * Bluetooth is enabled.
	 */
	private void shareBluetooth() {
		File sourceFile = new File(directoryManager.getDirectoryPath()
				+ "share.mp3");
		Intent intent = new Intent();
		intent.setAction(Intent.ACTION_SEND);
		intent.setPackage("com.android.bluetooth");
		intent.setType("audio/*");
		intent.putExtra(Intent.EXTRA_STREAM, Uri.fromFile(sourceFile));
		startActivity(intent);
	}

	/**
	 * Request code 1 is the Bluetooth enable request made by the share button; RESULT_OK means the
	 * user turned Bluetooth on, so the already saved file can be sent.
	 */
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		switch (requestCode) {
		case 1:
			if (resultCode == Activity.RESULT_OK) {
				shareBluetooth();
			}
			break;
		}
	}

	/**
	 * Both bars map progress p to a value of p / 100 * 2, and the manager adds 0.1 when it stores
	 * that value.
	 */
	private void settingDialog() {
		final Dialog dialog = new Dialog(MainActivity.this);
		dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
		dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
		dialog.setContentView(R.layout.dialog_settings);

		final SeekBar seekBarPitch = (SeekBar) dialog
				.findViewById(R.id.seekBarPitch);
		final SeekBar seekBarSpeed = (SeekBar) dialog
				.findViewById(R.id.seekBarSpeed);

		// getPitch already includes the 0.1 that setPitch added; for example the default stored
		// 1.1 gives (110) / 2 = 55, with the cast dropping any fraction.
		seekBarPitch.setProgress((int) ((textToSpeechManager.getPitch() * 100) / 2));

		seekBarSpeed.setProgress((int) ((textToSpeechManager.getSpeed() * 100) / 2));

		seekBarPitch.setOnSeekBarChangeListener(new OnSeekBarChangeListener() {
			@Override
			public void onStopTrackingTouch(SeekBar seekBar) {
			}

			@Override
			public void onStartTrackingTouch(SeekBar seekBar) {
			}

			@Override
			public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
				// For example, progress 50 gives 50 / 100 * 2 = 1.0, which setPitch stores as 1.1;
				// the cast to double keeps the division from truncating to 0.
				textToSpeechManager.setPitch(((double) progress / 100) * 2);
			}
		});

		seekBarSpeed.setOnSeekBarChangeListener(new OnSeekBarChangeListener() {
			@Override
			public void onStopTrackingTouch(SeekBar seekBar) {
			}

			@Override
			public void onStartTrackingTouch(SeekBar seekBar) {
			}

			@Override
			public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
				// Uses the same mapping as pitch, so progress 100 gives 2.0, stored as 2.1.
				textToSpeechManager.setSpeed(((double) progress / 100) * 2);
			}
		});

		dialog.show();
	}

	/**
	 * Checks the main text first, then the file name, and closes the dialog in every branch.
	 */
	private void saveDialog() {
		final Dialog dialog = new Dialog(MainActivity.this);
		dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
		dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
		dialog.setContentView(R.layout.dialog_save);

		// Looked up on the activity rather than the dialog, because this is the main text box
		// holding the words to save.
		final EditText text = (EditText) findViewById(R.id.editText);
		final EditText editText = (EditText) dialog
				.findViewById(R.id.editTextFileName);
		final Button btn_save = (Button) dialog.findViewById(R.id.buttonSaveDialog);
		editText.getBackground().setColorFilter(
				getResources().getColor(android.R.color.white),
				PorterDuff.Mode.SRC_ATOP);

		btn_save.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				if ("".compareTo(text.getText().toString()) == 0) {
					Toast.makeText(getBaseContext(), "Enter text first ...", Toast.LENGTH_LONG)
							.show();
				} else if ("".compareTo(editText.getText().toString()) == 0) {
					Toast.makeText(getBaseContext(), "Enter File Name ...", Toast.LENGTH_LONG)
							.show();
				} else {
					// Synthesis happens later in the engine's onInit, so the toast below shows the
					// path before the file is complete; no callback is passed because nothing
					// needs to wait for it.
					textToSpeechManager.saveSound(text.getText().toString(),
							editText.getText().toString() + ".mp3", null);
					Toast.makeText(
							getBaseContext(),
							"File saved at: "
									+ directoryManager.getDirectoryPath()
									+ editText.getText().toString() + ".mp3",
							Toast.LENGTH_LONG).show();
				}
				dialog.dismiss();
			}
		});
		dialog.show();
	}

	private void dialogExit() {
		final Dialog dialog = new Dialog(MainActivity.this);
		dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
		dialog.setContentView(R.layout.dialog_exit);
		dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));

		ImageButton btn_exit_yes = (ImageButton) dialog
				.findViewById(R.id.imageButtonQuitYes);
		ImageButton btn_exit_no = (ImageButton) dialog
				.findViewById(R.id.imageButtonQuitNo);
		ImageButton btn_exit_rate = (ImageButton) dialog
				.findViewById(R.id.imageButtonQuitRate);
		ImageButton btn_more_apps = (ImageButton) dialog
				.findViewById(R.id.imageButtonMoreApps);

		btn_exit_yes.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				// Ends the whole process at once instead of finishing the activity.
				System.exit(0);
			}
		});

		btn_exit_no.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				dialog.dismiss();
			}
		});

		btn_exit_rate.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				Intent intent = new Intent(Intent.ACTION_VIEW, Uri
						.parse("https://play.google.com/store/apps/details?id="
								+ "com.ralvara.text.speaker.pro.voice"));
				startActivity(intent);
			}
		});

		btn_more_apps.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				Intent intent = new Intent(Intent.ACTION_VIEW, Uri
						.parse("https://play.google.com/store/search?q=sample studio"));
				startActivity(intent);
			}
		});
		dialog.show();
	}

	/**
	 * Builds the main menu; its height depends on whether the current default ringtone is this
	 * app's own, because only then is the restore row shown.
	 */
	public void menuDialog() {
		final Dialog dialog = new Dialog(MainActivity.this);
		dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
		dialog.setContentView(R.layout.menu);
		dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));

		defaultRintoneUri = RingtoneManager.getActualDefaultRingtoneUri(
				getApplicationContext(), RingtoneManager.TYPE_RINGTONE);
		if (defaultRintoneUri != null) {
			defaultRingtone = RingtoneManager.getRingtone(MainActivity.this,
					defaultRintoneUri);
		}

		// The app's ringtone is recognised by the title "Text Ringtone", the same TITLE the
		// ringtone button writes into MediaStore.
		if (defaultRingtone != null
				&& "Text Ringtone".compareTo(defaultRingtone.getTitle(getApplicationContext())) == 0) {
			// Converts dp to pixels with rounding; for example, at density 2.0 the size is
			// (int)(250 * 2 + 0.5) = 500 by (int)(370 * 2 + 0.5) = 740.
			final float scale = getApplicationContext().getResources()
					.getDisplayMetrics().density;
			FrameLayout layout_menu = (FrameLayout) dialog
					.findViewById(R.id.frameLayoutMenu);
			layout_menu.setLayoutParams(new FrameLayout.LayoutParams(
					(int) (250 * scale + 0.5f), (int) (370 * scale + 0.5f)));

			LinearLayout layoutBackRingtone = (LinearLayout) dialog
					.findViewById(R.id.layoutBackRingtone);
			layoutBackRingtone.setVisibility(LinearLayout.VISIBLE);
		} else {
			final float scale = getApplicationContext().getResources()
					.getDisplayMetrics().density;
			FrameLayout layout_menu = (FrameLayout) dialog
					.findViewById(R.id.frameLayoutMenu);
			// Uses a shorter height of 320 dp because the restore row is hidden.
			layout_menu.setLayoutParams(new FrameLayout.LayoutParams(
					(int) (250 * scale + 0.5f), (int) (320 * scale + 0.5f)));

			LinearLayout layoutBackRingtone = (LinearLayout) dialog
					.findViewById(R.id.layoutBackRingtone);
			layoutBackRingtone.setVisibility(LinearLayout.GONE);
		}

		Button btn_save = (Button) dialog.findViewById(R.id.buttonSave);
		Button btn_ringtone = (Button) dialog.findViewById(R.id.buttonRingtone);
		Button btn_share = (Button) dialog.findViewById(R.id.buttonShare);
		Button btn_directory = (Button) dialog
				.findViewById(R.id.buttonDirectorys);
		Button btn_settings = (Button) dialog.findViewById(R.id.buttonSettings);
		Button btn_back_ringtone = (Button) dialog
				.findViewById(R.id.buttonBackRingtone);

		btn_settings.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				settingDialog();
				dialog.dismiss();
			}
		});

		btn_save.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				saveDialog();
				dialog.dismiss();
			}
		});

		btn_ringtone.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				EditText text = (EditText) findViewById(R.id.editText);
				if ("".compareTo(text.getText().toString()) == 0) {
					Toast.makeText(getBaseContext(), "Enter text first ...", Toast.LENGTH_LONG)
							.show();
				} else {
					// The current default is read again here because the user may have changed it
					// since the menu opened.
					defaultRintoneUri = RingtoneManager
							.getActualDefaultRingtoneUri(
									MainActivity.this.getApplicationContext(),
									RingtoneManager.TYPE_RINGTONE);
					if (defaultRintoneUri != null) {
						defaultRingtone = RingtoneManager.getRingtone(
								MainActivity.this, defaultRintoneUri);
					}

					// Remember the user's own ringtone so it can be restored later
					if (defaultRingtone != null
							&& "Text Ringtone".compareTo(defaultRingtone
									.getTitle(getApplicationContext())) != 0) {
						preference.setUri(defaultRintoneUri);
					}

					// saveSound returns before the file is written, so the MediaStore steps below
					// run straight away and do not wait for synthesis.
					textToSpeechManager.saveSound(text.getText().toString(),
							"Text Ringtone.mp3", null);

					File ringtoneFile = new File(
							MainActivity.directoryManager
									.getDirectoryPath(),
							"Text Ringtone.mp3");
					// Registers the file as an audio item that can serve as ringtone, notification
					// sound and alarm, but not as music.
					ContentValues values = new ContentValues();
					values.put(MediaStore.MediaColumns.DATA,
							ringtoneFile.getAbsolutePath());
					values.put(MediaStore.MediaColumns.TITLE, "Text Ringtone");
					values.put(MediaStore.MediaColumns.MIME_TYPE, "audio/mp3");
					values.put(MediaStore.MediaColumns.SIZE,
							ringtoneFile.length());
					values.put(MediaStore.Audio.Media.ARTIST, getString(R.string.app_name));
					values.put(MediaStore.Audio.Media.IS_RINGTONE, true);
					values.put(MediaStore.Audio.Media.IS_NOTIFICATION, true);
					values.put(MediaStore.Audio.Media.IS_ALARM, true);
					values.put(MediaStore.Audio.Media.IS_MUSIC, false);

					Uri uri = MediaStore.Audio.Media.getContentUriForPath(ringtoneFile
							.getAbsolutePath());
					// Removes any earlier MediaStore row for the same path, so repeated use
					// replaces the entry instead of adding another one for the same file.
					getContentResolver().delete(
							uri,
							MediaStore.MediaColumns.DATA + "=\""
									+ ringtoneFile.getAbsolutePath() + "\"",
							null);
					// The content URI returned by the insert is the one that becomes the default
					// ringtone.
					Uri newUri = getContentResolver().insert(uri, values);

					try {
						// The toast tells whether the ringtone was set.
						RingtoneManager.setActualDefaultRingtoneUri(
								MainActivity.this,
								RingtoneManager.TYPE_RINGTONE, newUri);
						Toast.makeText(getApplicationContext(),
								"Selected as your Ringtone ...", Toast.LENGTH_SHORT)
								.show();
					} catch (Throwable t) {
						Toast.makeText(getApplicationContext(),
								"Could not set your Ringtone ...", Toast.LENGTH_LONG).show();
					}
				}
				dialog.dismiss();
			}
		});

		// Checks in this order: empty text, then a device with no Bluetooth adapter, then saves
		// share.mp3 with a callback that sends it.
		btn_share.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				EditText text = (EditText) findViewById(R.id.editText);
				if ("".compareTo(text.getText().toString()) == 0) {
					Toast.makeText(getBaseContext(), "Enter text first ...", Toast.LENGTH_LONG)
							.show();
				} else if (bluetoothAdapter == null) {
					Toast.makeText(getBaseContext(), "Bluetooth is not available ...",
							Toast.LENGTH_LONG).show();
				} else {
					// Runs once share.mp3 is complete. With Bluetooth off, sharing waits for the
					// enable request, and onActivityResult calls shareBluetooth once it succeeds.
					textToSpeechManager.saveSound(text.getText().toString(),
							"share.mp3", new Runnable() {
						public void run() {
							if (!bluetoothAdapter.isEnabled()) {
								Intent enableBtIntent = new Intent(
										BluetoothAdapter.ACTION_REQUEST_ENABLE);
								// Request code 1 is what onActivityResult matches to continue the
								// share.
								startActivityForResult(enableBtIntent, 1);
							} else {
								shareBluetooth();
							}
						}
					});
				}
				dialog.dismiss();
			}
		});

		btn_directory.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Turns the plain folder path into a URI and offers it with the "resource/folder"
				// type; when no app can handle that, the exception is caught and a toast is shown
				// instead.
				Uri selectedUri = Uri.parse(directoryManager.getDirectoryPath());
				Intent intent = new Intent(Intent.ACTION_VIEW);
				intent.setDataAndType(selectedUri, "resource/folder");
				try {
					startActivity(intent);
				} catch (ActivityNotFoundException e) {
					Toast.makeText(getBaseContext(), "No app can open the folder ...",
							Toast.LENGTH_LONG).show();
				}
				dialog.dismiss();
			}
		});

		btn_back_ringtone.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Restores the URI saved by the ringtone button (none if nothing was saved); the
				// toast tells whether that worked.
				try {
					RingtoneManager.setActualDefaultRingtoneUri(
							MainActivity.this, RingtoneManager.TYPE_RINGTONE,
							preference.getUri());
					Toast.makeText(getApplicationContext(),
							"Removed from your Ringtone ...", Toast.LENGTH_LONG).show();
				} catch (Throwable t) {
					Toast.makeText(getApplicationContext(),
							"Could not restore your Ringtone ...", Toast.LENGTH_LONG).show();
				}
				dialog.dismiss();
			}
		});

		dialog.show();
	}

	/**
	 * The order must match TextToSpeechManager.loadLanguage, because the spinner position is used
	 * as an index into that list.
	 */
	private void setSpinerData() {
		spinerArray = new String[10];
		spinerArray[0] = "Chinese";
		spinerArray[1] = "Chinese (Traditional)";
		spinerArray[2] = "Chinese (Simplified)";
		spinerArray[3] = "English (US)";
		spinerArray[4] = "English (UK)";
		spinerArray[5] = "French";
		spinerArray[6] = "German";
		spinerArray[7] = "Italian";
		spinerArray[8] = "Japanese";
		spinerArray[9] = "Korean";
	}
	
	@Override
	public void onResume(){
		super.onResume();
		// Passes the activity's resume and pause to the ad object.
		startAppAd.onResume();
	}
	
	@Override
	public void onPause(){
		super.onPause();
		startAppAd.onPause();
	}
	
	@Override
	public void onBackPressed() {
	   // super.onBackPressed is not called, so Back only opens the exit dialog, and the activity
	   // closes only through its Yes button.
	   startAppAd.onBackPressed();
	   dialogExit();
	}
}
