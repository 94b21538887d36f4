/*
 * Callback for an address lookup; it receives an empty string on failure.
 */
package com.meldelia.locationtracker.address;

public interface AddressFinderListener {
	void onDone(String address);
}
