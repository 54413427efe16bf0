/*
 * Checks the intro's start button and Stage1's tap-the-numbers board: ten numbered tiles among
 * hidden slots, a tile tapped out of order is ignored, and the score comes from score_cnt when the
 * tenth tile falls. score_cnt is set directly instead of waiting, which fixes the score without
 * real time.
 */
package jp.valtano.app_tent_set;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.View;
import android.widget.ImageView;

import java.lang.reflect.Field;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

@RunWith(RobolectricTestRunner.class)
public class Stage1Test {

	@Before
	public void media() {
		Screens.media();
	}

	@Test
	public void introStartOpensStage1AndLeaves() {
		try (ActivityController<Stage1_EX> controller = Robolectric.buildActivity(Stage1_EX.class).setup()) {
			Stage1_EX intro = controller.get();
			// The intro's layout has no ids, so its first child view is taken as the start button.
			Screens.child(intro, 0).performClick();
			assertEquals(Stage1.class.getName(), Screens.next(intro));
			assertTrue(intro.isFinishing());
		}
	}

	/** Tile n of the shuffled board at index n, after checking that the eleven other slots are hidden. */
	private static ImageView[] board(Stage1 stage) throws Exception {
		// Sized 11 so that the tile tagged n lands at tiles[n], and the tests read tiles[1] to
		// tiles[10].
		ImageView[] tiles = new ImageView[11];
		int hidden = 0;
		// Walks every generated id whose name starts with button, so each such slot is covered; a
		// slot without a tag must be hidden.
		for (Field slot : R.id.class.getFields()) {
			if (slot.getName().startsWith("button")) {
				ImageView view = stage.findViewById(slot.getInt(null));
				if (view.getTag() == null) {
					assertEquals(View.INVISIBLE, view.getVisibility());
					hidden++;
				} else {
					tiles[(Integer) view.getTag()] = view;
				}
			}
		}
		assertEquals(11, hidden);
		return tiles;
	}

	@Test
	public void tilesTappedInOrderScoreByTimeAndOpenTheResult() throws Exception {
		try (ActivityController<Stage1> controller = Robolectric.buildActivity(Stage1.class).setup()) {
			Stage1 stage = controller.get();
			ImageView[] tiles = board(stage);
			for (int n = 1; n <= 10; n++) {
				assertEquals(View.VISIBLE, tiles[n].getVisibility());
				assertEquals(R.drawable.class.getField("num" + n).getInt(null),
						shadowOf(tiles[n].getDrawable()).getCreatedFromResId());
			}
			// Tapping 2 before 1 does nothing: the tile stays shown and tap_cnt stays 0.
			tiles[2].performClick();
			assertEquals(View.VISIBLE, tiles[2].getVisibility());
			assertEquals(0, stage.tap_cnt);
			for (int n = 1; n <= 9; n++) {
				tiles[n].performClick();
				assertEquals(View.INVISIBLE, tiles[n].getVisibility());
			}
			// 1234 ticks of 10 ms: 5 points less a second past the first three, 100 - 61.7
			stage.score_cnt = 1234;
			// The tenth tap reads score_cnt, so 1234 ticks, 12.34 s, must give 38.3.
			tiles[10].performClick();
			assertEquals(38.3f, stage.s1_score, 0f);
			// The result panel is still hidden right after the last tap; it must show up only once
			// time passes, which Screens.result waits for.
			assertEquals(View.INVISIBLE, stage.comment_box.getVisibility());

			Intent next = Screens.result(stage, "38.3点", Stage2.class);
			// The score travels to Stage2 as the float extra stage1_score.
			assertEquals(38.3f, next.getFloatExtra("stage1_score", 0), 0f);
			assertTrue(stage.isFinishing());
		}
	}

	@Test
	public void finishingWithinThreeSecondsScoresFullMarks() throws Exception {
		try (ActivityController<Stage1> controller = Robolectric.buildActivity(Stage1.class).setup()) {
			Stage1 stage = controller.get();
			ImageView[] tiles = board(stage);
			// 300 ticks are 3.00 s, and the test expects exactly 100, the full mark.
			stage.score_cnt = 300;
			for (int n = 1; n <= 10; n++) {
				tiles[n].performClick();
			}
			assertEquals(100f, stage.s1_score, 0f);
		}
	}
}
