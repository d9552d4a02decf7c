package com.google.android.gms.plus;

import android.content.Context;
import android.util.AttributeSet;
import android.util.Log;
import android.widget.Button;

/** Stand-in for the Google+ +1 button (sign-in service, not served here): a plain "+1" button. */
public class PlusOneButton extends Button {
	private String url;

	public PlusOneButton(Context context, AttributeSet attrs) {
		super(context, attrs);
		setText("+1");
	}

	public void initialize(PlusClient client, String url, int requestCode) {
		this.url = url;
		Log.i(PlusClient.TAG, "+1 " + url);
	}
}
