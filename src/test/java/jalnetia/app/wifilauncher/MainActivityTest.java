/*
 * Drives MainActivity under Robolectric, with the Wi-Fi and connectivity services controlled
 * through their shadows. Tests cover the scan list's contents, order and icons, the status header,
 * the search button, tapping rows to add or enable networks, and long-press deletion. Helpers
 * build scan results, start the activity, read rows through the adapter and answer the latest
 * alert dialog. Scan results must be set before start or before a search for the list to see them.
 * Each answer call follows the tap or longPress that opened its dialog, since it acts on whichever
 * alert dialog was shown last.
 */
package jalnetia.app.wifilauncher;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.graphics.drawable.BitmapDrawable;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.wifi.ScanResult;
import android.net.wifi.WifiConfiguration;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowNetworkInfo;
import org.robolectric.shadows.ShadowWifiInfo;

import java.util.Arrays;
import java.util.concurrent.TimeUnit;

@RunWith(RobolectricTestRunner.class)
public class MainActivityTest {

	/**
	 * Every result gets frequency 2412 MHz, a 2.4 GHz channel; callers that need another band
	 * overwrite it afterwards.
	 */
	static ScanResult scan(String ssid, String capabilities, int level) {
		ScanResult r = new ScanResult();
		r.SSID = ssid;
		r.capabilities = capabilities;
		r.level = level;
		r.frequency = 2412;
		return r;
	}

	/**
	 * Scan results go on the shadow before setup so the first list build during creation already
	 * sees them. Idling the main looper then runs any work the activity posted.
	 */
	static MainActivity start(ScanResult... results) {
		ActivityController<MainActivity> c = Robolectric.buildActivity(MainActivity.class);
		WifiManager wifi = (WifiManager) c.get().getSystemService(Context.WIFI_SERVICE);
		shadowOf(wifi).setScanResults(Arrays.asList(results));
		c.setup();
		ShadowLooper.idleMainLooper();
		return c.get();
	}

	/**
	 * Passing a null convertView makes the adapter inflate a fresh row on each call, so rows can
	 * be read without any layout pass.
	 */
	static View row(MainActivity a, int i) {
		return a.lv.getAdapter().getView(i, null, a.lv);
	}

	static String ssid(MainActivity a, int i) {
		return ((TextView) row(a, i).findViewById(R.id.txv_dataview_row1)).getText().toString();
	}

	/**
	 * Returns the drawable resource id that the row image's bitmap was decoded from. The cast
	 * fails if the ImageView holds anything but a BitmapDrawable.
	 */
	static int icon(View row, int id) {
		return shadowOf(((BitmapDrawable) ((ImageView) row.findViewById(id)).getDrawable()).getBitmap())
				.getCreatedFromResId();
	}

	@Test
	public void scanListAtStart() {
		// Four results give three rows: the empty SSID is dropped. Rows keep scan order rather
		// than signal order, because "Lock" at -60 is strongest yet comes last. Open networks get
		// enter1, secured ones ente2r, and -60 maps to wifi3.
		MainActivity a = start(scan("Open", "[ESS]", -70), scan("Weaker", "[ESS]", -75),
				scan("", "[ESS]", -30), scan("Lock", "[WPA2-PSK-CCMP][ESS]", -60));
		assertEquals(3, a.lv.getAdapter().getCount());
		assertEquals("Open", ssid(a, 0));
		assertEquals("Weaker", ssid(a, 1));
		assertEquals("Lock", ssid(a, 2));
		assertEquals(R.drawable.enter1, icon(row(a, 0), R.id.img_dataview_row1));
		assertEquals(R.drawable.ente2r, icon(row(a, 2), R.id.img_dataview_row1));
		assertEquals(R.drawable.wifi3, icon(row(a, 2), R.id.img_dataview_row2));
		assertFalse(a.mProgressDialog.isShowing());
	}

