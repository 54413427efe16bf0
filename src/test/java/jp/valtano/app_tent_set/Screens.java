package jp.valtano.app_tent_set;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;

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

	/** The index-th view of a layout whose views have no id. */
	static View child(Activity screen, int index) {
		ViewGroup content = screen.findViewById(android.R.id.content);
		return ((ViewGroup) content.getChildAt(0)).getChildAt(index);
	}
}
