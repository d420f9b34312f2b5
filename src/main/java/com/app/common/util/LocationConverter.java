package com.app.common.util;

import android.location.Location;
import android.location.LocationManager;
import android.os.SystemClock;

import com.google.android.gms.maps.model.LatLng;

public final class LocationConverter {

    /**
     * A complete network location at the given place, as LocationManager.setTestProviderLocation
     * requires: accuracy, wall time and elapsed-realtime nanos are set.
     */
    public static Location toLocation(LatLng latLng) {
        Location location = new Location(LocationManager.NETWORK_PROVIDER);
        location.setLatitude(latLng.latitude);
        location.setLongitude(latLng.longitude);
        location.setAccuracy(1);
        location.setTime(System.currentTimeMillis());
        location.setElapsedRealtimeNanos(SystemClock.elapsedRealtimeNanos());
        return location;
    }
}
