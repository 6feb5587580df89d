// Stand-in for the StartApp ad SDK, an ad service that is not rebuilt here: it shows no ads and
// only logs each call under the tag "StartAppAd".
package com.startapp.android.publish;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;
import android.util.Log;

public class StartAppAd {

	/**
	 * The context is ignored here; the real SDK keeps it to load ads.
	 */
	public StartAppAd(Context context) {
	}

	public static void showSplash(Activity activity, Bundle savedInstanceState) {
		Log.d("StartAppAd", "showSplash");
	}

	public void showAd() {
		Log.d("StartAppAd", "showAd");
	}

	public void loadAd() {
		Log.d("StartAppAd", "loadAd");
	}

	public void onResume() {
		Log.d("StartAppAd", "onResume");
	}

	public void onPause() {
		Log.d("StartAppAd", "onPause");
	}

	public void onBackPressed() {
		Log.d("StartAppAd", "onBackPressed");
	}
}
