/*
 * Drives the Map tab of a launched MapActivity and checks markers and their joining line for today
 * or all rows. It checks where the camera goes at start and after the Today, All, Here and
 * Save-here buttons, plus the info window's address lookup, its failure and its deleted-row case.
 * It also checks the hand-off from an info window to a blinking row in the List tab. Rows,
 * locations and geocoder answers come from AppHost, and UnreachableGeocoder replaces the device
 * geocoder in the one test where lookups must fail.
 */
package com.meldelia.locationtracker.map;

import static com.meldelia.locationtracker.AppHost.address;
import static com.meldelia.locationtracker.AppHost.app;
import static com.meldelia.locationtracker.AppHost.fix;
import static com.meldelia.locationtracker.AppHost.insert;
import static com.meldelia.locationtracker.AppHost.launch;
import static com.meldelia.locationtracker.AppHost.locationManager;
import static com.meldelia.locationtracker.AppHost.map;
import static com.meldelia.locationtracker.AppHost.row;
import static com.meldelia.locationtracker.AppHost.runAddressLookups;
import static com.meldelia.locationtracker.AppHost.setNetworkLocation;
import static com.meldelia.locationtracker.AppHost.settle;
import static com.meldelia.locationtracker.AppHost.simulateFix;
import static com.meldelia.locationtracker.AppHost.text;
import static com.meldelia.locationtracker.AppHost.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.database.Cursor;
import android.location.Address;
import android.location.Geocoder;
import android.location.LocationManager;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.view.animation.AlphaAnimation;
import android.widget.ListView;

import com.google.android.gms.maps.CameraUpdateFactory;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.Marker;
import com.meldelia.locationtracker.MainTabAdapter.FragmentName;
import com.meldelia.locationtracker.MapActivity;
import com.meldelia.locationtracker.R;
import com.meldelia.locationtracker.storage.LocationProvider;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowAlertDialog;

