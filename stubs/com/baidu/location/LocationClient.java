// Plain stand-in for a location device: start and requestLocation hand the registered listeners the fix a caller set with setTestLocation, and nothing without one.
package com.baidu.location;

import android.content.Context;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

public class LocationClient {

	private static volatile BDLocation testLocation;

	private final List<BDLocationListener> listeners = new CopyOnWriteArrayList<BDLocationListener>();
	private boolean started;

	public LocationClient(Context context) {
	}

	/** The fix the device reports from now on; null for none. */
	public static void setTestLocation(BDLocation location) {
		testLocation = location;
	}

	public void registerLocationListener(BDLocationListener listener) {
		listeners.add(listener);
	}

	public void setLocOption(LocationClientOption option) {
	}

	public void start() {
		started = true;
		requestLocation();
	}

	public void stop() {
		started = false;
	}

	public boolean isStarted() {
		return started;
	}

	public void requestLocation() {
		BDLocation location = testLocation;
		if (location != null) {
			for (BDLocationListener listener : listeners) {
				listener.onReceiveLocation(location);
			}
		}
	}
}
