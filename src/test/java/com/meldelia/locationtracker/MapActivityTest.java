package com.meldelia.locationtracker;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.view.ViewGroup;
import android.widget.TextView;

import com.meldelia.locationtracker.MainTabAdapter.FragmentName;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class MapActivityTest {
    /**
     * Starts the manifest's launcher activity, as the device's launcher does.
     */
    static MapActivity launch() throws ClassNotFoundException {
        Context context = RuntimeEnvironment.getApplication();
        Intent intent = context.getPackageManager().getLaunchIntentForPackage(context.getPackageName());
        Class<? extends Activity> launcher =
                Class.forName(intent.getComponent().getClassName()).asSubclass(Activity.class);
        return (MapActivity) Robolectric.buildActivity(launcher, intent).setup().get();
    }

    @Test
    public void startShowsMapAndListTabs() throws Exception {
        MapActivity activity = launch();

        ViewGroup tabs = (ViewGroup) ((ViewGroup) activity.findViewById(R.id.tabs)).getChildAt(0);
        assertEquals(2, tabs.getChildCount());
        assertEquals("Map", ((TextView) tabs.getChildAt(0)).getText().toString());
        assertEquals("List", ((TextView) tabs.getChildAt(1)).getText().toString());
        assertNotNull(activity.getFragment(FragmentName.Map).getView());
        assertNotNull(activity.getFragment(FragmentName.List).getView());
    }
}
