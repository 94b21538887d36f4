/*
 * Keeps one map marker per id and refreshes them in batches: startTransition marks every current
 * marker for deletion, each add during the transition creates or moves a marker and unmarks it,
 * and endTransition removes the markers still marked. After each batch a single polyline joins the
 * remaining markers in the order they were first added, and it is dropped when fewer than two
 * remain. Calls must go start, add, end, since add throws outside a transition.
 */
package com.meldelia.locationtracker.map;

import android.graphics.Color;

import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.model.BitmapDescriptorFactory;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.LatLngBounds;
import com.google.android.gms.maps.model.Marker;
import com.google.android.gms.maps.model.MarkerOptions;
import com.google.android.gms.maps.model.Polyline;
import com.google.android.gms.maps.model.PolylineOptions;

import java.util.ArrayList;
import java.util.Collection;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.Set;

public class MarkerManager {
    /**
     * Insertion-ordered, so the polyline follows the order in which ids first appeared, not the
     * order of later updates.
     */
    private final Map<Long, Marker> markers = new LinkedHashMap<>();
    /**
     * Markers marked during a transition; whatever is still here at endTransition is taken off the
     * map.
     */
    private final Map<Long, Marker> deleteMarker = new LinkedHashMap<>();
    private final GoogleMap map;
    private boolean transientState;
    private Polyline polyLine;

    public MarkerManager(GoogleMap map) {
        this.map = map;
    }

    public Marker add(CheckerInformation info) {
        if (!transientState) {
            throw new IllegalStateException("You can add marker in transientState only ( call startTransition() )");
        }
        Marker marker = markers.get(info.id);
        if (marker == null) {
            LatLng position = new LatLng(info.latitude, info.longitude);
            marker = map.addMarker(new MarkerOptions().
                    position(position).
                    icon(BitmapDescriptorFactory.defaultMarker(BitmapDescriptorFactory.HUE_AZURE)).
                    title(String.valueOf(info.id)));
            markers.put(info.id, marker);
        }
        // An existing marker is moved only when its coordinates differ, so unchanged positions
        // cause no map update.
        LatLng pos = marker.getPosition();
        if (pos.latitude != info.getLatitude() || pos.longitude != info.getLongitude()) {
            marker.setPosition(new LatLng(info.getLatitude(), info.getLongitude()));
        }
        // Unmarking the id is what keeps this marker alive through endTransition.
        deleteMarker.remove(info.getId());
        return marker;
    }

    public synchronized LatLngBounds getLatLngBounds() {
        // The bounds builder needs at least one point, so an empty set yields null for callers to
        // handle.
        if (markers.size() == 0) {
            return null;
        }
        LatLngBounds.Builder builder = new LatLngBounds.Builder();
        for (Marker m :markers.values()){
            builder.include(m.getPosition());
        }
        return builder.build();
    }

    public synchronized Marker getMarker(long id) {
        return markers.get(id);
    }

    public void startTransition() {
        // Example: with markers 1, 2 and 3, adding 1 and 3 before endTransition leaves 2 marked,
        // so marker 2 is removed and the line runs from 1 to 3.
        deleteMarker.putAll(markers);
        transientState = true;
    }

    public void endTransition() {
        transientState = false;
        Set<Map.Entry<Long,Marker>> entry = deleteMarker.entrySet();
        for (Map.Entry<Long,Marker> longMarkerEntry : entry){
            markers.remove(longMarkerEntry.getKey());
            longMarkerEntry.getValue().remove();
        }

        Collection<Marker> markerCollection = markers.values();
        // The existing polyline gets its points replaced rather than a new line being added for
        // each batch.
        if (markerCollection.size() >= 2){
            ArrayList<LatLng> arrayList  = new ArrayList<LatLng>(markerCollection.size());
            for (Marker marker : markerCollection){
                arrayList.add(marker.getPosition());
            }

            if (polyLine != null){
                polyLine.setPoints(arrayList);
            } else {
                polyLine = map.addPolyline(new PolylineOptions().
                        width(2).color(Color.parseColor("#336699")).
                        addAll(arrayList));
            }
        } else {
            if (polyLine != null){
                polyLine.remove();
                polyLine = null;
            }
        }
        // Cleared so the next startTransition starts from the current markers only.
        deleteMarker.clear();
    }
}
