/*
 * Robolectric tests of the home-ad dialog, the home-ad notification that AdAlarm posts when its
 * alarm fires, the alarm's schedule, the boot broadcast and the ad service. Each test writes the
 * server's XML through AdServerRule and sets the licence flag and installed packages the ads
 * depend on. It then drives the work in order: trigger the fetch, run the paused background tasks
 * with runBackground, and inspect shown dialogs or posted notifications. Before runBackground
 * nothing is shown, which some tests check.
 */
package com.allaren.good;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlarmManager;
import android.app.AlertDialog;
import android.app.Application;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.os.Looper;
import android.preference.PreferenceManager;

import com.belnetix.mosquitorepellent.good.MosquitoKillerActivity;
import com.belnetix.mosquitorepellent.good.R;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadows.ShadowAlarmManager;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowNotificationManager;

@RunWith(RobolectricTestRunner.class)
public class HomeAdTest {
	@Rule
	public AdServerRule adServer = new AdServerRule();
	private final Application context = RuntimeEnvironment.getApplication();
	/**
	 * Both XML builders put this in the ad, and tests compare the data of the started intent
	 * against it.
	 */
	private static final String LINK = "market://details?id=com.example.otherapp";

	/**
	 * The dialog flag is passed as text so that tests can serve values other than "true". The
	 * campaign value is fixed, so every dialog served in one test counts as the same campaign.
	 */
	private static String dialogXml(String dialog, String packagename) {
		return "<ad dialog='" + dialog + "' title='Other app' text='Try it' bicon='ad3' package='"
				+ packagename + "' sharedp='campaign1' link='" + LINK + "'/>";
	}

	/**
	 * nicon names the notification icon's drawable, which the tests use to check which icon is
	 * picked.
	 */
	private static String notificationXml(String notification, String packagename, String nicon) {
		return "<ad notification='" + notification + "' title='Other app' text='New' text2='Try it' nicon='"
				+ nicon + "' package='" + packagename + "' link='" + LINK + "'/>";
	}

	/**
	 * Sets the same "myeula" flag that AdDialog.showeula stores on Accept, so tests skip the
	 * licence dialog. Both ads need it.
	 */
	private void acceptEula() {
		PreferenceManager.getDefaultSharedPreferences(context).edit().putBoolean("myeula", true).commit();
	}

	/**
	 * Registers the package with Robolectric's package manager, so the ad code sees the advertised
	 * app as installed.
	 */
	private void install(String packagename) {
		PackageInfo info = new PackageInfo();
		info.packageName = packagename;
		shadowOf(context.getPackageManager()).installPackage(info);
	}

	private ShadowAlarmManager alarms() {
		return shadowOf((AlarmManager) context.getSystemService(Context.ALARM_SERVICE));
	}

	/** The alarm goes off as Android fires it: AdAlarm receives it on the main thread. */
	private void alarmGoesOff() throws Exception {
		// SetAlarm schedules the repeating alarm. Sending its PendingIntent delivers the
		// broadcast, and idling the main looper runs AdAlarm's receiver, whose fetch then waits in
		// AdServerRule's paused executor.
		new AdAlarm().SetAlarm(context);
		alarms().getNextScheduledAlarm().operation.send();
		shadowOf(Looper.getMainLooper()).idle();
	}

	/** The alarm goes off, and AdAlarm posts what it posts. */
	private Notification alarmFires() throws Exception {
		alarmGoesOff();
		adServer.runBackground();
		// Id 1 is the home-ad notification. Null means nothing was posted.
		return notifications().getNotification(1);
	}

	private ShadowNotificationManager notifications() {
		return shadowOf((NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE));
	}

	private Activity activity() {
		// Clearing the record first means a later getShownDialogs check sees only dialogs from
		// this activity's AdDialog.
		ShadowDialog.reset();
		return Robolectric.buildActivity(Activity.class).setup().get();
	}

