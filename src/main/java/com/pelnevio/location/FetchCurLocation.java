/*
 * Starts a background thread that polls the shared MyLocationManager for a fix up to four times,
 * two seconds apart, and caches the first fix's coordinates for callers to read. The constructor
 * takes the manager through the counted getInstance overload, so both the thread and stop()
 * release it with the matching stopLocationReceiving(true). The getters return 0.0 until a fix
 * arrives, and getNums reports how many attempts found no fix.
 */
package com.pelnevio.location;

import android.content.Context;
import android.location.Location;
import android.util.Log;

public class FetchCurLocation {

	private double longitude = 0.0;

	private double latitude = 0.0;

	private Location loc = null;

	private final int INTERNAL_FETCH_ADDR = 2000;

	private MyLocationManager mloc = null;

	private Thread ttAddr = null;

	private int qq = 0;

	/**
	 * Volatile so that a stop() call made on the caller's thread is seen by the polling loop.
	 */
	private volatile boolean stop = false;

	public FetchCurLocation(Context ctx) {

		mloc = MyLocationManager.getInstance(ctx, true);
		mloc.startLocationReceiving();
		ttAddr = new Thread(runnable);
		ttAddr.start();

	}

	public int getNums() {
		return qq;
	}

	public Location getLocation() {
		return loc;

	}

	public double getLongitude() {
		return (longitude == 0.0 && qq < 4) ? longitude : longitude;
	}

	public double getLatitude() {
		return (latitude == 0.0 && qq < 4) ? latitude : latitude;
	}

	public void stop() {
		if (ttAddr != null) {
			try {
				ttAddr.interrupt();
			} catch (Exception e) {
			}
		}
		runnable = null;
		stop = true;

		if (mloc != null) {
			mloc.stopLocationReceiving(true);
		}
		mloc = null;

	}

	private Runnable runnable = new Runnable() {
		@Override
		public void run() {
			// qq counts only failed attempts, so the loop ends after four null results, when stop
			// is set, or at the first fix, which releases the manager and returns directly.
			while (!stop && qq < 4) {

				loc = mloc.getCurrentLocation();
				if (loc == null) {
					Log.w("GPS_FETCH", "num:" + qq);
					qq++;
					try {
						Thread.sleep(INTERNAL_FETCH_ADDR);
					} catch (InterruptedException e) {
						Log.e("stop T error", "stop the GPS thread error!");
						return;
					}

					continue;
				}
				latitude = loc.getLatitude();
				longitude = loc.getLongitude();
				Log.w("GPS_FETCH", "LA:" + latitude + "; LO:" + longitude);
				mloc.stopLocationReceiving(true);
				return;
			}
			// Reached after four failures or once stop is set; mloc is null if stop() has already
			// run.
			if (mloc != null) {
				mloc.stopLocationReceiving(true);
			}
		}
	};

}
