/*
 * Builds the app's folder path on external storage and creates that folder when it is missing.
 */
package com.ralvara.text.speaker.pro.voice;

import android.os.Environment;

import java.io.File;

public class DirectoryManager {

	private String directoryPath;

	public DirectoryManager() {
		directoryPath = Environment.getExternalStorageDirectory() + "/"
				+ "Text Speaker Pro" + "/";
	}

	public String getDirectoryPath() {
		return directoryPath;
	}

	public void checkDirectoryExistance() {
		File directory = new File(directoryPath);
		// Creates only the final folder, so its parent must already exist.
		if (!directory.exists())
			directory.mkdir();
	}
}
