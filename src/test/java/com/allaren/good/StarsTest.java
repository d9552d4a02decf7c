/*
 * Robolectric tests of the Stars activity, whose screen follows the "stars" flag in the PREFS
 * preferences. While the flag is unset or true it shows the rating prompt: "dont" stores true and
 * finishes, and "rate" stores false and opens the app's store page. Once the flag is false, the
 * activity skips the prompt, goes straight to the offer wall and finishes.
 */
package com.allaren.good;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.SharedPreferences;

import com.belnetix.mosquitorepellent.good.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLog;

@RunWith(RobolectricTestRunner.class)
public class StarsTest {
	/**
	 * The same file and key that Stars reads. Robolectric resets preferences between tests, so
	 * each test starts with the key absent.
	 */
	private final SharedPreferences prefs = RuntimeEnvironment.getApplication()
			.getSharedPreferences("PREFS", Context.MODE_PRIVATE);

	@Test
	public void promptWhileStarsIsTrue() {
		Stars stars = Robolectric.buildActivity(Stars.class).setup().get();
		assertEquals("+1 https://market.android.com/details?id=com.belnetix.mosquitorepellent.good",
				ShadowLog.getLogsForTag("PlusClient").get(1).msg);
		stars.findViewById(R.id.dont).performClick();
		assertTrue(stars.isFinishing());
		assertTrue(prefs.getBoolean("stars", false));

		stars = Robolectric.buildActivity(Stars.class).setup().get();
		stars.findViewById(R.id.rate).performClick();
		// The default of true makes this pass only if false was actually stored.
		assertFalse(prefs.getBoolean("stars", true));
		assertEquals("market://details?id=com.belnetix.mosquitorepellent.good",
				shadowOf(stars).getNextStartedActivity().getDataString());
	}

	@Test
	public void offerWallOnceStarsIsFalse() {
		prefs.edit().putBoolean("stars", false).commit();
		Stars stars = Robolectric.buildActivity(Stars.class).setup().get();

		// No rate button means the prompt layout was never set.
		assertNull(stars.findViewById(R.id.rate));
		assertEquals("showOfferWall", ShadowLog.getLogsForTag("MobileCore").get(0).msg);
		// The offer wall confirms at once, and that confirmation finishes the activity.
		assertTrue(stars.isFinishing());
	}
}