import java.io.IOException;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class LocationFragmentTest {
    /**
     * Settles after the click so the reload and any camera move finish before the caller asserts.
     */
    private static void click(MapActivity activity, int id) {
        activity.getFragment(FragmentName.Map).getView().findViewById(id).performClick();
        settle();
    }

    /**
     * Positions must match to within 1e-9 degrees and zoom to within 1e-6.
     */
    private static void assertCamera(GoogleMap map, double lat, double lng, float zoom) {
        assertEquals(lat, map.getCameraPosition().target.latitude, 1e-9);
        assertEquals(lng, map.getCameraPosition().target.longitude, 1e-9);
        assertEquals(zoom, map.getCameraPosition().zoom, 1e-6);
    }

    @Test
    public void markersOfTodayJoinedByLineAndAllFitsCamera() {
        long now = System.currentTimeMillis();
        // The oldest of today's rows, which becomes the first marker.
        long first = insert(10, 20, now - 2000);
        insert(12, 24, now - 1000);
        insert(30, 40, now - 2 * 24 * 60 * 60 * 1000L);
        MapActivity activity = launch().get();
        GoogleMap map = map(activity);

        // The two-day-old row is left out by the default today selection; the two remaining
        // markers are joined by a line of two points.
        assertEquals(2, map.getMarkers().size());
        assertEquals(String.valueOf(first), map.getMarkers().get(0).getTitle());
        assertEquals(2, map.getPolylines().get(0).getPoints().size());

        click(activity, R.id.all);
        assertEquals(3, map.getPolylines().get(0).getPoints().size());
        // All fits the camera to every row. The centre lands midway between the extremes: latitude
        // (10+30)/2 = 20 and longitude (20+40)/2 = 30.
        assertEquals(20, map.getCameraPosition().target.latitude, 1e-9);
        assertEquals(30, map.getCameraPosition().target.longitude, 1e-9);

        click(activity, R.id.today);
        assertEquals(2, map.getMarkers().size());
        // Today fits its two rows again and centres at latitude (10+12)/2 = 11.
        assertEquals(11, map.getCameraPosition().target.latitude, 1e-9);
    }

    @Test
    public void cameraStaysOnTodayWithoutMarkersAndIsRestoredOnNextStart() {
        ActivityController<MapActivity> controller = launch();
        // With no rows today, Today must leave this camera where it is.
        map(controller.get()).moveCamera(CameraUpdateFactory.newLatLngZoom(new LatLng(48.1374, 11.5755), 12));
        click(controller.get(), R.id.today);
        assertCamera(map(controller.get()), 48.1374, 11.5755, 12);
        // Tearing the activity down and launching again must bring back the same camera.
        controller.pause().stop().destroy();

        assertCamera(map(launch().get()), 48.1374, 11.5755, 12);
    }

    @Test
    public void withNothingSavedCameraGoesToFallbackAndToKnownFix() {
        setNetworkLocation(true);
        // With no saved camera, the last known network location becomes the start position at zoom
        // 15.
        shadowOf(locationManager()).setLastKnownLocation(LocationManager.NETWORK_PROVIDER, fix(41.9, 12.5));
        assertCamera(map(launch().get()), 41.9, 12.5, 15);

        shadowOf(locationManager()).setLastKnownLocation(LocationManager.NETWORK_PROVIDER, null);
        // Clears the saved camera, kept in the preferences file named MapActivity.
        app().getSharedPreferences("MapActivity", 0).edit().clear().commit();
        // With neither a saved camera nor a known location, the camera goes to a fixed fallback at
        // zoom 1.
        assertCamera(map(launch().get()), 34.0778, 44.8791, 1);
    }

    @Test
    public void hereAsksForLocationSettingsOrMovesCameraToNextFix() {
        // With GPS off and network location not yet turned on, Here opens an alert dialog.
        shadowOf(locationManager()).setProviderEnabled(LocationManager.GPS_PROVIDER, false);
        MapActivity activity = launch().get();
        GoogleMap map = map(activity);
        click(activity, R.id.here);
        assertTrue(ShadowAlertDialog.getLatestAlertDialog().isShowing());

        setNetworkLocation(true);
        click(activity, R.id.here);
        // Once network location is on, Here waits for the next location and moves the camera there
        // at zoom 15.
        simulateFix(50, 8);
        assertCamera(map, 50, 8, 15);
    }

    @Test
    public void saveHereOrLongPressStoresPointAndOpensItsInfoWindow() {
        // Sixty rows with times just before now, oldest first, so all count as today and fill
        // markers 0 to 59.
        for (int i = 60; i > 0; i--) {
            insert(i, i, System.currentTimeMillis() - i);
        }
        MapActivity activity = launch().get();
        GoogleMap map = map(activity);
        map.moveCamera(CameraUpdateFactory.newLatLngZoom(new LatLng(45.5, 9.2), 10));

        // Save here stores the camera target as a new row and adds it as marker 60, the 61st.
        click(activity, R.id.saveHere);
        Marker saved = map.getMarkers().get(60);
        Cursor cursor = row(Long.parseLong(saved.getTitle()));
        assertEquals(45.5, LocationProvider.getLatitude(cursor), 1e-9);
        assertEquals(9.2, LocationProvider.getLongitude(cursor), 1e-9);
        // The new row's address starts empty, so it will be looked up later.
        assertEquals("", LocationProvider.getAddress(cursor));
        assertTrue(saved.isInfoWindowShown());

        // The info-window click switches tabs first; the long press afterwards must still store
        // its point and open that marker's info window.
        map.getMarkers().get(0).showInfoWindow();
        map.clickInfoWindow();
        settle();
        map.longClick(new LatLng(-33.9, 151.2));
        settle();
        assertEquals(-33.9, map.getInfoWindowMarker().getPosition().latitude, 1e-9);
    }

    @Test
    public void infoWindowLooksUpEmptyAddressAndShowsItOnceStored() {
        long id = insert(48.8566, 2.3522, System.currentTimeMillis());
        GoogleMap map = map(launch().get());
        map.getMarkers().get(0).showInfoWindow();
        View window = map.getInfoWindow();
        // Coordinates show four decimals, formatted the same way as this expected string.
        assertEquals(String.format("%.4f, %.4f", 48.8566, 2.3522), text(window, R.id.latlng));
        assertFalse(text(window, R.id.date).isEmpty());
        assertFalse(text(window, R.id.time).isEmpty());
        // Until the lookup result is stored, the address shows the loading text.
        assertEquals(app().getString(R.string.loading), text(window, R.id.address));

        runAddressLookups(List.of(address("France", "Île-de-France", "Paris")));

        // The info window is rebuilt as a new view once the address is stored, so waiting for a
        // different view waits for that refresh.
        waitFor(() -> map.getInfoWindow() != window);
        assertEquals("France, Île-de-France\nParis", text(map.getInfoWindow(), R.id.address));
        // The looked-up address is also written back to the row.
        assertEquals("France, Île-de-France\nParis", LocationProvider.getAddress(row(id)));
    }

    /** The device's geocoder when its service cannot be reached. */
    @Implements(Geocoder.class)
    public static class UnreachableGeocoder {
        @Implementation
        protected List<Address> getFromLocation(double latitude, double longitude, int max) throws IOException {
            // This IOException must reach the info window as the service_not_available text.
            throw new IOException("service not available");
        }
    }

    @Test
    @Config(shadows = UnreachableGeocoder.class)
    public void failedLookupShowsServiceNotAvailable() {
        insert(48.8566, 2.3522, System.currentTimeMillis());
        GoogleMap map = map(launch().get());
        map.getMarkers().get(0).showInfoWindow();
        View window = map.getInfoWindow();

        // null keeps this shadow geocoder in place instead of stubbing an answer.
        runAddressLookups(null);

        waitFor(() -> map.getInfoWindow() != window);
        assertEquals(app().getString(R.string.service_not_available), text(map.getInfoWindow(), R.id.address));
    }

    @Test
    public void infoWindowOfDeletedRowRemovesMarker() {
        long id = insert(1, 2, System.currentTimeMillis());
        GoogleMap map = map(launch().get());
        Marker marker = map.getMarkers().get(0);

        // The row is deleted straight through the resolver, so its marker is stale when its info
        // window is opened.
        app().getContentResolver().delete(LocationProvider.CONTENT_URI, "_id=" + id, null);
        marker.showInfoWindow();

        // Opening the stale marker's info window removes the marker and shows no window.
        assertFalse(map.getMarkers().contains(marker));
        assertNull(map.getInfoWindow());
    }

    @Test
    public void infoWindowClickOpensListOnBlinkingRowAndTapPansCamera() {
        insert(1, 1, System.currentTimeMillis() - 1000);
        long id = insert(2, 2, System.currentTimeMillis());
        MapActivity activity = launch().get();
        GoogleMap map = map(activity);
        map.getMarkers().get(1).showInfoWindow();

        // Clicking the info window switches to the List tab, the second page.
        map.clickInfoWindow();
        settle();
        assertEquals(1, ((ViewPager) activity.findViewById(R.id.pager)).getCurrentItem());
        ListView list = (ListView) activity.findViewById(R.id.listView);
        // The clicked marker's row sits at position 1 and blinks with an alpha animation.
        assertEquals(id, list.getItemIdAtPosition(1));
        assertTrue(shadowOf(list.getChildAt(1)).getAnimations().get(0) instanceof AlphaAnimation);

        map.moveCamera(CameraUpdateFactory.newLatLngZoom(new LatLng(0, 0), 9));
        // A plain tap pans to the tapped point but keeps the current zoom of 9.
        map.click(new LatLng(3, 4));
        assertCamera(map, 3, 4, 9);
    }
}
