/*
 * Robolectric tests of the main tone activity: its start-up screen and ad setup, the licence and
 * rate-reminder dialogs, playing and stopping tones, key handling, the menu, and teardown. start()
 * runs a fresh activity up to resumed. AdServerRule keeps ad fetches paused, so only the licence
 * and rating dialogs appear. Helpers read the private player by reflection, report which resource
 * a view's background came from, and find the showing alert with a given title.
 */
package com.belnetix.mosquitorepellent.good;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlarmManager;
import android.app.AlertDialog;
import android.app.Dialog;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.os.Looper;
import android.preference.PreferenceManager;
import android.view.KeyEvent;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;

import com.allaren.good.AdServerRule;
import com.allaren.good.Stars;

import java.lang.reflect.Field;

import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowMediaPlayer;

@RunWith(RobolectricTestRunner.class)
public class MosquitoKillerActivityTest {
	@Rule
	public AdServerRule adServer = new AdServerRule();
	private final Context context = RuntimeEnvironment.getApplication();

	@Before
	public void setUp() {
		// Robolectric's player needs a duration for each source before it can prepare: here 1000
		// ms, with no preparation delay.
		ShadowMediaPlayer.setMediaInfoProvider(source -> new ShadowMediaPlayer.MediaInfo(1000, 0));
	}

	private MosquitoKillerActivity start() {
		return Robolectric.buildActivity(MosquitoKillerActivity.class).setup().get();
	}

	/**
	 * Reads the private field "sound" by name, so renaming that field breaks these tests.
	 */
	private static MediaPlayer player(MosquitoKillerActivity activity) throws Exception {
		Field sound = MosquitoKillerActivity.class.getDeclaredField("sound");
		sound.setAccessible(true);
		return (MediaPlayer) sound.get(activity);
	}

	private static int background(MosquitoKillerActivity activity, int id) {
		// The drawable resource id the background was created from, such as R.drawable.button2.
		return shadowOf(activity.findViewById(id).getBackground()).getCreatedFromResId();
	}

	/**
	 * getShownDialogs keeps every dialog shown since the last reset, including dismissed ones, so
	 * only those still showing count. Returns null when none matches.
	 */
	private static AlertDialog shown(String title) {
		for (Dialog dialog : ShadowDialog.getShownDialogs()) {
			if (dialog.isShowing() && title.equals(shadowOf((AlertDialog) dialog).getTitle())) {
				return (AlertDialog) dialog;
			}
		}
		return null;
	}

	private Intent nextStarted(MosquitoKillerActivity activity) {
		return shadowOf(activity).getNextStartedActivity();
	}

	@Test
	public void startShowsTheToneScreenStartsTheAdsAndTheAlarm() {
		MosquitoKillerActivity activity = start();

		assertTrue(activity.getWindow().hasFeature(Window.FEATURE_NO_TITLE));
		assertTrue((activity.getWindow().getAttributes().flags
				& WindowManager.LayoutParams.FLAG_FULLSCREEN) != 0);
		assertEquals("16 kHz", ((Button) activity.findViewById(R.id.b16k)).getText());
		assertEquals(R.drawable.buttonwhite, background(activity, R.id.b14k));
		assertEquals(View.VISIBLE, activity.findViewById(R.id.button1).getVisibility());
		// 72,000,000 ms, the 20-hour alarm that start-up sets.
		assertEquals(72000000, shadowOf((AlarmManager) context.getSystemService(Context.ALARM_SERVICE))
				.getNextScheduledAlarm().interval);
		assertFalse(ShadowLog.getLogsForTag("Airpush").isEmpty());
		assertFalse(ShadowLog.getLogsForTag("TapContext").isEmpty());
		assertFalse(ShadowLog.getLogsForTag("MobileCore").isEmpty());
	}

