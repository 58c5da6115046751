/*
 * Runs the app as its launcher would, for inspection by eye. Each line of the networks file is
 * read as "SSID,capabilities,level,frequency" and becomes a scan result; the matching SSID is
 * connected when -Dconnected names one. The splash is started from the launch intent and
 * screenshotted. After it finishes, the activity it started is run, its status and row SSIDs are
 * printed, and it is screenshotted too. Native graphics mode makes drawing into a bitmap produce
 * real pixels.
 */
package jalnetia.app.wifilauncher;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.net.wifi.ScanResult;
import android.net.wifi.WifiManager;
import android.view.View;
import android.widget.ListAdapter;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowLooper;

import java.io.FileOutputStream;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.ArrayList;
import java.util.List;

/**
 * Starts the app as its launcher does, on the networks of stubs/networks.txt (or -Dnetworks=FILE),
 * connected to -Dconnected=SSID when given: mvn -q test -Dtest=StartApp
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class StartApp {

	@Test
	public void start() throws Exception {
		Application app = RuntimeEnvironment.getApplication();
		WifiManager wifi = (WifiManager) app.getSystemService(Context.WIFI_SERVICE);
		String connected = System.getProperty("connected");
		List<ScanResult> results = new ArrayList<ScanResult>();
		for (String line : Files.readAllLines(Paths.get(System.getProperty("networks", "stubs/networks.txt")))) {
			// Fields are split on commas, so an SSID containing a comma shifts the fields. A blank
			// line or one with fewer than four fields throws, as do non-numeric level or frequency
			// values.
			String[] f = line.split(",");
			ScanResult r = MainActivityTest.scan(f[0], f[1], Integer.parseInt(f[2]));
			r.frequency = Integer.parseInt(f[3]);
			results.add(r);
			// When the property is unset, connected is null and the comparison is false, so no
			// network is connected; when several lines share the SSID, the last one sets the
			// level.
			if (f[0].equals(connected))
				MainActivityTest.connect(app, f[0], r.level);
		}
		shadowOf(wifi).setScanResults(results);

		Activity splash = run(app.getPackageManager().getLaunchIntentForPackage(app.getPackageName()));
		screenshot(splash, "target/splash.png");
		// Waits up to 100 times 50 ms, five seconds, for the splash to finish on its own.
		for (int i = 0; i < 100 && !splash.isFinishing(); i++)
			Thread.sleep(50);
		// The intent the splash started names the next activity; run builds that class, and the
		// cast requires it to be MainActivity.
		MainActivity main = (MainActivity) run(shadowOf(splash).getNextStartedActivity());

		System.out.println("status: " + main.current_status_sid.getText() + " | " + main.current_status_memo.getText());
		ListAdapter rows = main.lv.getAdapter();
		for (int i = 0; i < rows.getCount(); i++)
			System.out.println("row: " + MainActivityTest.ssid(main, i));
		screenshot(main, "target/main.png");
	}

	static Activity run(Intent intent) throws Exception {
		// The class is resolved by name from the intent's component, and asSubclass fails if it is
		// not an Activity.
		Class<? extends Activity> cls = Class.forName(intent.getComponent().getClassName()).asSubclass(Activity.class);
		Activity a = Robolectric.buildActivity(cls, intent).setup().get();
		ShadowLooper.idleMainLooper();
		return a;
	}

	static void screenshot(Activity a, String file) throws Exception {
		View decor = a.getWindow().getDecorView();
		// Uses the decor view's size after setup; createBitmap throws if either dimension is zero.
		Bitmap bitmap = Bitmap.createBitmap(decor.getWidth(), decor.getHeight(), Bitmap.Config.ARGB_8888);
		decor.draw(new Canvas(bitmap));
		// The target directory must already exist, or opening the stream throws.
		try (FileOutputStream out = new FileOutputStream(file)) {
			bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
		}
		System.out.println("screenshot: " + file);
	}
}
