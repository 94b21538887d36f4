/*
 * Hosts the main screen: a tab strip over a pager holding the map and list pages, plus a
 * LocationLoader that queries stored locations and pushes each result cursor to registered
 * fragments. onCreate builds the tabs, starts the loader on the last 24 hours, applies preference
 * defaults and starts the tracking service. Fragments reach each other through this activity:
 * viewOnMap and viewOnList find the target page's fragment, tell it which record to show, then
 * switch the pager to that page. The load methods change which rows every listener receives.
 */
package com.meldelia.locationtracker;

import android.content.ContentResolver;
import android.content.Intent;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.view.ViewPager;
import android.util.TypedValue;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;

import com.astuetz.PagerSlidingTabStrip;
import com.meldelia.locationtracker.MainTabAdapter.FragmentName;
import com.meldelia.locationtracker.cursorloader.LoaderListener;
import com.meldelia.locationtracker.cursorloader.LocationLoader;
import com.meldelia.locationtracker.list.LocationListFragment;
import com.meldelia.locationtracker.map.LocationFragment;
import com.meldelia.locationtracker.service.LocationTrackStarter;
import com.meldelia.locationtracker.setting.ServicePref;
import com.meldelia.locationtracker.setting.SettingsActivity;
import com.meldelia.locationtracker.storage.LocationProvider;

