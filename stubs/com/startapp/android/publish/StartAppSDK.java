// Stand-in for the StartApp ad SDK, an ad service that is not rebuilt here: it shows no ads.
package com.startapp.android.publish;

import android.content.Context;
import android.util.Log;

public class StartAppSDK {

	/**
	 * The IDs are ignored here; the real init registers them.
	 */
	public static void init(Context context, String publisherId, String productId, boolean returnAds) {
		Log.d("StartAppAd", "init");
	}
}
