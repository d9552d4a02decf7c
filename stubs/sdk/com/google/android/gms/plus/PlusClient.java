package com.google.android.gms.plus;

import android.content.Context;
import android.util.Log;

import com.google.android.gms.common.GooglePlayServicesClient;

/**
 * Stand-in for the Google+ client (sign-in service, not served here): it reaches no server, and
 * reports each connect and disconnect to the callbacks at once.
 */
public class PlusClient {
	static final String TAG = "PlusClient";
	private final GooglePlayServicesClient.ConnectionCallbacks callbacks;

	PlusClient(GooglePlayServicesClient.ConnectionCallbacks callbacks) {
		this.callbacks = callbacks;
	}

	public void connect() {
		Log.i(TAG, "connect");
		callbacks.onConnected(null);
	}

	public void disconnect() {
		Log.i(TAG, "disconnect");
		callbacks.onDisconnected();
	}

	public static class Builder {
		private final GooglePlayServicesClient.ConnectionCallbacks callbacks;

		public Builder(Context context, GooglePlayServicesClient.ConnectionCallbacks callbacks,
				GooglePlayServicesClient.OnConnectionFailedListener failed) {
			this.callbacks = callbacks;
		}

		public Builder clearScopes() {
			return this;
		}

		public PlusClient build() {
			return new PlusClient(callbacks);
		}
	}
}