	@Test
	public void homeAdDialogShowsOnStartOncePerCampaignAndOpensTheLink() throws Exception {
		adServer.serve("dialog/dialog.xml", dialogXml("true", "com.example.otherapp"));
		acceptEula();
		// Robolectric's player needs media info before the main activity can prepare its tone on
		// start.
		ShadowMediaPlayer.setMediaInfoProvider(source -> new ShadowMediaPlayer.MediaInfo(1000, 0));
		MosquitoKillerActivity main = Robolectric.buildActivity(MosquitoKillerActivity.class).setup().get();
		assertTrue(ShadowDialog.getShownDialogs().isEmpty()); // fetched off the main thread
		// Runs the fetch and then onPostExecute, which shows the dialog.
		adServer.runBackground();

		AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
		assertEquals("Other app", shadowOf(dialog).getTitle());
		assertEquals("Try it", shadowOf(dialog).getMessage());
		assertEquals(R.drawable.ad3, shadowOf(dialog).getIconId());
		// The click is handled through the main looper. Idling runs the listener, which stores the
		// campaign key and starts the view intent.
		dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals(LINK, shadowOf(main).getNextStartedActivity().getDataString());

		// Same campaign again: the stored key keeps the dialog from showing.
		new AdDialog(activity());
		adServer.runBackground();
		assertTrue(ShadowDialog.getShownDialogs().isEmpty());
	}

	@Test
	public void homeAdDialogNotShownUnlessAskedNotInstalledAndEulaAccepted() throws Exception {
		// Each step leaves exactly one condition unmet: first the licence, then the dialog flag is
		// "false", then the package is installed.
		adServer.serve("dialog/dialog.xml", dialogXml("true", "com.example.otherapp"));
		new AdDialog(activity());
		adServer.runBackground();
		assertTrue(ShadowDialog.getShownDialogs().isEmpty());

		acceptEula();
		adServer.serve("dialog/dialog.xml", dialogXml("false", "com.example.otherapp"));
		new AdDialog(activity());
		adServer.runBackground();
		assertTrue(ShadowDialog.getShownDialogs().isEmpty());

		install("com.example.otherapp");
		adServer.serve("dialog/dialog.xml", dialogXml("true", "com.example.otherapp"));
		new AdDialog(activity());
		adServer.runBackground();
		assertTrue(ShadowDialog.getShownDialogs().isEmpty());
	}

	@Test
	public void homeAdNotificationPostedWithItsIconTextAndLink() throws Exception {
		adServer.serve("notification/notification.xml", notificationXml("true", "com.example.otherapp", "ad2"));
		acceptEula();
		alarmGoesOff();
		// AdAlarm has only started the fetch. The notification waits for runBackground.
		assertNull(notifications().getNotification(1)); // fetched off the main thread

		adServer.runBackground();
		Notification notification = notifications().getNotification(1);
		assertEquals(R.drawable.ad2, notification.icon);
		// The app appends its own attribution to the ticker and to the body text.
		assertEquals("New ad by: Mosquito Repellent", notification.tickerText.toString());
		assertEquals("Other app", notification.extras.getCharSequence(Notification.EXTRA_TITLE).toString());
		assertEquals("Try it ad by: Mosquito Repellent",
				notification.extras.getCharSequence(Notification.EXTRA_TEXT).toString());
		Intent opens = shadowOf(notification.contentIntent).getSavedIntent();
		assertEquals(Intent.ACTION_VIEW, opens.getAction());
		assertEquals(LINK, opens.getDataString());

		// With nicon ad9 the expected drawable is ad8, so not every name maps to the drawable of
		// that name.
		adServer.serve("notification/notification.xml", notificationXml("true", "com.example.otherapp", "ad9"));
		assertEquals(R.drawable.ad8, alarmFires().icon);
	}

