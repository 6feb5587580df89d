/*
 * Keeps one ringtone URI as a string under the key "uri" in the default shared preferences, saved
 * with commit and parsed back into a Uri when read.
 */
package com.ralvara.text.speaker.pro.voice;

import android.content.Context;
import android.content.SharedPreferences;
import android.net.Uri;
import android.preference.PreferenceManager;

public class Preference {

	private SharedPreferences sharedPreferences;
	private SharedPreferences.Editor editor;

	public Preference(Context context) {
		sharedPreferences = PreferenceManager.getDefaultSharedPreferences(context);
	}

	public void setUri(Uri uri) {
		editor = sharedPreferences.edit();
		// uri must not be null, because toString is called on it.
		editor.putString("uri", uri.toString());
		editor.commit();
	}

	public Uri getUri() {

		// With no URI stored yet, this gives null.
		String uri = sharedPreferences.getString("uri", null);
		return uri == null ? null : Uri.parse(uri);
	}
}
