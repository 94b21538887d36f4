/*
 * Looks up an address for a stored location. find starts AddressFinderService with the record id,
 * the coordinates and a ResultReceiver, and the reply is passed to the caller's listener. The
 * receiver is bound to a main-looper Handler, so onDone runs on the UI thread whichever thread
 * called find.
 */
package com.meldelia.locationtracker.address;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.ResultReceiver;

import com.meldelia.locationtracker.service.AddressFinderService;

public class AddressFinder {
	private Context context;

	class AddressResultRecevier extends ResultReceiver {
		private AddressFinderListener listener;

		public AddressResultRecevier(Handler handler, AddressFinderListener listener) {
			super(handler);
			this.listener = listener;
		}

		@Override
		protected void onReceiveResult(int resultCode, Bundle resultData) {
			// RESULT_SUCCESS carries the address under "address". Any other code gives the listener
			// an empty string.
			if (resultCode != AddressFinderService.RESULT_SUCCESS) {
				listener.onDone("");
			} else {
				// Bundle.getString returns null when there is no "address" entry, so the listener
				// can receive null here.
				String address = resultData.getString("address");
				listener.onDone(address);
			}
			super.onReceiveResult(resultCode, resultData);
		}
	}

	public AddressFinder(Context context) {
		this.context = context;
	}

	public void find(long _id, double lat, double lng, AddressFinderListener addressFinderCallback) {
		// A fresh receiver for each call keeps each reply tied to its own listener.
		final AddressResultRecevier resultReceiver = new AddressResultRecevier(new Handler(Looper.getMainLooper()),
				addressFinderCallback);

		Intent intent = new Intent(context, AddressFinderService.class);
		intent.putExtra("_id", _id);
		intent.putExtra("lat", lat);
		intent.putExtra("lng", lng);
		intent.putExtra("receiver", resultReceiver);

		context.startService(intent);
	}
}
