/*
 * Supplies the pager with one page per FragmentName value, in declaration order. Position 0 is a
 * new LocationFragment titled "Map", and position 1 is a new LocationListFragment titled "List".
 */
package com.meldelia.locationtracker;

import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.view.ViewPager;

import com.meldelia.locationtracker.list.LocationListFragment;
import com.meldelia.locationtracker.map.LocationFragment;

public class MainTabAdapter extends FragmentPagerAdapter {
	public enum FragmentName {
		Map, List
	}

	private final ViewPager pager;

	public MainTabAdapter(FragmentManager fm, ViewPager pager) {
		super(fm);
		this.pager = pager;
	}

	@Override
	public Fragment getItem(int position) {
		Fragment fragment;
		// The position doubles as the enum ordinal, so a position outside 0..1 throws
		// ArrayIndexOutOfBoundsException here, before the switch.
		FragmentName fragmentName = FragmentName.values()[position];
		switch (fragmentName) {
		case Map:
			fragment = new LocationFragment();
			break;
		case List:
			fragment = new LocationListFragment();
			break;
		default:
			throw new NullPointerException();
		}
		return fragment;
	}

	@Override
	public CharSequence getPageTitle(int position) {
		return FragmentName.values()[position].toString();
	}

	@Override
	public int getCount() {
		// The count follows the enum, so adding a value adds a page, and that page also needs a
		// case in getItem.
		return FragmentName.values().length;
	}
}
