/*
 * A LocationListener that logs the altitude and latitude of the first fix it receives and then
 * unregisters itself; its other callbacks only log that they ran.
 */
package com.fentenix.device;

import android.content.Context;
import android.location.Location;
import android.location.LocationListener;
import android.location.LocationManager;
import android.os.Bundle;
import android.util.Log;

final class LocationTracker implements LocationListener {
	@Override
	public final void onLocationChanged(Location location) {
		// A null location skips the logging but still unregisters the listener.
		if (location != null) {
			Log.w("Location", new StringBuilder().append("Current altitude = ").append(location.getAltitude())
					.toString());
			Log.w("Location",
					new StringBuilder().append("Current latitude = ").append(location.getLatitude())
							.toString());
		}
		((LocationManager) DeviceInfo.getSystemService(Context.LOCATION_SERVICE)).removeUpdates(this);
		((LocationManager) DeviceInfo.getSystemService(Context.LOCATION_SERVICE)).setTestProviderEnabled(null, false);
	}

	@Override
	public final void onProviderDisabled(String provider) {
		Log.i("onProviderDisabled", "come in");
	}

	@Override
	public final void onProviderEnabled(String provider) {
		Log.i("onProviderEnabled", "come in");
	}

	@Override
	public final void onStatusChanged(String provider, int status, Bundle extras) {
		Log.i("onStatusChanged", "come in");
	}
}