public class MapActivity extends FragmentActivity {
	private ViewPager pager;
	private PagerSlidingTabStrip tabs;
	private LocationLoader loader;
	/**
	 * Compile-time switch; when it is true, onCreate wipes the stored locations and inserts sample
	 * points.
	 */
	private static final boolean testing = false;
	private ServicePref prefServicePower;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_map);

		initializeTabs();

		initLocationLoader();

		initPreference();

		initService();

		if (testing)
			insertTestMarker();
	}

	private void initService() {
		Intent intent = new Intent(this, LocationTrackStarter.class);
		// Calling startService on a service that is already running delivers another start request
		// rather than creating a second instance.
		startService(intent);
	}

	private void initLocationLoader() {
		loader = new LocationLoader(this, getSupportLoaderManager());
		// Starts with the last-24-hours query, so the first cursor that listeners see covers that
		// window.
		loader.loadToday();
	}

	@SuppressWarnings("unused")
	private void insertTestMarker() {
		// Deletes every stored location, then inserts twelve points spaced 10 minutes apart
		// (tenMin = 10 × 60 × 1000 = 600000 ms). The oldest is at now − 11 × tenMin and the newest
		// at now.
		loader.clear();

		ContentResolver contentResolver = this.getContentResolver();
		long time = System.currentTimeMillis();

		final long tenMin = 10L * 60 * 1000;

		double lat = 37.507137, lng = 126.943166;
		LocationProvider.insert(contentResolver, "", lat, lng, time - 11 * tenMin);
		lat = 37.505042;
		lng = 126.941592;
		LocationProvider.insert(contentResolver, "", lat, lng, time - 10 * tenMin);
		lat = 37.503866;
		lng = 126.937326;
		LocationProvider.insert(contentResolver, "", lat, lng, time - 9 * tenMin);
		lat = 37.501657;
		lng = 126.933937;
		LocationProvider.insert(contentResolver, "", lat, lng, time - 8 * tenMin);
		lat = 37.499664;
		lng = 126.929488;
		LocationProvider.insert(contentResolver, "", lat, lng, time - 7 * tenMin);
		lat = 37.495187;
		lng = 126.927447;
		LocationProvider.insert(contentResolver, "", lat, lng, time - 6 * tenMin);
		lat = 37.490332;
		lng = 126.927646;
		LocationProvider.insert(contentResolver, "", lat, lng, time - 5 * tenMin);
		lat = 37.486885;
		lng = 126.928959;
		LocationProvider.insert(contentResolver, "", lat, lng, time - 4 * tenMin);
		lat = 37.483033;
		lng = 126.929634;
		LocationProvider.insert(contentResolver, "", lat, lng, time - 3 * tenMin);
		lat = 37.481005;
		lng = 126.927871;
		LocationProvider.insert(contentResolver, "", lat, lng, time - 2 * tenMin);
		lat = 37.478155;
		lng = 126.928283;
		LocationProvider.insert(contentResolver, "", lat, lng, time - 1 * tenMin);
		lat = 37.475688;
		lng = 126.929667;
		LocationProvider.insert(contentResolver, "", lat, lng, time);
	}

	private void initPreference() {
		// With readAgain false, defaults from the preferences XML are written only the first time,
		// which leaves the user's changes alone.
		PreferenceManager.setDefaultValues(this, R.xml.preferences, false);
		prefServicePower = new ServicePref(this.getApplicationContext());
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();

		// Releases the ServicePref opened in initPreference.
		prefServicePower.close();
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		MenuInflater inflater = getMenuInflater();
		inflater.inflate(R.menu.menu_setting, menu);
		return super.onCreateOptionsMenu(menu);
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		boolean ret;
		switch (item.getItemId()) {
		// Only the settings item is handled here; other items fall through to the default
		// handling.
		case R.id.setting:
			startActivity(new Intent(this, SettingsActivity.class));
			ret = true;
			break;
		default:
			ret = super.onOptionsItemSelected(item);
			break;
		}
		return ret;
	}

	private void initializeTabs() {
		pager = (ViewPager) findViewById(R.id.pager);
		pager.setAdapter(new MainTabAdapter(getSupportFragmentManager(), pager));

		// Converts a 4 dp margin to pixels for this screen, e.g. 8 px at density 2.0.
		final int pageMargin = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 4, getResources()
				.getDisplayMetrics());
		pager.setPageMargin(pageMargin);

		tabs = (PagerSlidingTabStrip) findViewById(R.id.tabs);
		// The adapter must be set before this call, since the tab strip reads the page count and
		// titles from it.
		tabs.setViewPager(pager);
	}

	public Fragment findFragmentByPosition(int position) {
		FragmentPagerAdapter fragmentPagerAdapter = (FragmentPagerAdapter) pager.getAdapter();
		// Rebuilds the tag that FragmentPagerAdapter gives its fragments, "android:switcher:<pager
		// id>:<item id>", where the item id defaults to the position. Returns null if the page's
		// fragment has not been created yet.
		return getSupportFragmentManager().findFragmentByTag(
				"android:switcher:" + pager.getId() + ":" + fragmentPagerAdapter.getItemId(position));
	}

	public void viewOnMap(long _id) {
		// The map fragment must already exist, since getFragment returns null for a page that has
		// not been created.
		LocationFragment mapFragment = (LocationFragment) getFragment(FragmentName.Map);
		mapFragment.viewOnMap(_id);

		showFragment(FragmentName.Map);
	}

	public void viewOnList(long _id) {
		LocationListFragment listFragment = (LocationListFragment) getFragment(FragmentName.List);
		listFragment.viewOnList(_id);

		showFragment(FragmentName.List);
	}

	/**
	 * The page position equals the enum ordinal, which matches how MainTabAdapter.getItem maps
	 * positions.
	 */
	public Fragment getFragment(FragmentName fragmentName) {
		return findFragmentByPosition(fragmentName.ordinal());
	}

	private void showFragment(FragmentName fragmentName) {
		pager.setCurrentItem(fragmentName.ordinal());
	}

	public void registerLocationListener(LoaderListener fragment) {
		// The loader immediately sends the listener its last cursor, which is null before the
		// first load finishes.
		loader.registerObserver(fragment);
	}

	public void unregisterLocationListener(LoaderListener fragment) {
		loader.unregisterObserver(fragment);
	}

	public void loadAll() {
		loader.loadAll();
	}

	public void loadToday() {
		loader.loadToday();
	}

	public void loadAround(long _id) {
		// Loads records whose _id lies within 50 of the given id.
		loader.loadAround(_id);
	}
}
