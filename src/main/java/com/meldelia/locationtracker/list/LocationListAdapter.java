/*
 * Binds stored location rows to list items and fills in missing addresses. The base adapter binds
 * the address, latitude and longitude columns, while getView formats date and time from the row's
 * time value, starts a lookup for a row with an empty address and plays a fade animation on the
 * row chosen by blink. updateAddress walks the whole cursor, queues every row without an address
 * and hands the queue to loadBackground, which resolves one row per callback and writes each found
 * address back through the content resolver. Both paths add to updatingRowIds, so getView does not
 * start a second lookup for a row that is already queued.
 */
package com.meldelia.locationtracker.list;

import android.content.ContentValues;
import android.content.Context;
import android.content.res.Resources;
import android.database.Cursor;
import android.support.v4.widget.SimpleCursorAdapter;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.view.animation.LinearInterpolator;
import android.widget.TextView;

import com.meldelia.locationtracker.R;
import com.meldelia.locationtracker.address.AddressFinder;
import com.meldelia.locationtracker.address.AddressFinderListener;
import com.meldelia.locationtracker.map.CheckerInformation;
import com.meldelia.locationtracker.storage.LocationProvider;

import java.text.SimpleDateFormat;
import java.util.Collections;
import java.util.Date;
import java.util.HashSet;
import java.util.Set;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.LinkedBlockingQueue;

public class LocationListAdapter extends SimpleCursorAdapter {
    private final SimpleDateFormat dateFormat;
    private final SimpleDateFormat timeFormat;
    private final String loading;
    private final String service_not_available;
    private Context context;
    private AddressFinder addressFinder;
    /**
     * Row id whose next getView plays the blink; -1 means none, and getView resets it after one
     * use.
     */
    private long highLight = -1;
    /**
     * Ids whose lookup has been requested. Nothing in this class removes an id, so getView asks at
     * most once per row for the adapter's lifetime.
     */
    private Set<Long> updatingRowIds = Collections.synchronizedSet(new HashSet<Long>());

    public LocationListAdapter(Context context) {
        // The cursor starts null and arrives later through swapCursor. Date and time have no
        // column here because getView derives both from one time value.
        super(context, R.layout.element_list, null, new String[]{
                "address",
                "lat",
                "lng"
        }, new int[]{R.id.address, R.id.lat, R.id.lng}, FLAG_REGISTER_CONTENT_OBSERVER);

        this.context = context;
        // Both formats use the system locale from Resources.getSystem(), not a locale set for this
        // app's own resources.
        dateFormat = new SimpleDateFormat("yy/MM/dd", Resources.getSystem().getConfiguration().locale);
        timeFormat = new SimpleDateFormat("HH:mm", Resources.getSystem().getConfiguration().locale);
        loading = context.getString(R.string.loading);
        service_not_available = context.getString(R.string.service_not_available);

        addressFinder = new AddressFinder(context);

    }

    public void updateAddress(final Runnable runnable) {
        final Cursor cursor = getCursor();
        final BlockingQueue<CheckerInformation> pending = new LinkedBlockingQueue<>();

        // With no cursor there is nothing to scan, so the callback runs at once.
        if (cursor == null) {
            runnable.run();
        } else {
            if (cursor.moveToFirst()) {
                do {
                    String address = LocationProvider.getAddress(cursor);
                    // An empty string marks a row whose address is not yet known.
                    if (address.equals("")) {
                        updatingRowIds.add(LocationProvider.getID(cursor));
                        CheckerInformation info = new CheckerInformation(cursor);
                        pending.add(info);
                    }
                } while (cursor.moveToNext());
            }

            // This also runs when the queue is empty, and loadBackground then just runs the
            // callback.
            loadBackground(pending, runnable);
        }
    }

