/*
 * Reacts to changes in the default shared preferences by starting, stopping or restarting the
 * LocationTrackStarter service, with a short toast for each action. The constructor reads the
 * three preference keys from string resources and registers the object as a listener, so callbacks
 * begin at construction and go on until close() unregisters it.
 */
package com.meldelia.locationtracker.setting;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;
import android.widget.Toast;

import com.meldelia.locationtracker.R;
import com.meldelia.locationtracker.service.LocationTrackStarter;

import java.io.Closeable;

/**
 * Control the background service launch on the action stored in the preferences.
 * Call the close() function when service is not needed to destroy the object
 */
public class ServicePref implements SharedPreferences.OnSharedPreferenceChangeListener, Closeable {

    public final String POWER;
    private final SharedPreferences sharedPref;
    private Context context;
    private final String INTERVAL;
    private final String POWERSAVING;

    ///constructor
    public ServicePref(Context context) {
        this.context = context;
        POWER = context.getString(R.string.pref_service_power);
        INTERVAL = context.getString(R.string.pref_service_interval);
        POWERSAVING = context.getString(R.string.pref_service_save_power);

        sharedPref = PreferenceManager.getDefaultSharedPreferences(context);

        //register listener to react on settings changes!
        sharedPref.registerOnSharedPreferenceChangeListener(this);
    }

    @Override
    public void close() {
        // Until this runs, each later change to the power, interval or power-saving key keeps
        // starting or stopping the service.
        sharedPref.unregisterOnSharedPreferenceChangeListener(this);
    }

    public boolean getPower() {
        // A missing key reads as false, so the service counts as off until the switch is first
        // stored.
        return sharedPref.getBoolean(POWER, false);
    }

    @Override
    public void onSharedPreferenceChanged(SharedPreferences sharedPreferences, String key) {
        //power switch
        if (key.equals(POWER)) {
            // The value is read back through the stored sharedPref rather than the callback
            // argument.
            boolean start = getPower();

            // The true branch starts and the false branch stops, each followed by its own toast.
            if (start) {
                context.startService(new Intent(context, LocationTrackStarter.class));
                Toast.makeText(context, R.string.service_start, Toast.LENGTH_SHORT).show();
            }
            else {
                context.stopService(new Intent(context, LocationTrackStarter.class));
                Toast.makeText(context, R.string.service_stop, Toast.LENGTH_SHORT).show();
            }
        }// other settings changes
        else if (key.equals(INTERVAL)
                || key.equals(POWERSAVING)) {
            //restart the service to set update intervals
            context.stopService(new Intent(context, LocationTrackStarter.class));
            // Stopping first and then starting makes the service start again and pick up the new
            // interval or power-saving value. The power switch is not checked here, so a change to
            // either key starts the service whatever that switch holds.
            context.startService(new Intent(context, LocationTrackStarter.class));
            Toast.makeText(context, R.string.service_restart, Toast.LENGTH_SHORT).show();
        }
    }
}
