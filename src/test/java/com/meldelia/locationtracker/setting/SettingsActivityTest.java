/*
 * Exercises SettingsActivity: clicking a preference starts, stops or restarts LocationTrackStarter
 * and shows a matching toast, Up finishes the screen, and the donate entry opens DonateActivity.
 * clickPreference taps a list row by position, so positions 0 to 3 tie the tests to the order of
 * the preferences. assertService pops the next stopped and started service intents and checks them
 * together with the latest toast.
 */
package com.meldelia.locationtracker.setting;

import static com.meldelia.locationtracker.AppHost.app;
import static com.meldelia.locationtracker.AppHost.launch;
import static com.meldelia.locationtracker.AppHost.settle;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.preference.PreferenceActivity;

import com.meldelia.donate.DonateActivity;
import com.meldelia.locationtracker.R;
import com.meldelia.locationtracker.service.LocationTrackStarter;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.fakes.RoboMenuItem;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class SettingsActivityTest {
    private static void clickPreference(PreferenceActivity activity, int position) {
        shadowOf(activity.getListView()).performItemClick(position);
        settle();
    }

    private static void assertService(int toast, boolean stopped, boolean started) {
        assertEquals(app().getString(toast), ShadowToast.getTextOfLatestToast());
        // Each call pops both queues, so a later check sees only what happened after this one.
        Intent stop = shadowOf(app()).getNextStoppedService();
        Intent start = shadowOf(app()).getNextStartedService();
        String tracker = LocationTrackStarter.class.getName();
        assertEquals(stopped, stop != null && stop.getComponent().getClassName().equals(tracker));
        assertEquals(started, start != null && start.getComponent().getClassName().equals(tracker));
    }

    @Test
    public void settingChangesStartStopOrRestartTracking() {
        ActivityController<?> map = launch();
        // Drops the services started while launching the map, so the first assertService sees only
        // what the settings changes started.
        shadowOf(app()).clearStartedServices();
        shadowOf(map.get()).clickMenuItem(R.id.setting);
        Intent intent = shadowOf(map.get()).getNextStartedActivity();
        assertEquals(SettingsActivity.class.getName(), intent.getComponent().getClassName());
        PreferenceActivity settings = Robolectric.buildActivity(SettingsActivity.class, intent).setup().get();

        // The first click turns tracking on, which should only start the tracker; the second turns
        // it off, which should only stop it.
        clickPreference(settings, 0);
        assertService(R.string.service_start, false, true);
        clickPreference(settings, 0);
        assertService(R.string.service_stop, true, false);

        clickPreference(settings, 1);
        // The preference opens a list dialog; choosing its second item should restart the tracker.
        shadowOf(ShadowAlertDialog.getLatestAlertDialog().getListView()).performItemClick(1);
        settle();
        assertService(R.string.service_restart, true, true);

        clickPreference(settings, 2);
        assertService(R.string.service_restart, true, true);

        // Once the map activity is destroyed, the same click is expected to show no toast and
        // start no service.
        map.pause().stop().destroy();
        // Cleared so that a toast left over from before cannot pass for a new one.
        ShadowToast.reset();
        clickPreference(settings, 2);
        assertNull(ShadowToast.getLatestToast());
        assertNull(shadowOf(app()).getNextStartedService());
    }

    @Test
    public void upLeavesSettings() {
        PreferenceActivity settings = Robolectric.buildActivity(SettingsActivity.class).setup().get();
        assertTrue(settings.onOptionsItemSelected(new RoboMenuItem(android.R.id.home)));
        assertTrue(settings.isFinishing());
    }

    @Test
    public void donateEntryOpensDonateScreen() {
        PreferenceActivity settings = Robolectric.buildActivity(SettingsActivity.class).setup().get();

        clickPreference(settings, 3);

        Intent intent = shadowOf(settings).getNextStartedActivity();
        assertEquals(DonateActivity.class.getName(), intent.getComponent().getClassName());
        PreferenceActivity donate = Robolectric.buildActivity(DonateActivity.class, intent).setup().get();
        assertEquals(app().getString(R.string.donate), donate.getPreferenceScreen().getPreference(0).getTitle());
    }
}
