/*
 * Drives the List tab of a launched MapActivity through its views and checks what it shows and
 * starts. It covers today's rows by default and every row after All, and a row click that switches
 * to the Map tab and opens that point's marker. It also covers address lookups for rows with an
 * empty stored address, the Refresh button that runs them one at a time while its icon animates,
 * and deletion from the long-press menu. Each test controls the geocoder's answers through
 * AppHost.runAddressLookups.
 */
package com.meldelia.locationtracker.list;

import static com.meldelia.locationtracker.AppHost.address;
import static com.meldelia.locationtracker.AppHost.app;
import static com.meldelia.locationtracker.AppHost.insert;
import static com.meldelia.locationtracker.AppHost.launch;
import static com.meldelia.locationtracker.AppHost.map;
import static com.meldelia.locationtracker.AppHost.row;
import static com.meldelia.locationtracker.AppHost.runAddressLookups;
import static com.meldelia.locationtracker.AppHost.settle;
import static com.meldelia.locationtracker.AppHost.text;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.Intent;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.widget.ListView;

import com.google.android.gms.maps.GoogleMap;
import com.meldelia.locationtracker.MainTabAdapter.FragmentName;
import com.meldelia.locationtracker.MapActivity;
import com.meldelia.locationtracker.R;
import com.meldelia.locationtracker.storage.LocationProvider;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class LocationListFragmentTest {
    private static View page(MapActivity activity) {
        return activity.getFragment(FragmentName.List).getView();
    }

    private static ListView list(MapActivity activity) {
        return (ListView) page(activity).findViewById(R.id.listView);
    }

    /**
     * Settles after the click so the reload finishes and the list is refreshed before the caller
     * asserts.
     */
    private static void click(MapActivity activity, int id) {
        page(activity).findViewById(id).performClick();
        settle();
    }

    /**
     * Collects the row ids of the AddressFinderService requests started and not yet cleared, in
     * start order; -1 marks an intent without an _id extra.
     */
    private static List<Long> lookupIds() {
        List<Long> ids = new ArrayList<>();
        for (Intent intent : shadowOf(app()).getAllStartedServices()) {
            if (intent.getComponent().getClassName().endsWith(".AddressFinderService")) {
                ids.add(intent.getLongExtra("_id", -1));
            }
        }
        return ids;
    }

    @Test
    public void rowsShowPointsOfTodayAndAllShowsEveryRow() {
        long now = System.currentTimeMillis();
        // Two days old, so the default today selection leaves this row out.
        insert(30, 40, now - 2 * 24 * 60 * 60 * 1000L);
        // Stored with a non-empty address, which the row shows as is.
        LocationProvider.insert(app().getContentResolver(), "Somewhere", 48.5, 9.25, now);
        MapActivity activity = launch().get();
        ListView list = list(activity);

        assertEquals(1, list.getCount());
        View row = list.getChildAt(0);
        assertEquals("Somewhere", text(row, R.id.address));
        assertEquals("48.5", text(row, R.id.lat));
        assertEquals("9.25", text(row, R.id.lng));
        // The row must show its time as yy/MM/dd and HH:mm, matching these patterns in the test's
        // default time zone.
        assertEquals(new SimpleDateFormat("yy/MM/dd").format(new Date(now)), text(row, R.id.date));
        assertEquals(new SimpleDateFormat("HH:mm").format(new Date(now)), text(row, R.id.time));

        // All brings back the old row, making 2; Today drops it again.
        click(activity, R.id.all);
        assertEquals(2, list.getCount());
        click(activity, R.id.today);
        assertEquals(1, list.getCount());
    }

    @Test
    public void rowClickShowsItsMarkerOnMapWithInfoWindow() {
        insert(1, 2, System.currentTimeMillis() - 1000);
        long id = insert(3, 4, System.currentTimeMillis());
        MapActivity activity = launch().get();
        ViewPager pager = (ViewPager) activity.findViewById(R.id.pager);
        // Opens the List tab first, so the check below proves the row click switches back to the
        // Map tab.
        pager.setCurrentItem(1);
        settle();

        // Position 1 holds the later row, the one with this id, as the camera check below
        // confirms.
        shadowOf(list(activity)).performItemClick(1);
        settle();

        assertEquals(0, pager.getCurrentItem());
        GoogleMap map = map(activity);
        assertEquals(3, map.getCameraPosition().target.latitude, 1e-9);
        // The camera centres on the row's point at zoom 15, and the open info window belongs to
        // the marker whose title is the row id.
        assertEquals(15, map.getCameraPosition().zoom, 1e-6);
        assertEquals(String.valueOf(id), map.getInfoWindowMarker().getTitle());
    }

    @Test
    public void rowWithEmptyAddressStartsOneLookupAndShowsNotAvailableUntilStored() {
        MapActivity activity = launch().get();
        // Inserted after launch, so the running loader picks the row up and the list starts a
        // lookup for its empty address while showing the service_not_available text.
        long first = insert(1, 2, System.currentTimeMillis());
        settle();
        assertEquals(app().getString(R.string.service_not_available), text(list(activity).getChildAt(0), R.id.address));
        assertEquals(List.of(first), lookupIds());

        // A second empty-address row adds exactly one request, so the first row is not looked up
        // again when the cursor changes.
        insert(3, 4, System.currentTimeMillis());
        settle();
        assertEquals(2, lookupIds().size());

        // One geocoder answer serves both requests. The address reads as country and admin area, a
        // newline, then locality.
        runAddressLookups(List.of(address("Italy", "Lazio", "Rome")));
        assertEquals("Italy, Lazio\nRome", text(list(activity).getChildAt(0), R.id.address));
        assertEquals("Italy, Lazio\nRome", text(list(activity).getChildAt(1), R.id.address));
    }

    @Test
    public void refreshLooksUpEmptyAddressesOneAfterAnotherWhileSpinning() {
        MapActivity activity = launch().get();
        long first = insert(1, 2, System.currentTimeMillis() - 1000);
        long second = insert(3, 4, System.currentTimeMillis());
        settle();
        // Drops the lookups the inserts started, so only those started by Refresh are counted
        // below.
        shadowOf(app()).clearStartedServices();
        View refresh = page(activity).findViewById(R.id.refresh);

        // Refresh starts a lookup for the first empty row only and starts its button animation.
        click(activity, R.id.refresh);
        assertNotNull(refresh.getAnimation());
        assertEquals(List.of(first), lookupIds());

        // Once the first result is stored, Refresh moves on to the second row while still
        // spinning.
        runAddressLookups(List.of(address("Italy", null, null)));
        assertEquals(List.of(second), lookupIds());
        assertNotNull(refresh.getAnimation());

        runAddressLookups(List.of(address("Spain", null, null)));
        assertTrue(lookupIds().isEmpty());
        // With no empty address left, no lookup starts and the animation is cleared.
        assertNull(refresh.getAnimation());
        // An answer with only a country stores that country alone.
        assertEquals("Italy", LocationProvider.getAddress(row(first)));
        assertEquals("Spain", LocationProvider.getAddress(row(second)));
    }

    @Test
    public void deleteFromContextMenuRemovesRowFromProviderListAndMap() {
        long kept = insert(1, 2, System.currentTimeMillis() - 1000);
        long deleted = insert(3, 4, System.currentTimeMillis());
        MapActivity activity = launch().get();
        ListView list = list(activity);

        // A long press on the second row opens a menu whose first item is Delete.
        assertTrue(list.getChildAt(1).performLongClick());
        AlertDialog menu = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals(app().getString(R.string.delete), menu.getListView().getAdapter().getItem(0).toString());
        shadowOf(menu.getListView()).performItemClick(0);
        settle();

        // The deleted row is gone from the list, the map and the provider, while the kept row and
        // its marker stay.
        assertEquals(1, list.getCount());
        assertEquals(kept, list.getItemIdAtPosition(0));
        assertEquals(1, map(activity).getMarkers().size());
        assertEquals(0, row(deleted).getCount());
    }
}