	@Test
	public void homeAdNotificationNotPostedUnlessExactlyTrueNotInstalledAndEulaAccepted() throws Exception {
		adServer.serve("notification/notification.xml", notificationXml("true", "com.example.otherapp", "ad2"));
		assertNull(alarmFires());

		acceptEula();
		// "True" with a capital T posts nothing: only the exact string "true" enables the
		// notification.
		adServer.serve("notification/notification.xml", notificationXml("True", "com.example.otherapp", "ad2"));
		assertNull(alarmFires());

		install("com.example.otherapp");
		adServer.serve("notification/notification.xml", notificationXml("true", "com.example.otherapp", "ad2"));
		assertNull(alarmFires());
	}

	@Test
	public void homeAdFailuresAreCaught() throws Exception {
		acceptEula();
		// Unterminated XML for both ads. Parsing fails, and the failure must stay inside the ad
		// code.
		adServer.serve("dialog/dialog.xml", "<ad dialog='true'");
		adServer.serve("notification/notification.xml", "<ad notification='true'");
		new AdDialog(activity());
		adServer.runBackground();
		assertNull(alarmFires());

		// A dialog element without a dialog attribute. Reaching the next step without an exception
		// is the check.
		adServer.serve("dialog/dialog.xml", "<ad title='no dialog attribute'/>");
		new AdDialog(activity());
		adServer.runBackground();

		// Points the HTTPS proxy at port 1 so the fetch fails to connect. AdServerRule sets the
		// port again before each test.
		System.setProperty("https.proxyPort", "1");
		new AdDialog(activity());
		adServer.runBackground();
		assertNull(alarmFires());
		assertTrue(ShadowDialog.getShownDialogs().isEmpty());
	}

	@Test
	public void alarmRepeatsEveryTwentyHoursFromNowUntilCancelled() {
		// Captured before SetAlarm, so the trigger time can be bounded on both sides. It must fall
		// between then and the assertion, meaning the first alarm is due at once.
		long now = System.currentTimeMillis();
		new AdAlarm().SetAlarm(context);

		ShadowAlarmManager.ScheduledAlarm alarm = alarms().peekNextScheduledAlarm();
		assertEquals(AlarmManager.RTC_WAKEUP, alarm.type);
		// 20 h × 60 × 60 × 1000 = 72,000,000 ms.
		assertEquals(20 * 60 * 60 * 1000, alarm.interval);
		assertTrue(alarm.triggerAtTime >= now && alarm.triggerAtTime <= System.currentTimeMillis());
		assertEquals(AdAlarm.class.getName(), shadowOf(alarm.operation).getSavedIntent().getComponent().getClassName());

		new AdAlarm().CancelAlarm(context);
		assertNull(alarms().peekNextScheduledAlarm());
	}

	@Test
	public void bootSetsTheAlarmAndStartsTheAdService() {
		context.sendBroadcast(new Intent(Intent.ACTION_BOOT_COMPLETED));
		shadowOf(Looper.getMainLooper()).idle();

		// 72,000,000 ms is the 20-hour repeat set by the boot handling.
		assertEquals(72000000, alarms().peekNextScheduledAlarm().interval);
		assertEquals(AdSerwis.class.getName(), shadowOf(context).getNextStartedService().getComponent().getClassName());
	}

	@Test
	public void adServiceShowsTheAdsSetsTheAlarmAndStops() {
		// Start flags 0, start id 1.
		ServiceController<AdSerwis> service = Robolectric.buildService(AdSerwis.class).create().startCommand(0, 1);

		// The log tags record which ad calls the service makes and in what order. Entry 0 of the
		// first tag is left unchecked.
		assertEquals("startSmartWallAd", ShadowLog.getLogsForTag("Airpush").get(1).msg);
		assertEquals("startIconAd", ShadowLog.getLogsForTag("Airpush").get(2).msg);
		assertEquals("showAd", ShadowLog.getLogsForTag("TapContext").get(0).msg);
		assertEquals(72000000, alarms().peekNextScheduledAlarm().interval);
		// The service stops itself after one start command.
		assertTrue(shadowOf(service.get()).isStoppedBySelf());
	}
}
