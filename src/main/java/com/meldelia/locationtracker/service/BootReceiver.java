/*
 * Starts LocationTrackStarter for any broadcast it receives, without checking the action; the
 * service itself decides whether tracking is switched on.
 */
package com.meldelia.locationtracker.service;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

/**
 * Starts {@link com.meldelia.locationtracker.service.LocationTrackStarter} when the broadcast is received.
 */
public class BootReceiver extends BroadcastReceiver {
    @Override
    public void onReceive(Context context, Intent intent) {
        context.startService(new Intent(context, LocationTrackStarter.class));
    }
}