    // Resolves the queued addresses one after another, then runs the callback
    private void loadBackground(final BlockingQueue<CheckerInformation> pending, final Runnable runnable) {

        if (pending.size() == 0) {
            if (runnable != null) {
                runnable.run();
            }
        } else {
            final CheckerInformation info = pending.poll();
            addressFinder.find(info.getId(), info.getLatitude(), info.getLongitude(), new AddressFinderListener() {
                @Override
                public void onDone(String address) {
                    // An empty result leaves the row unchanged. The chain continues either way, so
                    // one failed lookup does not stop the rest.
                    if (!address.equals("")) {
                        ContentValues values = new ContentValues();
                        values.put("address", address);
                        context.getContentResolver().update(LocationProvider.CONTENT_URI, values, "_id= " + info.getId(), null);
                    }
                    // Recursing from onDone starts the next lookup only after this one reports, so
                    // at most one request from this queue is pending at a time.
                    loadBackground(pending, runnable);
                }
            });
        }
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        Cursor cursor = getCursor();

        // The shared cursor is moved here before reading time and id; super.getView positions it
        // again for its own binding.
        cursor.moveToPosition(position);
        Date date = new Date(LocationProvider.getTime(cursor));


        View view = super.getView(position, convertView, parent);
        // Clears a blink left on a recycled view so it does not carry over to another row.
        view.clearAnimation();
        TextView dateView = (TextView) view.findViewById(R.id.date);
        dateView.setText(dateFormat.format(date));

        TextView timeView = (TextView) view.findViewById(R.id.time);
        timeView.setText(timeFormat.format(date));


        final long id = LocationProvider.getID(cursor);
        if (highLight == id) {
            // One pass plus five reverse-mode repeats gives six half-second passes, about three
            // seconds of fading out and in, ending fully visible.
            Animation animation = new AlphaAnimation(1, 0); // Change alpha from fully visible - invisible
            animation.setDuration(500); // duration - half a second
            animation.setInterpolator(new LinearInterpolator()); // do not alter animation rate
            animation.setRepeatCount(5); // Repeat animation five times
            animation.setRepeatMode(Animation.REVERSE); // Reverse animation at the end so the item will fade back in
            view.startAnimation(animation);
            // Reset so the row blinks only once, not on every later rebind.
            highLight = -1;
        }

        String address = LocationProvider.getAddress(cursor);

        if (address.equals("")) {

            // Skips rows already requested here or queued by updateAddress.
            if (!updatingRowIds.contains(id)) {

                final CheckerInformation info = new CheckerInformation(cursor);
                updatingRowIds.add(info.getId());
                addressFinder.find(info.getId(), info.getLatitude(), info.getLongitude(), new AddressFinderListener() {
                    @Override
                    public void onDone(String address) {
                        // Only the provider row is updated; this view keeps the text set below.
                        if (!address.equals("")) {
                            ContentValues values = new ContentValues();
                            values.put("address", address);
                            context.getContentResolver().update(LocationProvider.CONTENT_URI, values, "_id= " + info.getId(), null);
                        }
                    }
                });
            }

            TextView addressView = (TextView) view.findViewById(R.id.address);
            // Until the row has an address, the item shows the not-available text instead of what
            // the base adapter bound.
            addressView.setText(service_not_available);
        }

        return view;
    }

    public void remove(int position) {
        // getItem returns the shared cursor moved to the position, and the row is deleted by its
        // _id.
        Cursor cursor = (Cursor) getItem(position);
        context.getContentResolver().delete(LocationProvider.CONTENT_URI, "_id=" + LocationProvider.getID(cursor), null);
    }

    public int blink(long id) {
        Cursor cursor = getCursor();
        // Counts rows from the start, so the returned index matches list positions for this
        // cursor; -1 when the id is absent or there is no cursor.
        int position = 0;
        if (cursor != null && cursor.moveToFirst()) {
            do {
                long cursorId = LocationProvider.getID(cursor);
                if (id == cursorId) {
                    highLight = id;
                    // Triggers a redraw, so getView sees highLight and starts the animation.
                    notifyDataSetChanged();
                    return position;
                }
                position++;
            } while (cursor.moveToNext());
        }
        return -1;
    }
}
