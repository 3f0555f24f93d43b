/*
 * Wraps the platform LocationManager as a process-wide singleton that listens to both the GPS and
 * network providers and serves the latest valid fix. When GPS is unavailable, it instead looks up
 * a position for the current GSM cell through a remote JSON service. Two reference counters decide
 * when updates are removed: getInstance(Context) raises longTime and stopLocationReceiving()
 * lowers it, while getInstance(Context, boolean) and stopLocationReceiving(boolean) do the same
 * for count. The static geocodeAddr overloads turn coordinates into an address string over HTTP
 * and return an empty string on failure.
 */
package com.pelnevio.location;

import android.content.Context;
import android.location.Location;
import android.location.LocationManager;
import android.location.LocationProvider;
import android.os.Bundle;
import android.provider.Settings;
import android.telephony.TelephonyManager;
import android.telephony.gsm.GsmCellLocation;
import android.util.Config;
import android.util.Log;

import com.pelnevio.zone.network.NetHttpPost;

import java.io.BufferedReader;
import java.io.InputStreamReader;
import java.util.Date;

import org.apache.http.HttpEntity;
import org.apache.http.HttpResponse;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.entity.StringEntity;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.params.BasicHttpParams;
import org.apache.http.params.HttpConnectionParams;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;


public class MyLocationManager {
	private static final String TAG = "GFiveLocationManager ";
	private static MyLocationManager instance = null;
	/**
	 * The counted getInstance overload sets this and the other overload clears it; when it is
	 * true, stopLocationReceiving(boolean) ignores longTime.
	 */
	private static boolean isShut = false;

	/**
	 * References taken through getInstance(Context, boolean); a release clamps it at zero.
	 */
	private static int count = 0;

	/**
	 * References taken through getInstance(Context); a release clamps it at zero.
	 */
	private static int longTime = 0;

	/**
	 * Raw body of the last cell-lookup response, stored before it is parsed, so it is kept even
	 * when parsing fails.
	 */
	public static String RESPONSE = "";

	private Context mContext = null;

	private LocationManager mLocationManager = null;

	/**
	 * False when there is no LocationManager or the gps provider is disabled at construction;
	 * getCurrentLocation then uses the cell lookup instead of the listeners.
	 */
	private boolean isGps = true;

	private String acessToken = "";

	private TelephonyManager tm;

	/**
	 * Static, so the listeners and their last fixes are shared by every instance and survive
	 * reset(); index 0 is GPS and index 1 is network, and getCurrentLocation checks them in that
	 * order.
	 */
	static LocationListener[] mLocationListeners = new LocationListener[] {
			new LocationListener(LocationManager.GPS_PROVIDER),
			new LocationListener(LocationManager.NETWORK_PROVIDER) };

	private MyLocationManager(Context context) {
		mContext = context;
		if (mContext != null) {
			tm = (TelephonyManager) mContext
					.getSystemService(Context.TELEPHONY_SERVICE);
			mLocationManager = (LocationManager) mContext
					.getSystemService(Context.LOCATION_SERVICE);
			if (tm != null) {
				Log.e("setting phoneType", tm.getPhoneType() + "");
			}
			if (mLocationManager == null) {
				isGps = false;
			} else {
				// isGps is decided only here, so enabling GPS later changes nothing until reset()
				// lets a new instance be built.
				if (mLocationManager != null
						&& !mLocationManager.isProviderEnabled("gps")) {
					isGps = false;
					int allowMock = 0;
					try {
						allowMock = Settings.Secure.getInt(
								mContext.getContentResolver(),
								Settings.Secure.ALLOW_MOCK_LOCATION);
						Log.e("setting alllow", allowMock + "");
					} catch (Settings.SettingNotFoundException e) {
						e.printStackTrace();
						Log.e("setting alllow", "xxxx");
						allowMock = 0;
					}
					// A missing setting counts as 0, so the test GPS provider is registered only
					// when mock locations are explicitly allowed.
					if (allowMock == 0) {
						return;
					}
					// mock locations allowed: register a test GPS provider with a fixed position
					Location loc = new Location(LocationManager.GPS_PROVIDER);
					loc.setLatitude(22.543099);
					loc.setLongitude(114.057868);
					loc.setTime(new Date().getTime());
					mLocationManager.addTestProvider(
							LocationManager.GPS_PROVIDER, false, false, false,
							false, false, false, false, 1, 1);
					mLocationManager.setTestProviderEnabled(
							LocationManager.GPS_PROVIDER, true);
					mLocationManager.setTestProviderLocation(
							LocationManager.GPS_PROVIDER, loc);
				}
			}
		}
	}

