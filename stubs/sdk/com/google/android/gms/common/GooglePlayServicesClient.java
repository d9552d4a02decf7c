package com.google.android.gms.common;

import android.os.Bundle;

/** Stand-in for Google Play services' client callbacks (sign-in service, not served here). */
public interface GooglePlayServicesClient {
	interface ConnectionCallbacks {
		void onConnected(Bundle connectionHint);

		void onDisconnected();
	}

	interface OnConnectionFailedListener {
		void onConnectionFailed(ConnectionResult result);
	}
}
