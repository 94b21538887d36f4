/*
 * Keeps one timestamp in milliseconds in the default shared preferences, stored as a decimal
 * string and parsed back as a long.
 */
package com.meldelia.locationtracker.storage;

import android.content.Context;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;

import com.meldelia.locationtracker.R;

/**
 * Stores the last tracked time
 */
public class LastTrackedTime {

    private final SharedPreferences sharedPref;
    private final String lastTrakedTime;

    public LastTrackedTime(Context context) {
        sharedPref = PreferenceManager.getDefaultSharedPreferences(context);
        lastTrakedTime = context.getString(R.string.last_tracked_time);
    }

    public void setTime(long timeInMillisec) {
        SharedPreferences.Editor editor = sharedPref.edit();
        editor.putString(lastTrakedTime, String.valueOf(timeInMillisec));

        editor.apply();
    }

    public long getTime() {
        // A missing key yields "0", so getTime returns 0 before setTime has ever been called.
        return Long.parseLong(sharedPref.getString(lastTrakedTime, "0"));
    }
}
