/*
 * Shows the tracked locations as a list and links it to the map in MapActivity. While started, the
 * fragment is registered with the activity, which delivers cursors to onCursorChanged. Each cursor
 * is swapped into the adapter and then passed to task, the AfterCursorChangedTask to which this
 * fragment adds callbacks that need fresh data. Those callbacks restart address lookup and, for
 * viewOnList, scroll to and blink a row once the activity has loaded the records around it.
 * Buttons choose all records or today's or refresh addresses; tapping a row shows it on the map,
 * and a context menu deletes it.
 */
package com.meldelia.locationtracker.list;

import android.database.Cursor;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.view.ContextMenu;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.AdapterView;
import android.widget.ListView;

import com.meldelia.locationtracker.AfterCursorChangedTask;
import com.meldelia.locationtracker.MapActivity;
import com.meldelia.locationtracker.R;
import com.meldelia.locationtracker.cursorloader.LoaderListener;
import com.meldelia.locationtracker.storage.LocationProvider;

public class LocationListFragment extends Fragment implements LoaderListener, View.OnClickListener, AdapterView.OnItemClickListener {

    private ListView listView;
    private LocationListAdapter adapter;
    private MapActivity activity;
    private View refreshBn;
    /**
     * Holds callbacks added by onStart and viewOnList; each cursor is handed to them through
     * execute after it is swapped in.
     */
    private AfterCursorChangedTask task = new AfterCursorChangedTask();


    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_list, container, false);
        listView = (ListView) view.findViewById(R.id.listView);
        // Needed so that onCreateContextMenu is called for long presses on rows.
        registerForContextMenu(listView);
        adapter = new LocationListAdapter(getActivity());

        listView.setAdapter(adapter);
        listView.setOnItemClickListener(this);


        view.findViewById(R.id.today).setOnClickListener(this);
        view.findViewById(R.id.all).setOnClickListener(this);

        refreshBn = view.findViewById(R.id.refresh);
        refreshBn.setOnClickListener(this);

        return view;
    }

    @Override
    public void onActivityCreated(@Nullable Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // Cast once here because onStart, onStop and the click handlers use it; onActivityCreated
        // comes before onStart.
        activity = (MapActivity) getActivity();
    }

    @Override
    public void onStart() {
        super.onStart();

        // Refreshes addresses once data arrives after the fragment starts.
        task.add(new LoaderListener() {
            @Override
            public void onCursorChanged(Cursor cursor) {
                startAddressRefresh();
            }
        });

        // Paired with the unregister in onStop, so cursors are only delivered while the fragment
        // is started.
        activity.registerLocationListener(this);
    }

    @Override
    public void onStop() {
        activity.unregisterLocationListener(this);
        super.onStop();
    }

    @Override
    public void onCursorChanged(Cursor cursor) {
        // Swapped before execute so that callbacks such as blink read the new cursor through the
        // adapter.
        adapter.swapCursor(cursor);
        task.execute(cursor);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.all:
                activity.loadAll();
                break;
            case R.id.today:
                activity.loadToday();
                break;
            case R.id.refresh:
                startAddressRefresh();
                break;
            default:
                break;
        }
    }

    private void startAddressRefresh() {
        // The refresh button spins until updateAddress finishes its queue and runs the callback
        // that clears the animation.
        final Animation animationRotate = AnimationUtils.loadAnimation(getActivity(), R.anim.rotate_around_center_point);
        refreshBn.startAnimation(animationRotate);
        adapter.updateAddress(new Runnable() {
            @Override
            public void run() {
                refreshBn.clearAnimation();
            }
        });
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        // Uses the row's _id from the cursor rather than the id argument.
        Cursor cursor = (Cursor) adapter.getItem(position);
        long _id = LocationProvider.getID(cursor);

        ((MapActivity) getActivity()).viewOnMap(_id);
    }

    @Override
    public void onCreateContextMenu(ContextMenu menu, View v, ContextMenu.ContextMenuInfo menuInfo) {
        super.onCreateContextMenu(menu, v, menuInfo);

        // The delete menu is offered only for the list.
        if (v.getId() == R.id.listView) {
            getActivity().getMenuInflater().inflate(R.menu.menu_list, menu);
        }
    }


    @Override
    public boolean onContextItemSelected(MenuItem item) {
        // The position from AdapterContextMenuInfo is the row index passed to adapter.remove.
        AdapterView.AdapterContextMenuInfo info = (AdapterView.AdapterContextMenuInfo) item.getMenuInfo();

        switch (item.getItemId()) {
            case R.id.delete:
                adapter.remove(info.position);
                return true;
            default:
                return super.onContextItemSelected(item);
        }
    }

    public void viewOnList(final long id) {
        // The blink is queued before loading, so it runs with the cursor that loadAround delivers.
        task.add(new LoaderListener() {
            @Override
            public void onCursorChanged(Cursor cursor) {
                blink(id);
            }
        });

        activity.loadAround(id);
    }

    private void blink(long id) {
        int pos = adapter.blink(id);
        // Scrolls only when the row is in the current cursor.
        if (pos != -1) {
            listView.smoothScrollToPosition(pos);
        }

    }
}
