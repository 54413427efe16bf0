/*
 * Checks the intro, the four stages and the result screen against the home key, the stage music
 * and the back key. Each case drives a Robolectric activity controller through setup and teardown.
 * Private fields are read by reflection to see the timer and the player.
 */
package jp.valtano.app_tent_set;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.media.MediaPlayer;
import android.os.Looper;
import android.os.Process;
import android.view.KeyEvent;

import java.lang.reflect.Field;
import java.util.Arrays;
import java.util.List;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowProcess;

@RunWith(RobolectricTestRunner.class)
public class HomeAndMusicTest {

	private static final List<Class<? extends Activity>> SCREENS = Arrays.asList(
			Stage1_EX.class, Stage1.class, Stage2.class, Stage3.class, Stage4.class, TotalScore.class);

	@Before
	public void media() {
		Screens.media();
	}

	/**
	 * Reads a field by name, bypassing private access; getDeclaredField finds only fields declared
	 * on that exact class, and throws NoSuchFieldException when the name is absent.
	 */
	private static Object field(Activity screen, String name) throws Exception {
		Field field = screen.getClass().getDeclaredField(name);
		field.setAccessible(true);
		return field.get(screen);
	}

	/**
	 * Imitates the home key, which makes the system send ACTION_CLOSE_SYSTEM_DIALOGS; idling the
	 * main looper delivers it to any registered receiver. The killed-process record is cleared
	 * first so that wasKilled reflects only this press.
	 */
	private static void home(Activity screen) {
		ShadowProcess.clearKilledProcesses();
		screen.sendBroadcast(new Intent(Intent.ACTION_CLOSE_SYSTEM_DIALOGS));
		shadowOf(Looper.getMainLooper()).idle();
	}

	@Test
	public void theHomeKeyStopsTheTimerAndEndsTheProcessOnlyWhileTheScreenIsOpen() throws Exception {
		for (Class<? extends Activity> type : SCREENS) {
			ActivityController<? extends Activity> controller = Robolectric.buildActivity(type).setup();
			Activity screen = controller.get();
			// The intro is the one screen here without a timer field, so only the other five are
			// checked for one.
			boolean timed = type != Stage1_EX.class;
			if (timed) {
				assertNotNull(field(screen, "timer"));
			}
			home(screen);
			assertTrue(type.getSimpleName(), ShadowProcess.wasKilled(Process.myPid()));
			if (timed) {
				assertNull(type.getSimpleName(), field(screen, "timer"));
			}
			// After destroy the same broadcast must no longer kill the process, so the screen's
			// receiver has to be gone by then.
			controller.pause().stop().destroy();
			home(screen);
			assertFalse(type.getSimpleName(), ShadowProcess.wasKilled(Process.myPid()));
		}
	}

	@Test
	public void theMusicPlaysWhileAStageIsOpenAndStopsWhenItIsLeft() throws Exception {
		// The first five entries; TotalScore is left out, since only the intro and the four stages
		// are expected to play music.
		for (Class<? extends Activity> type : SCREENS.subList(0, 5)) {
			ActivityController<? extends Activity> controller = Robolectric.buildActivity(type).setup();
			MediaPlayer bgm = (MediaPlayer) field(controller.get(), "bgm");
			assertTrue(type.getSimpleName(), bgm.isPlaying());
			// Leaving Stage4 through its next button must already drop the player, so bgm reads
			// null before teardown.
			if (type == Stage4.class) {
				((Stage4) controller.get()).NextStage(null);
				assertNull(field(controller.get(), "bgm"));
			}
			// The player was captured before teardown, so it can still be asked whether it plays.
			controller.pause().stop().destroy();
			assertFalse(type.getSimpleName(), bgm.isPlaying());
		}
	}

	@Test
	public void theBackKeyIsSwallowedOnAStage() {
		try (ActivityController<Stage2> controller = Robolectric.buildActivity(Stage2.class).setup()) {
			assertTrue(controller.get().dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK)));
			assertFalse(controller.get().isFinishing());
		}
	}
}
