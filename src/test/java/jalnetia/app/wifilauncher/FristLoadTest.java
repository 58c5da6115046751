/*
 * Checks under Robolectric that the package's launch intent opens Frist_load, which finishes
 * itself and starts MainActivity. It also checks that Frist_load.scaleBitmap resizes a bitmap to
 * the exact width and height requested, and returns null for a null bitmap.
 */
package jalnetia.app.wifilauncher;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.graphics.Bitmap;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class FristLoadTest {

	@Test
	public void launcherSplashOpensMainAndFinishes() throws Exception {
		Application app = RuntimeEnvironment.getApplication();
		Intent launch = app.getPackageManager().getLaunchIntentForPackage(app.getPackageName());
		assertEquals(Frist_load.class.getName(), launch.getComponent().getClassName());
		Frist_load splash = Robolectric.buildActivity(Frist_load.class, launch).setup().get();
		// Polls up to 50 times at 100 ms, about five seconds, because the splash may finish only
		// after setup has returned.
		for (int i = 0; i < 50 && !splash.isFinishing(); i++)
			Thread.sleep(100);
		assertTrue(splash.isFinishing());
		assertEquals(MainActivity.class.getName(),
				shadowOf(splash).getNextStartedActivity().getComponent().getClassName());
	}

	@Test
	public void scaleBitmapStretchesEachAxis() {
		// 480x320 becomes 1080x1920: width grows by 2.25 and height by 6, so the aspect ratio is
		// not kept.
		Bitmap scaled = Frist_load.scaleBitmap(Bitmap.createBitmap(480, 320, Bitmap.Config.ARGB_8888), 1080, 1920);
		assertEquals(1080, scaled.getWidth());
		assertEquals(1920, scaled.getHeight());
		assertNull(Frist_load.scaleBitmap(null, 1080, 1920));
	}
}