	/**
	 * Each call adds one longTime reference that stopLocationReceiving() must release, and clears
	 * isShut. The context is used only when no instance exists yet.
	 */
	public static MyLocationManager getInstance(Context context) {
		if (instance == null) {
			instance = new MyLocationManager(context);
		}
		longTime++;
		isShut = false;
		return instance;
	}

	/**
	 * Drops the singleton so that the next getInstance call builds a new one; count and the static
	 * listeners are left unchanged.
	 */
	public static void reset() {
		instance = null;
		longTime = 0;
		isShut = false;
	}

	/**
	 * The flag's value is never read; this overload only chooses the count counter and sets
	 * isShut.
	 */
	public static MyLocationManager getInstance(Context context, boolean flag) {
		if (instance == null) {
			instance = new MyLocationManager(context);

		}
		count++;
		isShut = true;

		return instance;
	}

	/**
	 * Registers network before GPS, both with a 1000 ms minimum interval and a 0 m minimum
	 * distance. Each failure is logged and skipped so that the other provider can still register.
	 */
	public void startLocationReceiving() {
		if (mLocationManager != null) {
			try {
				mLocationManager.requestLocationUpdates(
						LocationManager.NETWORK_PROVIDER,
						1000, 0, mLocationListeners[1]);
			} catch (java.lang.SecurityException ex) {
				if (Config.DEBUG) {
					Log.e(TAG, "SecurityException " + ex.getMessage());
				}
			} catch (IllegalArgumentException ex) {
				Log.e(TAG, "provider1 does not exist " + ex.getMessage());
			}
			try {
				mLocationManager.requestLocationUpdates(
						LocationManager.GPS_PROVIDER, 1000, 0,
						mLocationListeners[0]);
			} catch (java.lang.SecurityException ex) {
				if (Config.DEBUG) {
					Log.e(TAG, "SecurityException " + ex.getMessage());
				}
			} catch (IllegalArgumentException ex) {
				Log.e(TAG, "provider2 does not exist " + ex.getMessage());
			}
		} else {
			isGps = false;
		}
	}

	/**
	 * Removes both listeners whatever references are still held, and zeroes both counters.
	 */
	public void forceStopReceiving() {
		if (mLocationManager != null) {

			count = 0;
			longTime = 0;
			for (int i = 0; i < mLocationListeners.length; i++) {
				try {
					mLocationManager.removeUpdates(mLocationListeners[i]);
				} catch (Exception ex) {
					Log.e(TAG, "stop provider error " + ex.getMessage());
				}
			}
		}
	}

	/**
	 * Example: two getInstance(Context) calls give longTime 2. The first release leaves 1 and
	 * keeps updates running; the second reaches 0 and removes them, but only if count is also 0.
	 */
	public void stopLocationReceiving() {
		longTime--;
		if (longTime < 0) {
			longTime = 0;
		}

		if (mLocationManager != null && longTime <= 0 && count <= 0) {

			count = 0;
			int i = 0;
			for (i = 0; i < mLocationListeners.length; i++) {
				try {
					mLocationManager.removeUpdates(mLocationListeners[i]);

				} catch (Exception ex) {
					Log.e(TAG, "stop provider error " + ex.getMessage());
				}
			}
		}
	}

	/**
	 * Unlike stopLocationReceiving(), this removes updates while longTime is still positive if
	 * isShut is set. Example: count 1, longTime 1, isShut true drops count to 0 and unregisters
	 * both listeners.
	 */
	public void stopLocationReceiving(boolean bCount) {
		count--;
		if (count < 0) {
			count = 0;
		}

		if (mLocationManager != null && (isShut || longTime <= 0) && count <= 0) {

			int i = 0;
			for (i = 0; i < mLocationListeners.length; i++) {
				try {
					mLocationManager.removeUpdates(mLocationListeners[i]);

				} catch (Exception ex) {
					Log.e(TAG, "stop provider error " + ex.getMessage());
				}
			}
		}
	}

