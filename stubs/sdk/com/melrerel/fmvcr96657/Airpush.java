package com.melrerel.fmvcr96657;

import android.content.Context;
import android.util.Log;

/**
 * Stand-in for the Airpush ad SDK, which no registry serves: it shows no ads and only logs what
 * the app asks of it.
 */
public class Airpush {
	static final String TAG = "Airpush";

	public Airpush(Context context, AdCallbackListener listener) {
		Log.i(TAG, "init");
	}

	public void startPushNotification(boolean test) {
		Log.i(TAG, "startPushNotification " + test);
	}

	public void startIconAd() {
		Log.i(TAG, "startIconAd");
	}

	public void startSmartWallAd() {
		Log.i(TAG, "startSmartWallAd");
	}
}
