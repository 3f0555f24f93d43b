/*
 * Polls the shared MyLocationManager on a background thread for up to MAX_FETCH attempts, two
 * seconds apart, switching to the cell-tower lookup on the last attempt, and stores the
 * coordinates of the first fix. It registers through the uncounted getInstance overload, so stop()
 * releases it with the matching stopLocationReceiving(). The thread never releases the manager
 * itself; only stop() does.
 */
package com.pelnevio.location;

import android.content.Context;
import android.location.Location;
import android.util.Log;


public class MultiFetchLocation {

	private double longitude = 0.0;

	private double latitude = 0.0;

	private Location loc = null;

	private final int INTERNAL_FETCH_ADDR = 2000;

	private MyLocationManager mloc = null;

	private Thread ttAddr = null;

	private int qq = 0;

	private boolean stop = false;

	public final short MAX_FETCH = 4;

	public MultiFetchLocation(Context ctx) {
		mloc = MyLocationManager.getInstance(ctx);
		mloc.startLocationReceiving();
		ttAddr = new Thread(mRun);
		ttAddr.start();
	}

	public int getNums() {
		return qq;
	}

	/**
	 * If the thread has not stored a fix yet, asks the manager directly; once loc is non-null it
	 * is returned as it is.
	 */
	public Location getLocation() {
		if (loc == null && mloc != null) {
			loc = mloc.getCurrentLocation();
		}
		return loc;

	}

	public double getLongitude() {
		return longitude;
	}

	public double getLatitude() {
		return latitude;
	}

	public void stop() {
		if (ttAddr != null) {
			try {
				ttAddr.interrupt();
			} catch (Exception e) {
			}
		}
		mRun = null;
		stop = true;

		if (mloc != null) {
			mloc.stopLocationReceiving();
		}
		mloc = null;

	}

	private Runnable mRun = new Runnable() {
		@Override
		public void run() {
			// With MAX_FETCH 4, the passes at qq 0, 1 and 2 use getCurrentLocation and the pass at
			// qq 3 uses the cell lookup.
			while (!stop && qq < MAX_FETCH) {

				// last attempt falls back to the cell-based lookup
				if (qq >= MAX_FETCH - 1 && loc == null) {
					loc = mloc.getCurrentLocationCell();
				} else {
					loc = mloc.getCurrentLocation();
				}
				if (loc == null) {
					qq++;
					try {
						Thread.sleep(INTERNAL_FETCH_ADDR);
					} catch (InterruptedException e) {
						Log.e("stop MT error", "stop the GPS m_thread error!");
						// Ends the run without releasing the manager, which is left to stop().
						break;
					}

					continue;
				}
				latitude = loc.getLatitude();
				longitude = loc.getLongitude();
				break;
			}
		}
	};

}