	@Test
	public void eulaAcceptIsStoredAndNotAskedAgain() {
		start();
		shown("End user licence agreement").getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		// Runs the click listener that the button posted to the main looper.
		shadowOf(Looper.getMainLooper()).idle();

		assertTrue(PreferenceManager.getDefaultSharedPreferences(context).getBoolean("myeula", false));
		// Clears the first start's dialogs, so the check below sees only what the second start
		// showed.
		ShadowDialog.reset();
		start();
		assertNull(shown("End user licence agreement"));
	}

	@Test
	public void eulaDeclineClosesTheApp() {
		MosquitoKillerActivity activity = start();
		// On a first start the licence dialog is the latest alert, because the rate reminder first
		// appears on the second start.
		ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
		shadowOf(Looper.getMainLooper()).idle();

		assertTrue(activity.isFinishing());
	}

	@Test
	public void startStopButtonPlaysAndStopsTheTone() throws Exception {
		MosquitoKillerActivity activity = start();
		Button button = (Button) activity.findViewById(R.id.button1);

		button.performClick();
		assertTrue(player(activity).isPlaying());
		assertTrue(player(activity).isLooping());
		assertEquals(R.drawable.button2, background(activity, R.id.button1));

		button.performClick();
		assertFalse(player(activity).isPlaying());
		// Stopping leaves the player PREPARED rather than released, so it is ready to start again.
		assertEquals(ShadowMediaPlayer.State.PREPARED, shadowOf(player(activity)).getState());
		assertEquals(R.drawable.button1, background(activity, R.id.button1));
	}

	@Test
	public void choosingAToneMarksItAndBackLeavesItPlayingWithANotification() throws Exception {
		MosquitoKillerActivity activity = start();
		activity.findViewById(R.id.b16k).performClick();

		assertTrue(player(activity).isPlaying());
		assertEquals(R.drawable.buttonwhite, background(activity, R.id.b16k));
		// Choosing 16 kHz turns it white and puts the 14 kHz button back to its plain background.
		assertEquals(R.drawable.buttonback, background(activity, R.id.b14k));
		assertEquals(R.drawable.button2, background(activity, R.id.button1));

		// Back returns true while a tone plays. The activity stays and posts the ongoing
		// notification with id 0, whose intent reopens this activity.
		assertTrue(activity.onKeyDown(KeyEvent.KEYCODE_BACK, null));
		assertFalse(activity.isFinishing());
		Notification notification = shadowOf((NotificationManager) context
				.getSystemService(Context.NOTIFICATION_SERVICE)).getNotification(0);
		assertEquals("Mosquito Repellent is working", notification.extras.getCharSequence(Notification.EXTRA_TITLE).toString());
		assertEquals("16k is playing. Tap to open the app.", notification.extras.getCharSequence(Notification.EXTRA_TEXT).toString());
		assertTrue((notification.flags & Notification.FLAG_ONGOING_EVENT) != 0);
		assertEquals(MosquitoKillerActivity.class.getName(),
				shadowOf(notification.contentIntent).getSavedIntent().getComponent().getClassName());
	}

	@Test
	public void backWhileStoppedClosesAndVolumeKeysMoveTheMusicStream() {
		MosquitoKillerActivity activity = start();
		AudioManager audio = (AudioManager) activity.getSystemService(Context.AUDIO_SERVICE);
		audio.setStreamVolume(AudioManager.STREAM_MUSIC, 5, 0);

		// Each volume key moves the music stream by one step: 5 → 6 → 5.
		assertTrue(activity.onKeyDown(KeyEvent.KEYCODE_VOLUME_UP, null));
		assertEquals(6, audio.getStreamVolume(AudioManager.STREAM_MUSIC));
		assertTrue(activity.onKeyDown(KeyEvent.KEYCODE_VOLUME_DOWN, null));
		assertEquals(5, audio.getStreamVolume(AudioManager.STREAM_MUSIC));

		// With nothing playing, Back finishes the activity.
		activity.onKeyDown(KeyEvent.KEYCODE_BACK, null);
		assertTrue(activity.isFinishing());
	}

