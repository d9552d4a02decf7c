/*
 * Fetches the home-ad dialog description on a background thread and, back on the main thread,
 * shows it as an alert dialog at most once per campaign. showeula shows the licence dialog. Both
 * use the default preferences: the "myeula" flag set by showeula gates the ad dialog, and the
 * campaign's own key records that the ad was answered.
 */
package com.allaren.good;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.Uri;
import android.os.AsyncTask;
import android.preference.PreferenceManager;

/**
 * The EULA, and the home-ad dialog that the home-ad server asks for, once per campaign.
 */
public class AdDialog {
	/**
	 * AdAlarm.read fills this on the background thread, and it is read afterwards on the main
	 * thread in onPostExecute and the click listener.
	 */
	ParserForDialog xml = new ParserForDialog();
	static final String baseURL = "https://adnotify.example/homeadsystem/dialog/dialog.xml";

	public AdDialog(final Activity activity) {
		new AsyncTask<Void, Void, Exception>() {
			@Override
			protected Exception doInBackground(Void... params) {
				try {
					AdAlarm.read(baseURL, xml);
					return null;
				} catch (Exception e) {
					// Returned instead of thrown, so the failure reaches onPostExecute on the main
					// thread.
					return e;
				}
			}

			@Override
			protected void onPostExecute(Exception failed) {
				try {
					if (failed != null) {
						// Rethrown so that a failed fetch and a failure while reading the parsed
						// values end in the same catch, which only prints and shows nothing.
						throw failed;
					}

					final SharedPreferences prefs = PreferenceManager
							.getDefaultSharedPreferences(activity);
					final String shared = xml.getShared();
					// Each must hold: the server asks for a dialog, the advertised package is not
					// installed, the licence was accepted, and this campaign's key is still unset.
					if (xml.getDialog()
							&& AdAlarm.packageexist(xml.getPackagename(), activity) == false
							&& prefs.getBoolean("myeula", false)
							&& prefs.getBoolean(shared, false) == false) {
						DialogInterface.OnClickListener answer = new DialogInterface.OnClickListener() {
							@Override
							public void onClick(DialogInterface dialog, int which) {
								// Either button stores the campaign key, so a later start skips
								// the dialog. Only the positive button opens the link.
								prefs.edit().putBoolean(shared, true).commit();
								if (which == DialogInterface.BUTTON_POSITIVE) {
									activity.startActivity(new Intent(Intent.ACTION_VIEW,
											Uri.parse(xml.getLink())));
								}
							}
						};
						new AlertDialog.Builder(activity)
								.setIcon(AdAlarm.icon(xml.getBIcon()))
								.setTitle(xml.getTitle())
								.setMessage(xml.getText())
								.setPositiveButton("Get it", answer)
								.setNegativeButton("No, thanks", answer).show();
					}

				} catch (Exception e) {
					System.out.println("XML Pasing Excpetion = " + e);
				}
			}
		}.execute();
	}

	public static void showeula(final Activity activity) {
		final SharedPreferences myeula = PreferenceManager
				.getDefaultSharedPreferences(activity);
		if (myeula.getBoolean("myeula", false)) {
			return;
		}
		new AlertDialog.Builder(activity)
				.setTitle("End user licence agreement")
				.setMessage("This app is free because it shows ads: notifications and dialogs about other apps. Accept to use it.")
				.setPositiveButton("Accept", new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						myeula.edit().putBoolean("myeula", true).commit();
					}
				})
				.setNegativeButton("Decline", new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						// Declining stores nothing, so the licence is asked again on the next
						// start.
						activity.finish();
					}
				}).show();
	}
}
