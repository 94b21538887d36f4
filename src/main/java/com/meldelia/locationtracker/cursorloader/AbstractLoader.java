/*
 * Runs one restartable CursorLoader query over the location provider and broadcasts each resulting
 * cursor to registered LoaderListeners. It caches the latest cursor, so a newly registered
 * listener gets it at once. Subclasses choose the rows by calling setSelection with an SQL
 * where-clause.
 */
package com.meldelia.locationtracker.cursorloader;

import android.content.Context;
import android.database.Cursor;
import android.os.Bundle;
import android.support.v4.app.LoaderManager;
import android.support.v4.content.CursorLoader;
import android.support.v4.content.Loader;

import com.meldelia.locationtracker.storage.LocationProvider;

public class AbstractLoader extends AbstractObserverPattern<Cursor, LoaderListener> {
	private Cursor lastCursor;
	private final LoaderManager loaderManager;
	private final Context context;

	protected AbstractLoader(Context context, LoaderManager loaderManager) {
		super();

		this.loaderManager = loaderManager;
		this.context = context;
	}

	protected void setSelection(final String selection) {
		// Restarting under the same id replaces the previous query for that id. A null selection
		// loads all rows.
		loaderManager.restartLoader(LoaderConst.LOCATION.ordinal(), null, new LoaderManager.LoaderCallbacks<Cursor>() {
			@Override
			public Loader<Cursor> onCreateLoader(int id, Bundle args) {
				return new CursorLoader(context, LocationProvider.CONTENT_URI, null, selection, null, null);
			}

			@Override
			public void onLoadFinished(Loader<Cursor> cursorLoader, Cursor cursor) {
				// CursorLoader closes this cursor when a newer one arrives or on reset, so
				// listeners must not close it themselves.
				lastCursor = cursor;
				notifyEvent(cursor);
			}

			@Override
			public void onLoaderReset(Loader<Cursor> cursorLoader) {
				lastCursor = null;
				// Listeners get null here and must drop any reference to the old cursor.
				notifyEvent(null);
			}
		});
	}

	public void clear() {
		// Deletes every row, because the where-clause and its arguments are both null.
		context.getContentResolver().delete(LocationProvider.CONTENT_URI, null, null);
	}

	@Override
	protected void onEvent(LoaderListener listener, Cursor event) {
		listener.onCursorChanged(event);
	}

	@Override
	public void registerObserver(LoaderListener observer) {
		super.registerObserver(observer);
		// The replay lets a listener that registers after a load still show data. Before any load,
		// or after a reset, it gets null.
		observer.onCursorChanged(lastCursor);
	}

	@Override
	public void unregisterObserver(LoaderListener observer) {
		super.unregisterObserver(observer);
	}

}
