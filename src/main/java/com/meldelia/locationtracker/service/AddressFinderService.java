/*
 * Turns coordinates sent in an intent into a readable address and returns it through the caller's
 * ResultReceiver. Requests are handled one at a time on the IntentService thread, while geocoder
 * lookups run on a five-thread pool. A request for an id whose lookup is already running joins
 * that id's receiver set instead of starting another lookup. A found address stays cached for
 * about one second after its lookup, so a repeat request in that window is answered at once.
 */
package com.meldelia.locationtracker.service;

import android.app.IntentService;
import android.content.Context;
import android.content.Intent;
import android.location.Address;
import android.location.Geocoder;
import android.net.ConnectivityManager;
import android.os.Bundle;
import android.os.ResultReceiver;

import com.meldelia.locationtracker.R;

import java.io.IOException;
import java.util.Collections;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.Executors;
import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.TimeUnit;

public class AddressFinderService extends IntentService {
    public static final String IN_LATITUDE = "lat";
    public static final String IN_LONGITUDE = "lng";
    public static final String IN_RECEIVER = "receiver";

    public static final String OUT_ADDRESS = "address";
    public static final String IN_ID = "_id";

    public static final int RESULT_SUCCESS = 0;

    public static final int RESULT_INVALID_PARAM = 1;

    /**
     * Runs the lookups and the delayed cache removals; shut down in onDestroy.
     */
    private final ScheduledExecutorService executorService = Executors.newScheduledThreadPool(5);
    /**
     * Receivers waiting per id; each id's set is answered and removed once its lookup finishes.
     */
    private final Map<Long, HashSet<ResultReceiver>> observerMap = Collections.synchronizedMap(new HashMap<Long, HashSet<ResultReceiver>>());
    private final Map<Long, String> result = Collections.synchronizedMap(new HashMap<Long, String>());
    /**
     * Ids with a lookup in flight; a plain set, so it is read and changed only while holding the
     * result lock.
     */
    private final Set<Long> processingSet = new HashSet<Long>();

    private Geocoder geocoder;
    private String unknownAddress;
    private ConnectivityManager cm;

    public AddressFinderService() {
        super("AddressFinderService");
    }

    @Override
    public void onDestroy() {
        executorService.shutdown();
        super.onDestroy();
    }

    @Override
    public void onCreate() {
        geocoder = new Geocoder(this, Locale.getDefault());
        cm = (ConnectivityManager) getSystemService(Context.CONNECTIVITY_SERVICE);
        unknownAddress = getString(R.string.unknown_location);
        super.onCreate();
    }

    @Override
    protected void onHandleIntent(Intent intent) {
        // -1 and 100000 mark missing extras; 100000 lies outside any valid latitude or longitude,
        // so a real coordinate never matches it.
        final Long id = intent.getLongExtra(IN_ID, -1);
        final double latitude = intent.getDoubleExtra(IN_LATITUDE, 100000);
        final double longitude = intent.getDoubleExtra(IN_LONGITUDE, 100000);
        ResultReceiver receiver = intent.getParcelableExtra(IN_RECEIVER);
        if (id != -1 && latitude != 100000 && longitude != 100000 && receiver != null) {

            // Holding the result lock makes the cache check, receiver registration and in-flight
            // check one step against a lookup that finishes in between.
            synchronized (result){
                String address = result.get(id);
                if (address != null) {
                    sendResult(receiver, address);
                } else {
                    registerObserver(id, receiver);
                    // Example: two requests for id 7 arrive before its lookup ends; the first
                    // starts the lookup, the second only adds its receiver, and both get the same
                    // address.
                    if (!processingSet.contains(id)) {
                        startFindAddress(id, latitude, longitude);
                    }
                }
            }
        } else {
            // Without a receiver there is no one to tell, so invalid input is then dropped
            // silently.
            if (receiver!=null) {
                receiver.send(RESULT_INVALID_PARAM, new Bundle());
            }
        }

    }

    private void sendResult(ResultReceiver receiver, String address) {
        Bundle resultData = new Bundle();
        resultData.putString(OUT_ADDRESS, address);
        receiver.send(RESULT_SUCCESS, resultData);
    }

    private void startFindAddress(final Long id, final double latitude, final double longitude) {
        processingSet.add(id);
        executorService.execute(new Runnable() {
            @Override
            public void run() {
                String address = "";
                try {
                    address = getAddress(latitude, longitude);
                } catch (IOException e) {
                    // geocoder failed: the empty address is sent and not cached
                }
                // An empty string means the lookup failed, so it is not cached and a later request
                // for the id tries again, while the current waiters still get the empty address.
                if (!address.equals("")) {
                    result.put(id, address);
                }
                // Under the result lock, like the request path's check and add.
                synchronized (result) {
                    // Clearing the in-flight mark and taking the waiters under the request path's
                    // lock means a new request either joins this set before it is taken or, coming
                    // after, finds the cache or starts a fresh lookup.
                    processingSet.remove(id);
                    notifyObservers(address);
                }
                removeResult();
            }

            private void removeResult() {
                // Example: a lookup finishing at time T serves its address from the cache until
                // about T plus one second.
                executorService.schedule(new Runnable() {
                    @Override
                    public void run() {
                        result.remove(id);
                    }
                }, 1L, TimeUnit.SECONDS);
            }

            private void notifyObservers(String address) {
                synchronized (observerMap) {
                    // Each receiver is answered once, so the set is taken out of the map.
                    HashSet<ResultReceiver> set = observerMap.remove(id);
                    for (ResultReceiver receiver : set) {
                        sendResult(receiver, address);
                    }
                }
            }
        });

    }

    private void registerObserver(Long id, ResultReceiver receiver){
        synchronized (observerMap) {
            HashSet<ResultReceiver> set = observerMap.get(id);
            if (set == null) {
                set = new HashSet<ResultReceiver>();
                observerMap.put(id, set);
            }
            set.add(receiver);
        }
    }

    private String getAddress(double latitude, double longitude) throws IOException {
        List<Address> addresses = geocoder.getFromLocation(
                latitude,
                longitude,
                1
        );
        String locality;

        // Without a country name the result counts as unknown, even when other parts are present.
        if (addresses == null || addresses.size() == 0) {
            locality = unknownAddress;
        } else {
            Address address = addresses.get(0);
            if (address == null) {
                locality = unknownAddress;
            } else {
                String country = address.getCountryName();
                if (country == null) {
                    locality = unknownAddress;
                } else {
                    // Example: country Spain, admin area Madrid, locality Madrid, thoroughfare
                    // Calle Mayor and feature 5 give "Spain, Madrid" and then, on a new line,
                    // "Madrid Calle Mayor 5"; each missing part is left out with its separator.
                    StringBuilder sb = new StringBuilder(country);
                    String adminArea = address.getAdminArea();
                    if (adminArea != null) {
                        sb.append(", ").append(adminArea);
                    }
                    String city = address.getLocality();
                    if (city != null) {
                        sb.append("\n").append(city);
                    }
                    String thoroughfare = address.getThoroughfare();
                    if (thoroughfare != null) {
                        sb.append(" ").append(thoroughfare);
                    }
                    String feature = address.getFeatureName();
                    if (feature != null) {
                        sb.append(" ").append(feature);
                    }
                    locality = sb.toString();
                }
            }

        }
        return locality;
    }


}
