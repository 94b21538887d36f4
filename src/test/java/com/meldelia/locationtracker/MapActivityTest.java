/*
 * Launches the app the way the device's launcher would and checks the first screen. It expects a
 * Map tab and a List tab whose fragments have views, the default tracking interval written into
 * shared preferences, and the tracking starter service started.
 */
package com.meldelia.locationtracker;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.robolectric.Shadows.shadowOf;

import android.preference.PreferenceManager;
import android.view.ViewGroup;
import android.widget.TextView;

import com.meldelia.locationtracker.MainTabAdapter.FragmentName;
import com.meldelia.locationtracker.service.LocationTrackStarter;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class MapActivityTest {
    @Test
    public void startShowsMapAndListTabs() {
        MapActivity activity = AppHost.launch().get();

        // The tab strip's first child holds the tab views, in adapter order.
        ViewGroup tabs = (ViewGroup) ((ViewGroup) activity.findViewById(R.id.tabs)).getChildAt(0);
        assertEquals("Map", ((TextView) tabs.getChildAt(0)).getText().toString());
        assertEquals("List", ((TextView) tabs.getChildAt(1)).getText().toString());
        assertNotNull(activity.getFragment(FragmentName.Map).getView());
        assertNotNull(activity.getFragment(FragmentName.List).getView());
        // The default of 600000 must actually be stored. The lookup's own fallback is null, so a
        // missing entry fails the check.
        assertEquals("600000", PreferenceManager.getDefaultSharedPreferences(activity)
                .getString(activity.getString(R.string.pref_service_interval), null));
        // getNextStartedService returns the earliest service started so far, so the starter must
        // be the first service the launch started.
        assertEquals(LocationTrackStarter.class.getName(),
                shadowOf(activity).getNextStartedService().getComponent().getClassName());
    }
}
