package com.tapcontext;

import android.content.Context;
import android.util.Log;

/**
 * Stand-in for the TapContext ad SDK, which no registry serves: it shows no ads and only logs what
 * the app asks of it.
 */
public class TapContextSDK {
	static final String TAG = "TapContext";

	public TapContextSDK(Context context) {
	}

	public void initialize() {
		Log.i(TAG, "initialize");
	}

	public void showAd() {
		Log.i(TAG, "showAd");
	}
}