	/**
	 * Returns the first valid fix, GPS first and then network, or null if neither has one. Without
	 * GPS, it performs a blocking HTTP cell lookup on the calling thread.
	 */
	public Location getCurrentLocation() {
		Location l = null;
		if (isGps) {
			for (int i = 0; i < mLocationListeners.length; i++) {
				l = mLocationListeners[i].current();
				if (l != null) {
					break;
				}
			}
		} else {
			l = getCellLocation();
			return l;
		}
		return l;

	}

	/**
	 * Returns null when isGps is false, since getCurrentLocation already performs the cell lookup
	 * in that case.
	 */
	public Location getCurrentLocationCell() {
		if (isGps) {
			return getCellLocation();
		} else {
			return null;
		}
	}

	/**
	 * The response is split on commas; it counts as a success only when the first field is 200 and
	 * there are at least three fields, and then the third field with its quotes removed is the
	 * address. The %f placeholder fills the key parameter with a random number.
	 */
	public static String geocodeAddr(String latitude, String longitude) {

		String addr = "";
		String url = "http://ditu.google.cn/maps/geo?output=csv&key=%f&q=%s,%s";
		url = String.format(url, Math.random(), latitude, longitude);
		NetHttpPost netHttp = new NetHttpPost();
		netHttp.setSoTimeout(5);
		netHttp.setUrl(url);
		String data = netHttp.doRequest();

		if (data != null) {
			String[] retList = data.split(",");
			if (retList.length > 2 && "200".equals(retList[0])) {
				addr = retList[2].replace("\"", "");
			} else {
				addr = "";
			}
		}

		return addr;

	}

	/**
	 * In short mode, appends the administrative area, locality and dependent locality names with
	 * no separator; otherwise returns the first placemark's full address. A missing key or an
	 * empty Placemark array throws JSONException, which yields an empty string.
	 */
	public static String geocodeAddr(String latitude, String longitude,
			boolean bShort) {

		String addr = "";
		String url = "http://ditu.google.cn/maps/geo?output=json&key=%f&q=%s,%s";
		url = String.format(url, Math.random(), latitude, longitude);
		NetHttpPost netHttp = new NetHttpPost();
		netHttp.setSoTimeout(5);
		netHttp.setUrl(url);
		String data = netHttp.doRequest();

		if (data != null && !"".equals(data)) {
			try {
				JSONObject jObjR = new JSONObject(data);
				JSONArray plmks = jObjR.getJSONArray("Placemark");
				JSONObject firstObj = plmks.getJSONObject(0);
				if (bShort) {
					JSONObject ex_sdtl = firstObj.getJSONObject(
							"AddressDetails").getJSONObject("Country");
					JSONObject sdtl = ex_sdtl
							.getJSONObject("AdministrativeArea");
					addr += sdtl.getString("AdministrativeAreaName");

					JSONObject s_sdtl = sdtl.getJSONObject("Locality");
					addr += s_sdtl.getString("LocalityName");
					addr += s_sdtl.getJSONObject("DependentLocality").getString(
							"DependentLocalityName");
				} else {
					addr = firstObj.getString("address");
				}
			} catch (JSONException e) {
				addr = "";
			}
		}
		return addr;

	}

	/**
	 * Coordinates are passed in their default double-to-string form; bShot true selects the JSON
	 * short form, and false selects the CSV overload.
	 */
	public static String geocodeAddr(Location loc, boolean bShot) {
		String addr = "";
		if (loc != null) {
			double lat = loc.getLatitude();
			double lng = loc.getLongitude();
			if (bShot) {
				addr = geocodeAddr(lat + "", lng + "", bShot);
			} else {
				addr = geocodeAddr(lat + "", lng + "");
			}
		}
		return addr;
	}

