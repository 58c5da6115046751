/*
 * Scans for nearby Wi-Fi networks, lists them with security and signal icons, and joins or removes
 * saved networks from that list. onCreate calls Get_wifi_list, which registers a scan-results
 * receiver, and then starts a scan. The receiver rebuilds four parallel lists and posts to
 * mActionHandler, which builds the rows and dismisses the progress dialog. A tap matches the row's
 * SSID against the saved configurations, asks for a password when needed, and adds and enables the
 * network. A long press removes the saved entry. A one-second Timer posts to mStatusHandler, which
 * updates the current connection panel on the UI thread.
 */
package jalnetia.app.wifilauncher;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.ActivityInfo;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.wifi.ScanResult;
import android.net.wifi.WifiConfiguration;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdView;

import java.net.InetAddress;
import java.net.NetworkInterface;
import java.util.ArrayList;
import java.util.Enumeration;
import java.util.List;
import java.util.Timer;
import java.util.TimerTask;

public class MainActivity extends Activity {

	public TextView current_status_memo;
	public Button btn_sercher;
	public EditText txt_pass;
	public ProgressDialog mProgressDialog;
	public ProgressDialog mProgressDialog2;
	private ConnectivityManager connectivemanager;
	private NetworkInfo networkinfo;
	public Dialog dialog;
	public ImageView current_wifi_db, current_status;
	public TextView current_status_sid;
	public ListView lv;

	WifiManager wifi;
	BroadcastReceiver receiver;
	String current_pasword = "";

	/**
	 * Set to 1 only while the password dialog's OK replays the row click, so that replay skips the
	 * dialog and adds the network.
	 */
	int pass_using = 0;
	int data_count = 0;
	/**
	 * Parallel lists that share one index per scan result: the SSID, the signal level in dBm as
	 * text, the capabilities text, and the frequency. data_count holds how many entries they have.
	 */
	ArrayList<String> wifi_sid_list = new ArrayList<String>();
	ArrayList<String> wifi_sid_db = new ArrayList<String>();
	ArrayList<String> wifi_sid_sec = new ArrayList<String>();
	ArrayList<String> wifi_sid_sum = new ArrayList<String>();

	private Timer timer;
	private TimerTask mytask;
	String password = "";

	/**
	 * Created on the main thread, so handleMessage runs there. The Timer thread only sends it a
	 * message, because views may be changed only on the UI thread.
	 */
	private Handler mStatusHandler = new Handler() {

		public void handleMessage(Message msg) {
			try {
				get_current_wifi_informatin();
			} catch (Exception e) {

			}
		}
	};

	@Override
	public void onCreate(Bundle savedInstanceState) {

		setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
		super.onCreate(savedInstanceState);

		setContentView(R.layout.main);
		AdView mAdView = (AdView) findViewById(R.id.adView);
		AdRequest adRequest = new AdRequest.Builder().build();
		mAdView.loadAd(adRequest);

		current_status = (ImageView) findViewById(R.id.img_connected);
		current_status_sid = (TextView) findViewById(R.id.txv_sid);
		current_wifi_db = (ImageView) findViewById(R.id.img_wifi_decivel);
		current_status_memo = (TextView) findViewById(R.id.txv_current_info);

		btn_sercher = (Button) findViewById(R.id.btn_sercher);

		get_current_wifi_informatin();

		lv = (ListView) findViewById(R.id.dataview_listm);

		lv.setLongClickable(true);

		lv.setOnItemLongClickListener(new AdapterView.OnItemLongClickListener() {

			@Override
			public boolean onItemLongClick(AdapterView<?> parent, View view,
					final int position, long id) {

				AlertDialog.Builder deleteDialog = new AlertDialog.Builder(
						MainActivity.this);

				deleteDialog.setTitle("Delete");
				deleteDialog.setIcon(R.drawable.icon);
				deleteDialog.setMessage("Do you want to delete wifi list ?");
				deleteDialog.setPositiveButton("OK", new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int whichButton) {
						WifiManager wfMgr = (WifiManager) getSystemService(WIFI_SERVICE);
						List<WifiConfiguration> configList = wfMgr.getConfiguredNetworks();
						boolean ssid_exist = false;
						int netId = -1;

						// Saved SSIDs are stored inside quotes, so the quotes are removed before
						// comparing with the scanned name. The first match is used.
						for (WifiConfiguration i : configList) {
							if (i.SSID.toString().replace("\"", "")
									.equals(wifi_sid_list.get(position).toString())) {
								netId = i.networkId;
								ssid_exist = true;
								break;
							}
						}
						// Nothing happens when no saved entry matches. saveConfiguration writes
						// the removal to storage.
						if (ssid_exist) {
							wfMgr.removeNetwork(netId);
							wfMgr.saveConfiguration();

						}

					}
				});
				
				deleteDialog.setNegativeButton("CANCEL", new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int whichButton) {


					}
				});  
				
