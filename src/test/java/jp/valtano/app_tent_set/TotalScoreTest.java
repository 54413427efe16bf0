/*
 * Checks the result screen built from four stage scores: the shown total, the best score kept in
 * preferences, how its parts appear by a tap or by its timer alone, and where its three buttons
 * lead. Every case builds the screen from the same FROM4 extras.
 */
package jp.valtano.app_tent_set;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

@RunWith(RobolectricTestRunner.class)
public class TotalScoreTest {

	/**
	 * These average (70.1 + 80.3 + 90.2 + 66.11) / 4 = 76.6775, shown as 76.68点.
	 */
	private static final Intent FROM4 = new Intent().putExtra("stage1_score", 70.1f).putExtra("stage2_score", 80.3f)
			.putExtra("stage3_score", 90.2f).putExtra("stage4_score", 66.11f);

	/**
	 * The preferences file and the key inside it are both named score_data.
	 */
	private static SharedPreferences best() {
		return RuntimeEnvironment.getApplication().getSharedPreferences("score_data", Context.MODE_PRIVATE);
	}

	/**
	 * A single ACTION_DOWN at (10, 10), sent straight to onTouchEvent to reveal the parts without
	 * waiting for the timer.
	 */
	private static void tap(TotalScore total) {
		long now = SystemClock.uptimeMillis();
		total.onTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, 10, 10, 0));
	}

	/**
	 * Every listed part must be visible; the best-score badge alone is checked against the given
	 * visibility.
	 */
	private static void assertAllShown(TotalScore total, int badge) {
		for (View part : new View[] {total.iv_kekka, total.tv_stage1_score, total.tv_stage2_score,
				total.tv_stage3_score, total.tv_stage4_score, total.tv_total_score, total.iv_total_score,
				total.iv_back, total.iv_retry_button, total.iv_tweet_button}) {
			assertEquals(View.VISIBLE, part.getVisibility());
		}
		assertEquals(badge, total.iv_hi_score.getVisibility());
	}

	@Test
	public void theMeanIsTheTotalAndOnlyAHigherOneIsTheBest() {
		try (ActivityController<TotalScore> controller = Robolectric.buildActivity(TotalScore.class, FROM4).setup()) {
			TotalScore total = controller.get();
			assertEquals("76.68点", total.tv_total_score.getText().toString());
			// Nothing is stored yet, which reads as 0, so 76.68 becomes the best and the badge
			// shows.
			assertEquals(76.68f, best().getFloat("score_data", 0), 0f);
			tap(total);
			assertAllShown(total, View.VISIBLE);
		}
		// The same total again is not higher than the stored one, so the badge stays hidden.
		try (ActivityController<TotalScore> controller = Robolectric.buildActivity(TotalScore.class, FROM4).setup()) {
			tap(controller.get());
			assertAllShown(controller.get(), View.INVISIBLE);
		}
		// A higher stored best of 90 is kept, and the badge stays hidden.
		best().edit().putFloat("score_data", 90f).commit();
		try (ActivityController<TotalScore> controller = Robolectric.buildActivity(TotalScore.class, FROM4).setup()) {
			tap(controller.get());
			assertAllShown(controller.get(), View.INVISIBLE);
			assertEquals(90f, best().getFloat("score_data", 0), 0f);
		}
	}

	@Test
	public void theTimerAloneShowsEveryPartByItsLastStep() throws Exception {
		try (ActivityController<TotalScore> controller = Robolectric.buildActivity(TotalScore.class, FROM4).setup()) {
			TotalScore total = controller.get();
			assertEquals(View.INVISIBLE, total.iv_back.getVisibility());
			// 700 ticks of 10 ms bring the last step
			for (int wait = 0; wait < 30 && total.count < 700; wait++) {
				// Waits at most 30 times 500 ms, 15 s, and stops early once count reaches 700.
				Screens.tick(500);
			}
			assertAllShown(total, View.VISIBLE);
		}
	}

	@Test
	public void theButtonsGoToTheTitleAgainAndTheTweetPage() {
		try (ActivityController<TotalScore> controller = Robolectric.buildActivity(TotalScore.class, FROM4).setup()) {
			TotalScore total = controller.get();
			// The tap reveals the buttons before they are clicked.
			tap(total);
			total.iv_back.performClick();
			assertEquals(MainActivity.class.getName(), Screens.next(total));
			assertTrue(total.isFinishing());
			// The screen is already finishing after the back button, yet its other buttons still
			// start their screens.
			total.iv_retry_button.performClick();
			assertEquals(Stage1_EX.class.getName(), Screens.next(total));
			total.iv_tweet_button.performClick();
			Intent tweet = shadowOf(total).getNextStartedActivity();
			assertEquals(Intent.ACTION_VIEW, tweet.getAction());
			// The tweet intent carries the total in its text query parameter.
			assertTrue(tweet.getData().getQueryParameter("text").contains("76.68点"));
		}
	}
}
