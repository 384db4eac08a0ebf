// Stand-in for the Baidu location SDK: hands on to Android's LocationManager and passes each fix as a BDLocation to the registered listeners on the main thread.
package com.baidu.location;

import android.content.Context;
import android.location.Location;
import android.location.LocationListener;
import android.location.LocationManager;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;

import java.util.ArrayList;
import java.util.List;

public class LocationClient {
	private final LocationManager manager;
	private final Handler main = new Handler(Looper.getMainLooper());
	private final List<BDLocationListener> listeners = new ArrayList<BDLocationListener>();
	// One LocationListener per provider: Android 11+ keeps a single request per listener.
	private final List<LocationListener> updates = new ArrayList<LocationListener>();

	public LocationClient(Context context) {
		manager = (LocationManager) context.getSystemService(Context.LOCATION_SERVICE);
	}

	public void registerLocationListener(BDLocationListener listener) { listeners.add(listener); }

	/**
	 * The option is ignored here, while Baidu's client applies its scan span, coordinate type and
	 * GPS setting to later fixes.
	 */
	public void setLocOption(LocationClientOption option) {}

	public void start() {
		stop();
		for (String provider : manager.getAllProviders()) {
			LocationListener l = new LocationListener() {
				@Override public void onLocationChanged(Location location) { deliver(location); }
				@Override public void onStatusChanged(String p, int status, Bundle extras) {}
				@Override public void onProviderEnabled(String p) {}
				@Override public void onProviderDisabled(String p) {}
			};
			try {
				manager.requestLocationUpdates(provider, 0L, 0f, l, Looper.getMainLooper());
				updates.add(l);
			} catch (SecurityException | IllegalArgumentException e) {
				// no permission for this provider, or it went away: the others still report
			}
		}
	}

	/**
	 * Only the newest cached fix across all providers is delivered, and nothing at all when none
	 * is cached, while Baidu's client asks for a fresh fix.
	 */
	public void requestLocation() {
		Location best = null;
		for (String provider : manager.getAllProviders()) {
			try {
				Location l = manager.getLastKnownLocation(provider);
				if (l != null && (best == null || l.getTime() > best.getTime())) best = l;
			} catch (SecurityException | IllegalArgumentException e) {
				// no permission for this provider
			}
		}
		if (best == null) return;
		final Location fix = best;
		main.post(new Runnable() { @Override public void run() { deliver(fix); } });
	}

	public void stop() {
		for (LocationListener l : updates) manager.removeUpdates(l);
		updates.clear();
	}

	private void deliver(Location location) {
		BDLocation fix = new BDLocation(location.getLatitude(), location.getLongitude());
		for (BDLocationListener l : new ArrayList<BDLocationListener>(listeners)) l.onReceiveLocation(fix);
	}
}
