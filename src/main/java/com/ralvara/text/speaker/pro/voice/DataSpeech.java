package com.ralvara.text.speaker.pro.voice;

import java.util.Locale;

/**
 * One entry of the language list: the name the spinner shows and the Locale the engine speaks in.
 */
public class DataSpeech {

	private String name;
	private Locale language;

	public DataSpeech(String name, Locale language) {
		this.name = name;
		this.language = language;
	}

	public Locale getLanguage() {
		return language;
	}
}
