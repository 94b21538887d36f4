// Stand-in for Google Play services (a host program on the device): the fused location API,
// backed by the device's own LocationManager: high accuracy asks the GPS provider for fixes, the
// other priorities the network provider. A PendingIntent request carries each fix under
// KEY_LOCATION_CHANGED, as the real API does. Like the real API, getLastLocation throws
// IllegalStateException while the client is not connected.
package com.google.android.gms.location;

import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.location.Location;
import android.location.LocationManager;
import android.os.Looper;

import com.google.android.gms.common.api.GoogleApiClient;

import java.util.HashMap;
import java.util.Map;

public class FusedLocationProviderApi {
    public static final String KEY_LOCATION_CHANGED = "com.google.android.location.LOCATION";

    /**
     * The device listener serving each request, keyed by the app's listener or PendingIntent.
     */
    private final Map<Object, android.location.LocationListener> requests = new HashMap<>();

    public Location getLastLocation(GoogleApiClient client) {
        if (!client.isConnected()) {
            throw new IllegalStateException("GoogleApiClient is not connected yet.");
        }
        Location last = null;
        LocationManager manager = manager(client);
        for (String provider : manager.getProviders(true)) {
            Location location = manager.getLastKnownLocation(provider);
            if (location != null && (last == null || location.getTime() > last.getTime())) {
                last = location;
            }
        }
        return last;
    }

    public void requestLocationUpdates(GoogleApiClient client, LocationRequest request,
                                       final LocationListener listener) {
        request(client, request, listener, new android.location.LocationListener() {
            @Override
            public void onLocationChanged(Location location) {
                listener.onLocationChanged(location);
            }
        });
    }

    public void requestLocationUpdates(final GoogleApiClient client, LocationRequest request,
                                       final PendingIntent intent) {
        request(client, request, intent, new android.location.LocationListener() {
            @Override
            public void onLocationChanged(Location location) {
                try {
                    intent.send(client.getContext(), 0,
                            new Intent().putExtra(KEY_LOCATION_CHANGED, location));
                } catch (PendingIntent.CanceledException e) {
                    remove(client, intent);
                }
            }
        });
    }

    public void removeLocationUpdates(GoogleApiClient client, LocationListener listener) {
        remove(client, listener);
    }

    public void removeLocationUpdates(GoogleApiClient client, PendingIntent intent) {
        remove(client, intent);
    }

    private synchronized void request(GoogleApiClient client, LocationRequest request, Object key,
                                      android.location.LocationListener deviceListener) {
        // A new request for the same listener or PendingIntent replaces the old one.
        remove(client, key);
        requests.put(key, deviceListener);
        String provider = request.getPriority() == LocationRequest.PRIORITY_HIGH_ACCURACY
                ? LocationManager.GPS_PROVIDER : LocationManager.NETWORK_PROVIDER;
        manager(client).requestLocationUpdates(provider, request.getInterval(), 0, deviceListener,
                Looper.getMainLooper());
    }

    private synchronized void remove(GoogleApiClient client, Object key) {
        android.location.LocationListener deviceListener = requests.remove(key);
        if (deviceListener != null) {
            manager(client).removeUpdates(deviceListener);
        }
    }

    private static LocationManager manager(GoogleApiClient client) {
        return (LocationManager) client.getContext().getSystemService(Context.LOCATION_SERVICE);
    }
}
