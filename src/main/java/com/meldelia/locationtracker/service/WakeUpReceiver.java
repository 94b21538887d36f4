/*
 * Receives location broadcasts, copies the location under the same key into an intent for
 * LocationWriterService, and starts that service while holding a wake lock the service releases
 * when done.
 */
package com.meldelia.locationtracker.service;

import android.content.Context;
import android.content.Intent;
import android.os.Parcelable;
import android.support.v4.content.WakefulBroadcastReceiver;

public class WakeUpReceiver extends WakefulBroadcastReceiver {

    @Override
    public void onReceive(Context context, Intent intent) {
        Intent newIntent = new Intent(context, LocationWriterService.class);
        newIntent.putExtra("com.google.android.location.LOCATION", (Parcelable)intent.getParcelableExtra("com.google.android.location.LOCATION"));
        startWakefulService (context, newIntent);
    }

}
