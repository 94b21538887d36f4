/*
 * Loader ids; the ordinal of LOCATION is the id that AbstractLoader restarts.
 */
package com.meldelia.locationtracker.cursorloader;

public enum LoaderConst {
	LOCATION
}