	@Test
	public void rateReminderShowsOnTheSecondOfEveryThreeStarts() {
		// The start count survives across activities, so five starts show the reminder on the 2nd
		// and 5th: the second start of each run of three.
		for (int i = 1; i <= 5; i++) {
			ShadowDialog.reset();
			start();
			assertEquals("start " + i, i == 2 || i == 5, shown("Rate this app!") != null);
		}
	}

	@Test
	public void rateReminderRateOpensTheStoreAndStops() {
		start();
		// A second start is needed, because the reminder first shows then.
		MosquitoKillerActivity activity = start();
		shown("Rate this app!").getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		shadowOf(Looper.getMainLooper()).idle();

		assertEquals("market://details?id=com.belnetix.mosquitorepellent.good",
				nextStarted(activity).getDataString());
		// The defaults are the opposite of the expected values, so both assertions fail if the key
		// was never written.
		assertTrue(context.getSharedPreferences("PREFS", 0).getBoolean("second", false));
		assertFalse(context.getSharedPreferences("facebook", 0).getBoolean("toshow", true));
	}

	@Test
	public void rateReminderDontRemindMeStopsIt() {
		start();
		start();
		// "Don't remind me" must hold through starts 3 to 5, which covers start 5, where the
		// reminder would otherwise show again.
		shown("Rate this app!").getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
		shadowOf(Looper.getMainLooper()).idle();
		for (int i = 3; i <= 5; i++) {
			ShadowDialog.reset();
			start();
			assertNull(shown("Rate this app!"));
		}
	}

	@Test
	public void menuOpensStoreDeveloperAndFacebook() {
		MosquitoKillerActivity activity = start();

		shadowOf(activity).clickMenuItem(R.id.item1);
		assertEquals("market://details?id=com.belnetix.mosquitorepellent.good", nextStarted(activity).getDataString());
		shadowOf(activity).clickMenuItem(R.id.item2);
		assertEquals("https://play.google.com/store/apps/developer?id=Example+Developer",
				nextStarted(activity).getDataString());
		shadowOf(activity).clickMenuItem(R.id.item3);
		assertEquals("https://www.facebook.com/", nextStarted(activity).getDataString());

		PackageInfo facebook = new PackageInfo();
		facebook.packageName = "com.facebook.katana";
		shadowOf(context.getPackageManager()).installPackage(facebook);
		// Once the Facebook app's package is installed, item3 targets that package instead of
		// opening the web page.
		shadowOf(activity).clickMenuItem(R.id.item3);
		assertEquals("com.facebook.katana", nextStarted(activity).getComponent().getPackageName());
	}

	@Test
	public void closingReleasesThePlayerAndOpensTheRatingScreen() throws Exception {
		ActivityController<MosquitoKillerActivity> controller = Robolectric
				.buildActivity(MosquitoKillerActivity.class).setup();
		MediaPlayer player = player(controller.get());
		// Destroy releases the player to END and starts the Stars rating screen.
		controller.pause().stop().destroy();

		assertEquals(ShadowMediaPlayer.State.END, shadowOf(player).getState());
		assertEquals(Stars.class.getName(), nextStarted(controller.get()).getComponent().getClassName());
	}

	@Test
	public void plusOneConnectsWhileStartedWithTheMarketUrl() {
		ActivityController<MosquitoKillerActivity> controller = Robolectric
				.buildActivity(MosquitoKillerActivity.class).setup();

		// Entry 0 is the connect at start. Entry 1 is the +1 button's set-up with the store URL.
		// Stopping adds the disconnect as entry 2.
		assertEquals("connect", ShadowLog.getLogsForTag("PlusClient").get(0).msg);
		assertEquals("+1 https://market.android.com/details?id=com.belnetix.mosquitorepellent.good",
				ShadowLog.getLogsForTag("PlusClient").get(1).msg);
		controller.pause().stop();
		assertEquals("disconnect", ShadowLog.getLogsForTag("PlusClient").get(2).msg);
	}
}