	/** Puts the device on the Wi-Fi network ssid, at level rssi. */
	static void connect(Context context, String ssid, int rssi) {
		WifiInfo info = ShadowWifiInfo.newInstance();
		shadowOf(info).setSSID(ssid);
		shadowOf(info).setRssi(rssi);
		shadowOf((WifiManager) context.getSystemService(Context.WIFI_SERVICE)).setConnectionInfo(info);
		// Stubs both the connection info on WifiManager and an active CONNECTED Wi-Fi network on
		// ConnectivityManager.
		shadowOf((ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE))
				.setActiveNetworkInfo(ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.CONNECTED,
						ConnectivityManager.TYPE_WIFI, 0, true, NetworkInfo.State.CONNECTED));
	}

	@Test
	public void statusShowsConnectionAndRefreshes() throws Exception {
		MainActivity a = start();
		// With no connection, both lines read "  No information" with two leading spaces, in red
		// 0xFFC62828, with the check2 and wifi0 icons.
		assertEquals("  No information", a.current_status_sid.getText().toString());
		assertEquals("  No information", a.current_status_memo.getText().toString());
		assertEquals(R.drawable.check2, shadowOf(a.current_status.getDrawable()).getCreatedFromResId());
		assertEquals(R.drawable.wifi0, shadowOf(a.current_wifi_db.getDrawable()).getCreatedFromResId());
		assertEquals(0xFFC62828, a.current_status_sid.getCurrentTextColor());

		connect(a, "Home", -55);
		// The header updates on its own timing. So the loop sleeps 100 ms and idles the looper up
		// to 30 times, until the SSID appears with a single leading space.
		for (int i = 0; i < 30 && !" Home".equals(a.current_status_sid.getText().toString()); i++) {
			Thread.sleep(100);
			ShadowLooper.idleMainLooper();
		}
		assertEquals(" Home", a.current_status_sid.getText().toString());
		assertNotEquals("  No information", a.current_status_memo.getText().toString());
		assertEquals(R.drawable.check, shadowOf(a.current_status.getDrawable()).getCreatedFromResId());
		// -55 falls in the -60 to -51 band, the same band signalIconBoundaries maps to wifi3.
		assertEquals(R.drawable.wifi3, shadowOf(a.current_wifi_db.getDrawable()).getCreatedFromResId());
		assertEquals(0xFF2E7D32, a.current_status_sid.getCurrentTextColor());

		// Only the active network info is cleared; WifiInfo still says "Home", yet the header must
		// go back to "  No information".
		shadowOf((ConnectivityManager) a.getSystemService(Context.CONNECTIVITY_SERVICE)).setActiveNetworkInfo(null);
		for (int i = 0; i < 30 && " Home".equals(a.current_status_sid.getText().toString()); i++) {
			Thread.sleep(100);
			ShadowLooper.idleMainLooper();
		}
		assertEquals("  No information", a.current_status_sid.getText().toString());
	}

	@Test
	public void searchButtonRebuildsList() {
		MainActivity a = start(scan("First", "[ESS]", -70));
		// The new results replace the old ones before the click. Exactly two rows afterwards shows
		// the search rebuilds the list rather than appending to it.
		shadowOf((WifiManager) a.getSystemService(Context.WIFI_SERVICE)).setScanResults(
				Arrays.asList(scan("Second", "[WEP]", -60), scan("Third", "[ESS]", -50)));
		a.btn_sercher.performClick();
		ShadowLooper.idleMainLooper();
		assertEquals(2, a.lv.getAdapter().getCount());
		assertEquals("Second", ssid(a, 0));
		assertEquals("Third", ssid(a, 1));
		assertFalse(a.mProgressDialog.isShowing());
	}

	@Test
	public void leavingAndReturningTwiceKeepsRunning() {
		// Two pause/stop rounds with a restart between them; the test passes if no lifecycle call
		// throws.
		Robolectric.buildActivity(MainActivity.class).setup().pause().stop().restart().start().resume().pause().stop();
	}

	@Test
	public void signalIconBoundaries() {
		// The values pair up on each side of every threshold. -81 gives wifi0 but -80 gives wifi1,
		// -71 gives wifi1 but -70 gives wifi2, and -40 gives wifi4 but -39 gives wifi5.
		int[] levels = { -81, -80, -71, -70, -61, -60, -51, -50, -40, -39 };
		int[] icons = { R.drawable.wifi0, R.drawable.wifi1, R.drawable.wifi1, R.drawable.wifi2, R.drawable.wifi2,
				R.drawable.wifi3, R.drawable.wifi3, R.drawable.wifi4, R.drawable.wifi4, R.drawable.wifi5 };
		ScanResult[] results = new ScanResult[levels.length];
		for (int i = 0; i < levels.length; i++)
			results[i] = scan("N" + i, "[ESS]", levels[i]);
		MainActivity a = start(results);
		for (int i = 0; i < levels.length; i++)
			assertEquals("level " + levels[i], icons[i], icon(row(a, i), R.id.img_dataview_row2));
	}

	/**
	 * Saved configurations hold the SSID in double quotes, so the name is wrapped before
	 * comparing. Returns null when nothing matches.
	 */
	static WifiConfiguration saved(WifiManager wifi, String ssid) {
		for (WifiConfiguration c : wifi.getConfiguredNetworks())
			if (c.SSID.equals("\"" + ssid + "\""))
				return c;
		return null;
	}

	static void tap(MainActivity a, int i) {
		// getChildAt(i) needs row i to be laid out and on screen; position and id are both passed
		// as i.
		a.lv.performItemClick(a.lv.getChildAt(i), i, i);
		ShadowLooper.idleMainLooper();
	}

	static void answer(String password, int button) {
		AlertDialog d = ShadowAlertDialog.getLatestAlertDialog();
		// A null password leaves the dialog's field untouched, as for plain OK or Cancel dialogs.
		if (password != null)
			((EditText) d.findViewById(R.id.password)).setText(password);
		d.getButton(button).performClick();
		ShadowLooper.idleMainLooper();
	}

	@Test
	public void tapWpaAddsNetworkWithTypedPassword() {
		MainActivity a = start(scan("Cafe", "[WPA2-PSK-CCMP][ESS]", -60));
		tap(a, 0);
		answer("secret123", DialogInterface.BUTTON_POSITIVE);
		WifiManager wifi = (WifiManager) a.getSystemService(Context.WIFI_SERVICE);
		WifiConfiguration c = saved(wifi, "Cafe");
		// The typed password is stored quoted, and the new network id must also be enabled.
		assertEquals("\"secret123\"", c.preSharedKey);
		assertTrue(shadowOf(wifi).isNetworkEnabled(c.networkId));
	}

	@Test
	public void tapRules() {
		MainActivity a = start(scan("Wep", "[WEP]", -80), scan("Open", "[ESS]", -70),
				scan("Known", "[WPA-PSK]", -60), scan("Later", "[WPA2-PSK]", -50), scan("Fail", "[ESS]", -40));
		WifiManager wifi = (WifiManager) a.getSystemService(Context.WIFI_SERVICE);
		int knownId = save(wifi, "Known");

		tap(a, 0);
		answer("k3y", DialogInterface.BUTTON_POSITIVE);
		// A WEP key lands in wepKeys[0], quoted like a WPA passphrase.
		assertEquals("\"k3y\"", saved(wifi, "Wep").wepKeys[0]);

		// The dialog count is taken here so the next two taps can be shown to open no dialog.
		int dialogs = ShadowDialog.getShownDialogs().size();
		tap(a, 1);
		assertTrue(saved(wifi, "Open").allowedKeyManagement.get(WifiConfiguration.KeyMgmt.NONE));
		tap(a, 2);
		assertEquals(dialogs, ShadowDialog.getShownDialogs().size());
		// Three networks means the pre-saved Known, Wep and Open; tapping Known enables its
		// existing id and adds nothing.
		assertEquals(3, wifi.getConfiguredNetworks().size());
		assertEquals(knownId, (int) shadowOf(wifi).getLastEnabledNetwork().first);

		tap(a, 3);
		// Cancelling the WPA2 dialog stores no configuration.
		answer(null, DialogInterface.BUTTON_NEGATIVE);
		assertNull(saved(wifi, "Later"));

		// With addNetwork forced to fail, tapping an open network adds nothing: the count stays 3
		// and the activity keeps running.
		shadowOf(wifi).setAddNetworkFailure();
		tap(a, 4);
		assertEquals(3, wifi.getConfiguredNetworks().size());
		assertFalse(a.isFinishing());
	}

	/**
	 * Returns the id from addNetwork, used later to check which network got enabled.
	 */
	static int save(WifiManager wifi, String ssid) {
		WifiConfiguration c = new WifiConfiguration();
		c.SSID = "\"" + ssid + "\"";
		return wifi.addNetwork(c);
	}

	/**
	 * A long click needs a real touch sequence on the window. DOWN lands 20 px inside the row's
	 * top-left corner. The looper then runs for twice the long-press timeout so the long-press
	 * fires before UP, and a dialog titled "Delete" must appear.
	 */
	static void longPress(MainActivity a, int i) {
		View decor = a.getWindow().getDecorView();
		int[] at = new int[2];
		a.lv.getChildAt(i).getLocationInWindow(at);
		long t = SystemClock.uptimeMillis();
		decor.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, at[0] + 20, at[1] + 20, 0));
		ShadowLooper.idleMainLooper(2 * ViewConfiguration.getLongPressTimeout(), TimeUnit.MILLISECONDS);
		decor.dispatchTouchEvent(
				MotionEvent.obtain(t, SystemClock.uptimeMillis(), MotionEvent.ACTION_UP, at[0] + 20, at[1] + 20, 0));
		ShadowLooper.idleMainLooper();
		assertEquals("Delete", shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getTitle().toString());
	}

	@Test
	public void longPressOkDeletesSavedNetwork() {
		MainActivity a = start(scan("Home", "[ESS]", -60), scan("Other", "[ESS]", -50));
		WifiManager wifi = (WifiManager) a.getSystemService(Context.WIFI_SERVICE);
		save(wifi, "Home");
		save(wifi, "Other");
		longPress(a, 0);
		answer(null, DialogInterface.BUTTON_POSITIVE);
		// Only the pressed row's network is removed, and the shadow must record that the
		// configuration was saved afterwards.
		assertNull(saved(wifi, "Home"));
		assertNotNull(saved(wifi, "Other"));
		assertTrue(shadowOf(wifi).wasConfigurationSaved());
	}

	@Test
	public void longPressCancelOrNoMatchKeepsNetworks() {
		MainActivity a = start(scan("Home", "[ESS]", -60), scan("Other", "[ESS]", -50));
		WifiManager wifi = (WifiManager) a.getSystemService(Context.WIFI_SERVICE);
		save(wifi, "Home");
		longPress(a, 0);
		answer(null, DialogInterface.BUTTON_NEGATIVE);
		// "Other" has no saved configuration, so OK on its dialog removes nothing. Together with
		// Cancel on "Home", this must leave no save recorded.
		longPress(a, 1);
		answer(null, DialogInterface.BUTTON_POSITIVE);
		assertNotNull(saved(wifi, "Home"));
		assertFalse(shadowOf(wifi).wasConfigurationSaved());
	}
}
