package com.ralvara.text.speaker.pro.voice;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.speech.tts.TextToSpeech;
import android.speech.tts.UtteranceProgressListener;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Locale;

public class TextToSpeechManager {

	private TextToSpeech textToSpeech;

	private ArrayList<DataSpeech> arrayList;
	private DataSpeech dataSpeechSelected;
	private Context context;

	private Double pitch;
	private Double speed;

	public TextToSpeechManager(Context context) {
		this.context = context;
		setPitch(1.0);
		setSpeed(1.0);
	}

	public void setPitch(Double pitch) {
		// The stored value is always the argument plus 0.1, so the constructor's 1.0 becomes 1.1
		// and a seek bar at 0 gives 0.1.
		this.pitch = pitch + 0.1;
	}

	public void setSpeed(Double speed) {
		this.speed = speed + 0.1;
	}

	public Double getPitch() {
		return this.pitch;
	}

	public Double getSpeed() {
		return this.speed;

	}

	public void loadLanguage() {
		arrayList = new ArrayList<DataSpeech>();
		arrayList.add(new DataSpeech("Chinese", Locale.CHINESE));
		arrayList.add(new DataSpeech("Chinese (Traditional)",
				Locale.TRADITIONAL_CHINESE));
		arrayList.add(new DataSpeech("Chinese (Simplified)",
				Locale.SIMPLIFIED_CHINESE));
		arrayList.add(new DataSpeech("English (US)", Locale.US));
		arrayList.add(new DataSpeech("English (UK)", Locale.UK));
		arrayList.add(new DataSpeech("French", Locale.FRENCH));
		arrayList.add(new DataSpeech("German", Locale.GERMAN));
		arrayList.add(new DataSpeech("Italian", Locale.ITALIAN));
		arrayList.add(new DataSpeech("Japanese", Locale.JAPANESE));
		// Order must match spinerArray in MainActivity, because setSelected looks up the spinner
		// position here.
		arrayList.add(new DataSpeech("Korean", Locale.KOREAN));
	}

	public void setSelected(int index) {
		dataSpeechSelected = arrayList.get(index);
	}

	/**
	 * Each call builds a new engine, which is shut down when its speech ends; speech starts only in
	 * onInit after this returns; setSelected must have run first.
	 */
	public void speak(final String text) {
		final TextToSpeech[] engine = new TextToSpeech[1];
		engine[0] = textToSpeech = new TextToSpeech(context, new TextToSpeech.OnInitListener() {
			@Override
			public void onInit(int status) {
				if (TextToSpeech.ERROR != status) {
					engine[0].setLanguage(dataSpeechSelected.getLanguage());
				}
				engine[0].setPitch(getPitch().floatValue());
				engine[0].setSpeechRate(getSpeed().floatValue());
				HashMap<String, String> params = new HashMap<String, String>();
				params.put(TextToSpeech.Engine.KEY_PARAM_UTTERANCE_ID, text);
				engine[0].speak(text, TextToSpeech.QUEUE_FLUSH, params);
			}
		});
		shutdownWhenDone(engine[0], null);
	}

	public void stopSpeak() {
		if (textToSpeech.isSpeaking()) {
			textToSpeech.stop();
		}
	}

	/**
	 * Synthesis also runs later in onInit, so the file may not exist yet when this returns;
	 * whenSaved, if given, runs on the main thread once the file is complete. The text doubles as
	 * the utterance ID.
	 */
	public void saveSound(final String text, final String fileName, Runnable whenSaved) {
		final TextToSpeech[] engine = new TextToSpeech[1];
		engine[0] = textToSpeech = new TextToSpeech(context, new TextToSpeech.OnInitListener() {
			@Override
			public void onInit(int status) {
				if (TextToSpeech.ERROR != status) {
					engine[0].setLanguage(dataSpeechSelected.getLanguage());
				}
				engine[0].setPitch(getPitch().floatValue());
				engine[0].setSpeechRate(getSpeed().floatValue());
				HashMap<String, String> myHashRender = new HashMap<String, String>();
				myHashRender.put(TextToSpeech.Engine.KEY_PARAM_UTTERANCE_ID, text);
				engine[0].synthesizeToFile(text, myHashRender, MainActivity.
								directoryManager.getDirectoryPath() + fileName);
			}
		});
		shutdownWhenDone(engine[0], whenSaved);
	}

	/** Shuts the engine down when its utterance ends, then posts done, if given, on success. */
	private void shutdownWhenDone(final TextToSpeech engine, final Runnable done) {
		engine.setOnUtteranceProgressListener(new UtteranceProgressListener() {
			@Override
			public void onStart(String utteranceId) {
			}

			@Override
			public void onDone(String utteranceId) {
				engine.shutdown();
				if (done != null) {
					new Handler(Looper.getMainLooper()).post(done);
				}
			}

			@Override
			public void onError(String utteranceId) {
				engine.shutdown();
			}
		});
	}
}
