/*
 * Pairs a spinner position with the Locale used for speech; the constructor keeps only the Locale
 * and drops the name argument.
 */
package com.ralvara.text.speaker.pro.voice;

import java.util.Locale;

/**
 * One entry of the language list: the Locale the engine speaks in. The name is the label that
 * MainActivity's spinner shows at the same position; nothing reads it back from here.
 */
public class DataSpeech {

	private Locale language;

	public DataSpeech(String name, Locale language) {
		this.language = language;
	}

	public Locale getLanguage() {
		return language;
	}
}
