/*
 * Schedules a repeating wake-up alarm that broadcasts back to this receiver. On each broadcast it
 * downloads an XML notification description on a background thread and parses it into the shared
 * xml handler. It then posts a notification linking to the URL from the XML, but only when the
 * package named there is not installed and the XML enables notifications. SetAlarm and CancelAlarm
 * build matching PendingIntents (same receiver class, request code 0, no flags), so cancelling
 * finds the alarm set earlier.
 */
package com.allaren.good;

import android.annotation.SuppressLint;
import android.app.AlarmManager;
import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Build;
import android.os.StrictMode;
import android.preference.PreferenceManager;
import android.util.Log;

import com.belnetix.mosquitorepellent.good.R;

import java.io.InputStream;
import java.net.URL;
import java.util.List;

import javax.xml.parsers.SAXParser;
import javax.xml.parsers.SAXParserFactory;

import org.xml.sax.InputSource;
import org.xml.sax.XMLReader;
import org.xml.sax.helpers.DefaultHandler;

@SuppressLint("NewApi")
public class AdAlarm extends BroadcastReceiver {
	/**
	 * Filled by read in onReceive and then read by makenotification, so both see the values parsed
	 * in the same run.
	 */
	homeAdHandlingXMLStuff xml = new homeAdHandlingXMLStuff();
	static final String baseURL = "https://adnotify.example/homeadsystem/notification/notification.xml";

	@Override
	public void onReceive(final Context context, Intent intent) {
		// goAsync keeps the broadcast open for the background fetch; it came with Android 3.0.
		final PendingResult result = Build.VERSION.SDK_INT > 10 ? goAsync() : null;
		// finish() is called after the try/catch, so the broadcast is closed on both the success
		// path and the exception path.
		new AsyncTask<Void, Void, Void>() {
			@Override
			protected Void doInBackground(Void... params) {
				try {

					read(baseURL, xml);

					Log.e("shared", Boolean.toString(xml.getNotification()));
					// A null or absent package name never matches an installed app, so that check
					// alone does not block the notification.
					if (packageexist(xml.getPackagename(), context) == false
							&& xml.getNotification()) {
						makenotification(context);
						Log.i("alarm", "puszczam notyfikacje");

					}

				} catch (Exception e) {
					// Network and parse errors are swallowed here, so a failed fetch only skips
					// the notification until the next alarm.
					System.out.println("XML Pasing Excpetion = " + e);
				}
				if (result != null) {
					result.finish();
				}
				return null;
			}
		}.execute();
	}

	/** Reads the XML at url from the home-ad server into handler. */
	static void read(String url, DefaultHandler handler) throws Exception {
		// API 10 and above: relaxes the thread policy so network access on the calling thread is
		// not flagged.
		if (Build.VERSION.SDK_INT > 9) {
			StrictMode.ThreadPolicy policy = new StrictMode.ThreadPolicy.Builder()
					.permitAll().build();
			StrictMode.setThreadPolicy(policy);
		}
		URL website = new URL(url);
		SAXParserFactory spf = SAXParserFactory.newInstance();
		SAXParser sp = spf.newSAXParser();
		XMLReader xr = sp.getXMLReader();
		xr.setContentHandler(handler);

		InputStream stream = website.openStream();
		InputSource is = new InputSource(stream);
		// The stream is closed even when parsing throws, and the exception still propagates to
		// onReceive.
		try {
			xr.parse(is);
		} finally {
			stream.close();
		}
	}

	public void SetAlarm(Context context) {
		AlarmManager am = (AlarmManager) context
				.getSystemService(Context.ALARM_SERVICE);
		Intent i = new Intent(context, AdAlarm.class);
		// An identical Intent and request code 0 make this PendingIntent match the one cancelled
		// in CancelAlarm.
		PendingIntent pi = PendingIntent.getBroadcast(context, 0, i, 0);
		// The first trigger is the current time, so it fires at once; 72,000,000 ms / 3,600,000 ms
		// per hour = 20 hours.
		am.setRepeating(AlarmManager.RTC_WAKEUP, System.currentTimeMillis(),
				72000000, pi); // every 20 hours

		Log.e("tag", "startalarm");
	}

	public void CancelAlarm(Context context) {
		Intent intent = new Intent(context, AdAlarm.class);
		PendingIntent sender = PendingIntent
				.getBroadcast(context, 0, intent, 0);
		AlarmManager alarmManager = (AlarmManager) context
				.getSystemService(Context.ALARM_SERVICE);
		alarmManager.cancel(sender);
	}

	/**
	 * Linear scan of installed applications that stops at the first exact package-name match.
	 */
	static boolean packageexist(String targetPackage, Context context) {
		List<ApplicationInfo> packages;
		PackageManager pm;
		boolean exist = false;
		pm = context.getPackageManager();
		packages = pm.getInstalledApplications(0);
		for (ApplicationInfo packageInfo : packages) {
			if (packageInfo.packageName.equals(targetPackage)) {
				exist = true;
				break;
			}
		}
		return exist;
	}

	private void makenotification(Context context) {

		String paczka = xml.getLink();

		String ns = Context.NOTIFICATION_SERVICE;
		NotificationManager nm = (NotificationManager) context
				.getSystemService(ns);
		int nicon = icon(xml.getNicon());
		
		Notification notify = new Notification(nicon, xml.getText()+" ad by: "+context.getApplicationContext().getString(R.string.app_name),
				System.currentTimeMillis());
		Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(paczka));
		// Tapping the notification opens the link from the XML through ACTION_VIEW.
		PendingIntent pending = PendingIntent.getActivity(context, 0, intent,0);
		notify.setLatestEventInfo(context, xml.getTitle(), xml.getText2()+" ad by: "+context.getApplicationContext().getString(R.string.app_name), pending);
		notify.flags = Notification.FLAG_AUTO_CANCEL;
		SharedPreferences myeula = PreferenceManager
				.getDefaultSharedPreferences(context);
		myeula.edit();
		if (myeula.getBoolean("myeula", false)) {
			// The notification appears only if the "myeula" preference is true; the fixed id 1
			// makes each new one replace the last.
			nm.notify(1, notify);
		}
	}

	/**
	 * Maps "ad1" to "ad7" to their drawables and any other name to ad8. The name must not be null,
	 * since equals is called on it.
	 */
	static int icon(String name) {
		int nicon;
		if (name.equals("ad1")) {
			nicon = R.drawable.ad1;}
		else if (name.equals("ad2")) {
			nicon = R.drawable.ad2;}
		else if (name.equals("ad3")) {
			nicon = R.drawable.ad3;}
		else if (name.equals("ad4")) {
			nicon = R.drawable.ad4;}
		else if (name.equals("ad5")) {
			nicon = R.drawable.ad5;}
		else if (name.equals("ad6")) {
			nicon = R.drawable.ad6;}
		else if (name.equals("ad7")) {
			nicon = R.drawable.ad7;}
		else
			nicon = R.drawable.ad8;
		return nicon;
	}
}