	private Location getCellLocation() {
		Location location = null;
		if (tm == null) {
			return null;
		} else {
			// Only GSM cells are handled; any other cell type, or no cell location at all, gives
			// null.
			if (!(tm.getCellLocation() instanceof GsmCellLocation)) {
				return null;
			}
			GsmCellLocation gcl = (GsmCellLocation) tm.getCellLocation();
			if (gcl == null) {
				return null;
			}
			int cid = gcl.getCid();
			int lac = gcl.getLac();
			String opt = tm.getNetworkOperator();
			int mcc = -1;
			int mnc = -1;
			Log.e("Cell Loction start", "Location from Cell");
			// The first three digits of the operator string are the mobile country code and the
			// next two are the network code; a shorter or null string leaves both at -1.
			if (opt != null && opt.length() >= 5) {
				mcc = Integer.valueOf(tm.getNetworkOperator().substring(0, 3));
				mnc = Integer.valueOf(tm.getNetworkOperator().substring(3, 5));

			}

			try {

				JSONObject holder = new JSONObject();
				holder.put("version", "1.1.0");
				holder.put("host", "maps.google.com");
				holder.put("address_language", "zh_CN");
				holder.put("request_address", true);

				JSONArray array = new JSONArray();
				JSONObject data = new JSONObject();
				data.put("cell_id", cid);
				data.put("location_area_code", lac);
				data.put("mobile_country_code", mcc);
				data.put("mobile_network_code", mnc);

				if ("".equals(acessToken)) {
					acessToken = "YOUR_ACCESS_TOKEN";
				}
				holder.put("access_token", acessToken);

				array.put(data);
				holder.put("cell_towers", array);

				BasicHttpParams params = new BasicHttpParams();
				// A 4 s connect timeout and an 8 s read timeout bound how long each lookup blocks
				// its caller, including the polling threads.
				HttpConnectionParams.setConnectionTimeout(params, 4 * 1000);
				HttpConnectionParams.setSoTimeout(params, 8 * 1000);
				DefaultHttpClient client = new DefaultHttpClient(params);

				HttpPost post = new HttpPost("http://www.google.com/loc/json");
				StringEntity se = new StringEntity(holder.toString());
				post.setEntity(se);
				HttpResponse resp;

				resp = client.execute(post);

				HttpEntity entity = resp.getEntity();

				BufferedReader br = new BufferedReader(new InputStreamReader(
						entity.getContent()));
				StringBuffer sb = new StringBuffer();
				String result = br.readLine();
				while (result != null) {

					sb.append(result);
					result = br.readLine();

				}
				RESPONSE = sb.toString();

				JSONObject response = new JSONObject(sb.toString());
				if (!"YOUR_ACCESS_TOKEN".equals(acessToken)) {
					acessToken = response.getString("access_token");
				}

				JSONObject locationObj = response.getJSONObject("location");
				// The result is tagged with the GPS provider and the current time, so its provider
				// name does not tell it apart from a listener fix.
				location = new Location(LocationManager.GPS_PROVIDER);
				location.setLatitude(locationObj.getDouble("latitude"));
				location.setLongitude(locationObj.getDouble("longitude"));
				location.setTime(new Date().getTime());
			} catch (Exception e) {
				return location;
			}

			Log.w("fetch location by cell:", cid + "");

		}

		return location;
	}

	/**
	 * Keeps one provider's last fix in a single reused Location object; current() returns that
	 * same object, so later updates change what earlier callers hold.
	 */
	private static class LocationListener implements
			android.location.LocationListener {
		Location mLastLocation;
		boolean mValid = false;
		String mProvider;

		public LocationListener(String provider) {
			mProvider = provider;
			mLastLocation = new Location(mProvider);
		}

		public void onLocationChanged(Location newLocation) {
			// A fix at exactly 0,0 is dropped and never marks the listener valid.
			if (newLocation.getLatitude() == 0.0
					&& newLocation.getLongitude() == 0.0) {
				return;
			} else {
				// Replaces the fix's own timestamp with the device clock at arrival.
				newLocation.setTime(System.currentTimeMillis());
				if (Config.DEBUG) {
					Log.i(TAG, "onLocationChanged in loc mgnr");
				}
				mLastLocation.set(newLocation);
				mValid = true;
			}
		}

		public void onProviderEnabled(String provider) {
		}

		public void onProviderDisabled(String provider) {
			// Hides the stored fix until the next accepted update.
			mValid = false;
		}

		public void onStatusChanged(String provider, int status, Bundle extras) {
			// Going out of service also hides the stored fix; other status changes keep it.
			if (status == LocationProvider.OUT_OF_SERVICE) {
				mValid = false;
			}
		}

		public Location current() {
			return mValid ? mLastLocation : null;
		}
	}

}
