package jp.valtano.app_tent_set;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import org.robolectric.shadows.ShadowMediaPlayer;

/** What the screen tests share: media that Robolectric can open, real ticks, the next screen. */
final class Screens {

	private Screens() {
	}

	/** MediaPlayer.create under Robolectric returns null unless it is told what the media is. */
	static void media() {
		ShadowMediaPlayer.setMediaInfoProvider(source -> new ShadowMediaPlayer.MediaInfo(1000, 0));
	}

	/** Lets the screen's java.util.Timer tick for the given real time, then runs the posted ticks. */
	static void tick(long millis) throws InterruptedException {
		Thread.sleep(millis);
		shadowOf(Looper.getMainLooper()).idle();
	}

	/** The class name of the Activity that the screen started last. */
	static String next(Activity screen) {
		return shadowOf(screen).getNextStartedActivity().getComponent().getClassName();
	}

	/**
	 * Lets a stage's timer show its result panel, checks the score on it, taps its next button and
	 * returns the intent of the screen that opens.
	 */
	static Intent result(Activity stage, String score, Class<? extends Activity> next) throws InterruptedException {
		tick(1000);
		assertEquals(View.VISIBLE, stage.findViewById(R.id.comment_box).getVisibility());
		assertEquals(View.VISIBLE, stage.findViewById(R.id.start_button).getVisibility());
		assertEquals(score, ((TextView) stage.findViewById(R.id.tv_score)).getText().toString());
		stage.findViewById(R.id.start_button).performClick();
		Intent intent = shadowOf(stage).getNextStartedActivity();
		assertEquals(next.getName(), intent.getComponent().getClassName());
		return intent;
	}

	/** The index-th view of a layout whose views have no id. */
	static View child(Activity screen, int index) {
		ViewGroup content = screen.findViewById(android.R.id.content);
		return ((ViewGroup) content.getChildAt(0)).getChildAt(index);
	}
}
