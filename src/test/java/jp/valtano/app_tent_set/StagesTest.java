/*
 * Drives Stage2, Stage3 and Stage4, each started with the earlier scores as intent extras. The
 * cases check how each stage turns its meter or needle into a score and that it passes every
 * earlier score on with its own. A last case checks that Stage4 stops its timer and releases its
 * music when left early. Real ticks come from Screens.tick, and counters are often set directly to
 * force a case.
 */
package jp.valtano.app_tent_set;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;

import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.media.MediaPlayer;
import android.view.View;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowMediaPlayer;

@RunWith(RobolectricTestRunner.class)
public class StagesTest {

	@Before
	public void media() {
		Screens.media();
	}

	@Test
	public void stage2ScoresTheMeterPositionAndPassesBothScoresOn() throws Exception {
		Intent from1 = new Intent().putExtra("stage1_score", 38.3f);
		try (ActivityController<Stage2> controller = Robolectric.buildActivity(Stage2.class, from1).setup()) {
			Stage2 stage = controller.get();
			// Window focus is given by hand, as the controller's setup does not deliver it.
			controller.windowFocusChanged(true);
			Screens.tick(200);
			assertTrue(stage.count > 0);
			// The meter image is shifted right by exactly count pixels, so count is the meter's
			// position.
			assertEquals(stage.count, stage.iv_meter.getTranslationX(), 0f);

			float at = stage.count;
			stage.findViewById(R.id.push).performClick();
			// The score is the meter's position as a percent of maxMeter, e.g. count 161 with a
			// maxMeter of 200 gives 80.5; the next check requires two decimals at most.
			assertEquals(at / stage.maxMeter * 100, stage.score, 0.005f);
			assertEquals(Math.round(stage.score * 100), stage.score * 100, 0.001f);
			// One push per play: the button is disabled after it.
			assertFalse(stage.findViewById(R.id.push).isEnabled());

			Intent next = Screens.result(stage, stage.score + "点", Stage3.class);
			assertEquals(38.3f, next.getFloatExtra("stage1_score", 0), 0f);
			assertEquals(stage.score, next.getFloatExtra("stage2_score", 0), 0f);
		}
	}

	@Test
	public void stage3ScoresAHitInsideTheWindowByTimeAndLetsAMissRunOn() throws Exception {
		Intent from2 = new Intent().putExtra("stage1_score", 38.3f).putExtra("stage2_score", 80.5f);
		try (ActivityController<Stage3> controller = Robolectric.buildActivity(Stage3.class, from2).setup()) {
			Stage3 stage = controller.get();
			controller.windowFocusChanged(true);
			View push = stage.findViewById(R.id.push);
			// One past half_point is a miss: isPush stays 0 and the meter goes on moving with the
			// next ticks.
			stage.count = stage.half_point + 1;
			push.performClick();
			assertEquals(0, stage.isPush);
			Screens.tick(100);
			assertNotEquals(stage.half_point + 1, stage.count, 0f);
			assertEquals(stage.count, stage.iv_meter.getTranslationX(), 0f);

			// Below half_point is a hit, scored by score_cnt alone: 200 ticks give full marks.
			stage.count = stage.half_point - 50;
			stage.score_cnt = 200;
			push.performClick();
			assertEquals(100f, stage.s3_score, 0f);
			assertFalse(push.isEnabled());
			// performClick calls the listener even on a disabled view, so the same hit is scored
			// again with other counts; 6000 ticks would take 120 points off, yet 0 is expected, so
			// the score does not go negative.
			stage.score_cnt = 6000;
			push.performClick();
			assertEquals(0f, stage.s3_score, 0f);
			// 1251 ticks: 2 points less for each 100, kept to four decimals
			stage.score_cnt = 1251;
			// 1251 ticks take 25.02 points off, leaving 74.98.
			push.performClick();
			assertEquals(74.98f, stage.s3_score, 0f);

			Intent next = Screens.result(stage, "74.98点", Stage4.class);
			// Stage3 forwards the earlier scores unchanged and adds its own.
			assertEquals(80.5f, next.getFloatExtra("stage2_score", 0), 0f);
			assertEquals(74.98f, next.getFloatExtra("stage3_score", 0), 0f);
		}
	}

	@Test
	public void stage4ScoresEachHitByItsAngleAndEndsPast500() throws Exception {
		Intent from3 = new Intent().putExtra("stage1_score", 38.3f).putExtra("stage2_score", 80.5f)
				.putExtra("stage3_score", 74.98f);
		try (ActivityController<Stage4> controller = Robolectric.buildActivity(Stage4.class, from3).setup()) {
			Stage4 stage = controller.get();
			controller.windowFocusChanged(true);
			Screens.tick(200);
			// Each tick turns the needle by count degrees, and the angle mark shows only while
			// count is strictly between 40 and 50.
			assertEquals(stage.count, stage.iv_kakudo.getRotation(), 0f);
			assertEquals(stage.count > 40 && stage.count < 50 ? View.VISIBLE : View.INVISIBLE,
					stage.iv_disp_kakudo.getVisibility());

			View push = stage.findViewById(R.id.push);
			// Five hits at 45 degrees add 100 each, reaching exactly 500, which must not yet end
			// the stage: the button stays enabled.
			for (int hit = 1; hit <= 5; hit++) {
				stage.iv_kakudo.setRotation(45);
				push.performClick();
			}
			assertEquals(500f, stage.total_kakudo_ten, 0f);
			assertTrue(push.isEnabled());
			// A 60 degree hit adds 66.67, taking the total past 500, which disables the button and
			// sets the stage score to 83.33.
			stage.iv_kakudo.setRotation(60);
			push.performClick();
			assertEquals(566.67f, stage.total_kakudo_ten, 0.001f);
			assertFalse(push.isEnabled());
			assertEquals(83.33f, stage.score_last, 0f);

			Intent next = Screens.result(stage, "83.33点", TotalScore.class);
			assertEquals(38.3f, next.getFloatExtra("stage1_score", 0), 0f);
			assertEquals(80.5f, next.getFloatExtra("stage2_score", 0), 0f);
			assertEquals(74.98f, next.getFloatExtra("stage3_score", 0), 0f);
			assertEquals(83.33f, next.getFloatExtra("stage4_score", 0), 0f);
		}
	}

	@Test
	public void stage4LeftMidGameStopsItsTimerAndReleasesItsMusic() throws Exception {
		ActivityController<Stage4> controller = Robolectric.buildActivity(Stage4.class).setup();
		Stage4 stage = controller.get();
		MediaPlayer bgm = stage.bgm;
		Screens.tick(100);
		controller.pause().stop().destroy();
		Screens.tick(50);
		// i * 100 + time_cols serves as a tick count; it is read after a first short wait lets
		// ticks already posted run, and 300 ms more must leave it unchanged.
		int ticks = stage.i * 100 + stage.time_cols;
		Screens.tick(300);
		assertEquals(ticks, stage.i * 100 + stage.time_cols);
		// END is the state a MediaPlayer reaches once released.
		assertEquals(ShadowMediaPlayer.State.END, shadowOf(bgm).getState());
	}
}
