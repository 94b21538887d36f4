package com.meldelia.locationtracker;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;

import android.view.ViewGroup;
import android.widget.TextView;

import com.meldelia.locationtracker.MainTabAdapter.FragmentName;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class MapActivityTest {
    @Test
    public void startShowsMapAndListTabs() throws Exception {
        MapActivity activity = AppHost.launch().get();

        ViewGroup tabs = (ViewGroup) ((ViewGroup) activity.findViewById(R.id.tabs)).getChildAt(0);
        assertEquals(2, tabs.getChildCount());
        assertEquals("Map", ((TextView) tabs.getChildAt(0)).getText().toString());
        assertEquals("List", ((TextView) tabs.getChildAt(1)).getText().toString());
        assertNotNull(activity.getFragment(FragmentName.Map).getView());
        assertNotNull(activity.getFragment(FragmentName.List).getView());
    }
}
