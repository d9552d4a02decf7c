package com.ironsource.mobilcore;

/** Stand-in for the MobileCore ad SDK's callback, which no registry serves. */
public interface CallbackResponse {
	enum TYPE {
		CONFIRMED
	}

	void onConfirmation(TYPE type);
}