				deleteDialog.show();
				
				
				// Returning true consumes the long press, so no item click follows it.
				return true;
			}
	
		});

		lv.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			public void onItemClick(AdapterView<?> parent, View v, int position,
					long id) {
				final int p = position;

				WifiConfiguration wfc = new WifiConfiguration();
				WifiManager wfMgr = (WifiManager) getSystemService(Context.WIFI_SERVICE);
				List<WifiConfiguration> configs = wfMgr.getConfiguredNetworks();
				boolean ssid_exist = false;
				int netId = -1;

				try {
					// A failure here, such as a null list of saved networks, is ignored, and the
					// network is then treated as not saved.
					for (WifiConfiguration i : configs) {
						if (i.SSID.toString().replace("\"", "")
								.equals(wifi_sid_list.get(p).toString())) {
							netId = i.networkId;
							ssid_exist = true;
							break;
						}
					}
				} catch (Exception e) {

				}

				// Only an unsaved network gets a new configuration. A saved one goes straight to
				// enableNetwork with its existing id.
				if (!ssid_exist) {

					wfc.SSID = ("\"" + wifi_sid_list.get(p).toString() + "\"");
					wfc.status = WifiConfiguration.Status.DISABLED;

					wfc.priority = 40;

					// Security is read by substring from the capabilities text; here WEP and WPA
					// both open the password dialog, and its OK taps the row again with pass_using
					// set, so the network is added with the typed password.
					if ((wifi_sid_sec.get(p).toString()
							.indexOf("WEP") >= 0
							|| wifi_sid_sec.get(p).toString()
									.indexOf("WPA") >= 0) && pass_using == 0) {

						LayoutInflater inflater = ((LayoutInflater) getApplicationContext()
								.getSystemService(Context.LAYOUT_INFLATER_SERVICE));
						View layout = inflater
								.inflate(
										R.layout.custom_dialog,
										(ViewGroup) findViewById(R.drawable.icon));

						txt_pass = (EditText) layout.findViewById(R.id.password);

						AlertDialog.Builder aDialog = new AlertDialog.Builder(
								MainActivity.this);

						aDialog.setTitle("Please enter a password.");

						aDialog.setView(layout);
						aDialog.setIcon(R.drawable.icon);

						aDialog.setPositiveButton(
								"OK",
								new DialogInterface.OnClickListener() {
									public void onClick(
											DialogInterface dialog, int which) {

										password = txt_pass.getText().toString();
										pass_using = 1;
										// performItemClick runs this listener again at once for
										// the same row. pass_using is reset afterwards, so the
										// next ordinary tap asks for a password again.
										lv.performItemClick(v, p, id);
										pass_using = 0;

									}
								});

						aDialog.setNegativeButton("CENCEL",
								new DialogInterface.OnClickListener() {
									public void onClick(DialogInterface dialog,
											int whichButton) {

									}
								});

						AlertDialog ad = aDialog.create();
						ad.show();
						// Returns before anything is added. The network is added only when the
						// user presses OK.
						return;
					}

					// WEP is checked before WPA, so a capabilities text containing both goes down
					// the WEP branch.
					if (wifi_sid_sec.get(p).toString()
							.indexOf("WEP") >= 0) {
						wfc.allowedKeyManagement.set(WifiConfiguration.KeyMgmt.NONE);
						wfc.allowedProtocols.set(WifiConfiguration.Protocol.RSN);
						wfc.allowedProtocols.set(WifiConfiguration.Protocol.WPA);
						wfc.allowedAuthAlgorithms
								.set(WifiConfiguration.AuthAlgorithm.OPEN);
						wfc.allowedAuthAlgorithms
								.set(WifiConfiguration.AuthAlgorithm.SHARED);
						wfc.allowedPairwiseCiphers.set(WifiConfiguration.PairwiseCipher.CCMP);
						wfc.allowedGroupCiphers.set(WifiConfiguration.GroupCipher.WEP40);
						wfc.allowedGroupCiphers
								.set(WifiConfiguration.GroupCipher.WEP104);

						// The key is wrapped in quotes so it is read as an ASCII string rather
						// than hex. The WPA preSharedKey below follows the same rule.
						wfc.wepKeys[0] = "\"" + password + "\""; // This is the
																	// WEP Password

						wfc.wepTxKeyIndex = 0;
					} else if (wifi_sid_sec.get(p).toString()
							.indexOf("WPA") >= 0) {
						wfc.preSharedKey = "\"" + password + "\"";
						wfc.status = WifiConfiguration.Status.ENABLED;

						wfc.allowedProtocols
								.set(WifiConfiguration.Protocol.WPA);
						wfc.allowedGroupCiphers
								.set(WifiConfiguration.GroupCipher.TKIP);
						wfc.allowedGroupCiphers
								.set(WifiConfiguration.GroupCipher.CCMP);
						wfc.allowedKeyManagement
								.set(WifiConfiguration.KeyMgmt.WPA_PSK);
						wfc.allowedPairwiseCiphers
								.set(WifiConfiguration.PairwiseCipher.TKIP);
						wfc.allowedPairwiseCiphers
								.set(WifiConfiguration.PairwiseCipher.CCMP);
						wfc.allowedProtocols
								.set(WifiConfiguration.Protocol.RSN);
					} else {

						wfc.allowedKeyManagement.set(WifiConfiguration.KeyMgmt.NONE);
						wfc.allowedProtocols.set(WifiConfiguration.Protocol.RSN);
						wfc.allowedProtocols.set(WifiConfiguration.Protocol.WPA);
						wfc.allowedAuthAlgorithms.clear();
						wfc.allowedPairwiseCiphers.set(WifiConfiguration.PairwiseCipher.CCMP);
						wfc.allowedGroupCiphers.set(WifiConfiguration.GroupCipher.WEP40);
						wfc.allowedGroupCiphers.set(WifiConfiguration.GroupCipher.WEP104);
						wfc.allowedGroupCiphers.set(WifiConfiguration.GroupCipher.CCMP);
						wfc.allowedGroupCiphers.set(WifiConfiguration.GroupCipher.TKIP);
					}

					// addNetwork returns the new network id, or -1 when it fails.
					netId = wfMgr.addNetwork(wfc);

				}

				// Passing true tells the platform to disable the other networks while this one
				// connects. This runs even when netId is -1.
				wfMgr.enableNetwork(netId, true);
				wfMgr.setWifiEnabled(true);

				// On success the status panel is refreshed and the progress dialog is dismissed.
				if (netId != -1) {
					Log.e("fjdlksa",
							"\u043f\u0457\u0405\u043f\u0457\u0405\u043f\u0457\u0405\u0423\u0458\u043f\u0457\u0405\u043f\u0457\u0405\u043f\u0457\u0405");
					get_current_wifi_informatin();
					mProgressDialog.dismiss();
				} else {

					Log.e("fjdlksa",
							"\u043f\u0457\u0405\u043f\u0457\u0405\u043f\u0457\u0405\u0423\u0405\u043f\u0457\u0405\u043f\u0457\u0405\u043f\u0457\u0405");

				}

			}

		});

		btn_sercher.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {

				// This dialog stays up until mActionHandler dismisses it when scan results arrive.
				mProgressDialog = ProgressDialog.show(MainActivity.this,
						"Searching...", "Please Wait....", true);

				Get_wifi_list();
				wifi.startScan();

			}
		});

		mProgressDialog = ProgressDialog.show(MainActivity.this,
				"Searching...", "Please Wait....", true);
		mProgressDialog.setIcon(R.drawable.icon);
		Get_wifi_list();
		wifi.startScan();

		// refresh the current connection info every second
		timer = new Timer();
		mytask = new TimerTask() {
			public void run() {

				mStatusHandler.sendEmptyMessage(0);
			}
		};
		// The first run has no delay, and after that it runs every 1000 ms until onDestroy cancels
		// the timer.
		timer.scheduleAtFixedRate(mytask, 0, 1000);

	}

	/**
	 * Builds the receiver only once but registers it on every call. onStop unregisters it, and
	 * onRestart calls this method again to pair each registration with one removal.
	 */
	void Get_wifi_list() {

		data_count = 0;

		wifi = (WifiManager) getSystemService(Context.WIFI_SERVICE);

		if (receiver == null)
			receiver = new BroadcastReceiver() {
				@Override
				public void onReceive(Context context, Intent intent) {
					// New lists replace the old ones, so each scan result broadcast fully replaces
					// what the previous scan showed.
					wifi_sid_list = new ArrayList<String>();
					wifi_sid_db = new ArrayList<String>();
					wifi_sid_sec = new ArrayList<String>();
					wifi_sid_sum = new ArrayList<String>();
					data_count = 0;

					List<ScanResult> results = wifi.getScanResults();
					for (ScanResult result : results) {
						// Every result is added in scan order; results with an empty SSID are
						// skipped.
						if (result.SSID.toString() != null
								&& !result.SSID.toString().isEmpty()) {
							data_count++;

							wifi_sid_list.add(result.SSID);
							wifi_sid_db.add(Integer.toString(result.level));
							wifi_sid_sec
									.add(result.capabilities);
							wifi_sid_sum.add(Integer
									.toString(result.frequency));

						}
					}

					// Hands the rebuilt lists to mActionHandler, which rebuilds the list rows.
					Message msg = mActionHandler.obtainMessage();
					mActionHandler.sendMessage(msg);

				}
			};

		registerReceiver(receiver, new IntentFilter(
				WifiManager.SCAN_RESULTS_AVAILABLE_ACTION));

	}

	protected void onStop() {
		unregisterReceiver(receiver);
		super.onStop();
	}

	/**
	 * Registers the receiver again on return, as onStop took it away.
	 */
	protected void onRestart() {
		super.onRestart();
		Get_wifi_list();
	}

	/**
	 * Stops the one-second refresh that onCreate started.
	 */
	protected void onDestroy() {
		timer.cancel();
		super.onDestroy();
	}

	/**
	 * When the active network is Wi-Fi, shows the IP address, a signal icon from the RSSI, and the
	 * SSID without quotes. Otherwise it shows placeholders. Any exception is ignored, which leaves
	 * the panel as it was.
	 */
	void get_current_wifi_informatin() {

		connectivemanager = (ConnectivityManager) getSystemService(CONNECTIVITY_SERVICE);
		networkinfo = connectivemanager.getActiveNetworkInfo();
		try {
			if (networkinfo != null
					&& networkinfo.getType() == ConnectivityManager.TYPE_WIFI) {
				WifiManager wManager = (WifiManager) getSystemService(WIFI_SERVICE);
				WifiInfo wInfo = wManager.getConnectionInfo();
				String ipAddress = "";

				try {
					for (Enumeration<NetworkInterface> en = NetworkInterface
							.getNetworkInterfaces(); en.hasMoreElements();) {
						NetworkInterface intf = en.nextElement();
						for (Enumeration<InetAddress> enumIpAddr = intf
								.getInetAddresses(); enumIpAddr
								.hasMoreElements();) {
							InetAddress inetAddress = enumIpAddr
									.nextElement();
							// Walks every interface and keeps the last non-loopback address found,
							// which can be IPv6 or belong to a non-Wi-Fi interface.
							if (!inetAddress.isLoopbackAddress()) {

								ipAddress = inetAddress.getHostAddress()
										.toString();
							}
						}
					}
				} catch (Exception ex) {
					Log.e("IPADDRESS", ex.toString());
				}

				current_status_memo.setText(ipAddress);
				current_wifi_db.setImageResource(getwifidb(wInfo.getRssi()));

				current_status.setImageResource(R.drawable.check);
				current_status_sid.setText(" "
						+ wInfo.getSSID().toString().replace("\"", ""));
				current_status_sid.setTextAppearance(
						getApplicationContext(), R.style.wifi_connected_text);
			} else {
				current_status.setImageResource(R.drawable.check2);
				current_status_sid.setText("  No information");
				current_wifi_db.setImageResource(R.drawable.wifi0);
				current_status_memo.setText("  No information");
				current_status_sid.setTextAppearance(
						getApplicationContext(),
						R.style.wifi_disconnected_text);
			}
		} catch (Exception ex) {
		}

	}

	/**
	 * Maps RSSI in dBm to one of six icons in 10 dB bands. For example, -39 gives wifi5, -40 gives
	 * wifi4, -55 gives wifi3, and -85 gives wifi0.
	 */
	private int getwifidb(int db) {
		int return_value;
		if (db > -40) {
			return_value = R.drawable.wifi5;
		} else if (db >= -50 && db <= -40) {
			return_value = R.drawable.wifi4;
		} else if (db >= -60 && db < -50) {
			return_value = R.drawable.wifi3;
		} else if (db >= -70 && db < -60) {
			return_value = R.drawable.wifi2;
		} else if (db >= -80 && db < -70) {
			return_value = R.drawable.wifi1;
		} else {
			return_value = R.drawable.wifi0;
		}

		return return_value;

	}

	/**
	 * Dismisses the dialog and then ends the whole process instead of just finishing the activity.
	 */
	public void onBackPressed() {
		mProgressDialog.dismiss();
		System.exit(0);
	}

	public Handler mActionHandler = new Handler() {

		public void handleMessage(Message msg) {
			// First sets an empty adapter, which blanks the list, and then fills a second adapter
			// only when the scan found named networks.
			ArrayList<Order> arr_ord = new ArrayList<Order>();

			arr_ord.clear();
			ListView list;
			list = (ListView) findViewById(R.id.dataview_listm);
			OrderAdapter ord_adapter = new OrderAdapter(MainActivity.this,
					R.layout.dataview_list_row, arr_ord);
			ord_adapter.notifyDataSetChanged();
			list.setAdapter(ord_adapter);

			if (data_count > 0) {

				ArrayList<Order> arr_ord1 = new ArrayList<Order>();

				Bitmap sec_icon, db_icon;

				// A row whose icon decoding or level parsing throws is skipped, so the list can
				// end up shorter than data_count.
				for (int ii = 0; ii < data_count; ii++) {
					try {
						if (wifi_sid_sec.get(ii).toString()
								.indexOf("WEP") >= 0
								|| wifi_sid_sec.get(ii).toString()
										.indexOf("WPA") >= 0) {
							sec_icon = BitmapFactory.decodeResource(
									getResources(), R.drawable.ente2r);
						} else {
							sec_icon = BitmapFactory.decodeResource(
									getResources(), R.drawable.enter1);
						}

						// The level was stored as text, so it is parsed back to an int to choose
						// the signal icon.
						db_icon = BitmapFactory.decodeResource(
								getResources(),
								getwifidb(Integer.parseInt(wifi_sid_db
										.get(ii))));

						arr_ord1.add(new Order(wifi_sid_list.get(ii)
								.toString().trim(), sec_icon, db_icon));
					} catch (Exception ex) {

					}
				}

				OrderAdapter ord_adapter1 = new OrderAdapter(MainActivity.this,
						R.layout.dataview_list_row, arr_ord1);
				list.setAdapter(ord_adapter1);

				get_current_wifi_informatin();
			}

			mProgressDialog.dismiss();

		}
	};

	class OrderAdapter extends ArrayAdapter<Order> {

		private ArrayList<Order> items;
		private Context context;

		/**
		 * These arrays are sized from data_count when the adapter is built, and getView indexes
		 * them by row position.
		 */
		TextView t1[] = new TextView[data_count];
		ImageView im1[] = new ImageView[data_count];
		ImageView im2[] = new ImageView[data_count];

		public OrderAdapter(Context context, int textViewResourceId,
				ArrayList<Order> items) {

			super(context, textViewResourceId, items);

			this.items = items;
			this.context = context;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			View v = convertView;
			// Recycled rows keep their inflated layout and background, so only new rows pay for
			// inflation.
			if (v == null) {
				LayoutInflater vi = (LayoutInflater) context
						.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
				
				v = vi.inflate(R.layout.dataview_list_row, null);
				
				v.setBackgroundColor(Color.argb(100, 26, 26, 26));
				
			}
			Order order = items.get(position);
			if (order != null) {

				t1[position] = (TextView) v.findViewById(R.id.txv_dataview_row1);

				im1[position] = (ImageView) v.findViewById(R.id.img_dataview_row1);
				im2[position] = (ImageView) v.findViewById(R.id.img_dataview_row2);

				if (t1[position] != null) {
					t1[position].setText(order.getItem1());
				}
				if (im1[position] != null) {
					im1[position].setImageBitmap(order.get_image_resourse1());
				}
				if (im2[position] != null) {
					im2[position].setImageBitmap(order.get_image_resourse2());
				}

			}

			return v;
		}

	}

	/**
	 * Holds one list row: the SSID label, the security icon and the signal icon.
	 */
	class Order {

		private String Item1;
		private Bitmap Image_resourse1;
		private Bitmap Image_resourse2;

		public Order(String item1, Bitmap image_resourse1,
				Bitmap image_resourse2) {
			Item1 = item1;
			Image_resourse1 = image_resourse1;
			Image_resourse2 = image_resourse2;
		}

		public String getItem1() {
			return Item1;
		}

		public Bitmap get_image_resourse1() {
			return Image_resourse1;
		}

		public Bitmap get_image_resourse2() {
			return Image_resourse2;
		}

	}

}
