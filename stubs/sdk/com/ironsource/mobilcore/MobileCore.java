package com.ironsource.mobilcore;

import android.app.Activity;
import android.util.Log;

/**
 * Stand-in for the MobileCore ad SDK, which no registry serves: it has no offers and no ad drawer,
 * and logs what the app asks of it.
 */
public class MobileCore {
	static final String TAG = "MobileCore";

	public enum LOG_TYPE {
		PRODUCTION
	}

	public static class Slider {
		/** The real slider wraps the layout in an ad drawer; this one sets the layout alone. */
		public void setContentViewWithSlider(Activity activity, int layout) {
			Log.i(TAG, "setContentViewWithSlider");
			activity.setContentView(layout);
		}
	}

	public static void init(Activity activity, String devHash, LOG_TYPE logType) {
		Log.i(TAG, "init " + logType);
	}

	public static Slider getSlider() {
		return new Slider();
	}

	/** There are no offers here, so the wall confirms at once. */
	public static void showOfferWall(Activity activity, CallbackResponse callback) {
		Log.i(TAG, "showOfferWall");
		callback.onConfirmation(CallbackResponse.TYPE.CONFIRMED);
	}
}
