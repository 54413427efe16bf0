/*
 * Checks where the title buttons lead, that the how-to page loads its packaged file, and that
 * every id in R resolving at runtime names the resource it was made for.
 */
package jp.valtano.app_tent_set;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.res.Resources;
import android.webkit.WebView;

import java.io.InputStream;
import java.lang.reflect.Field;
import java.nio.charset.StandardCharsets;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

@RunWith(RobolectricTestRunner.class)
public class StartTest {

	@Test
	public void titleButtonsOpenTheIntroAndTheHowToPage() {
		try (ActivityController<MainActivity> controller = Robolectric.buildActivity(MainActivity.class).setup()) {
			MainActivity title = controller.get();
			// The title layout has no ids, so its first and second children are taken as the start
			// and how-to buttons.
			Screens.child(title, 0).performClick();
			assertEquals(Stage1_EX.class.getName(), Screens.next(title));
			Screens.child(title, 1).performClick();
			assertEquals(Howto.class.getName(), Screens.next(title));
		}
	}

	@Test
	public void howToShowsItsPackagedPage() throws Exception {
		try (ActivityController<Howto> controller = Robolectric.buildActivity(Howto.class).setup()) {
			WebView web = controller.get().findViewById(R.id.webview_id);
			// The page must load from the app's assets, and the packaged file must mention stage
			// 4.
			assertEquals("file:///android_asset/howto.html", shadowOf(web).getLastLoadedUrl());
			try (InputStream page = controller.get().getAssets().open("howto.html")) {
				assertTrue(new String(page.readAllBytes(), StandardCharsets.UTF_8).contains("ステージ4"));
			}
		}
	}

	@Test
	public void everyPackagedIdOfTheCommittedRNamesItsResource() throws Exception {
		Resources resources = RuntimeEnvironment.getApplication().getResources();
		int packaged = 0;
		for (Class<?> type : R.class.getDeclaredClasses()) {
			for (Field field : type.getFields()) {
				String name;
				// An id with no packaged resource throws NotFoundException and is skipped rather
				// than failed.
				try {
					name = resources.getResourceName(field.getInt(null));
				} catch (Resources.NotFoundException notPackaged) {
					continue;
				}
				// A packaged id must map back to package:type/name, matching its own R class and
				// field.
				assertEquals("jp.valtano.app_tent_set:" + type.getSimpleName() + "/" + field.getName(), name);
				packaged++;
			}
		}
		// 119 is the count of ids that resolved, so adding or removing a resource changes it.
		assertEquals(119, packaged);
	}
}
