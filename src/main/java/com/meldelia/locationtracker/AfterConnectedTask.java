/*
 * Defers work until a GoogleApiClient connection is up. Runnables added before onConnected wait in
 * a FIFO queue, and onConnected drains them and runs them in order. Runnables added while
 * connected run at once on the caller's thread. After onDisconnect, add drops everything until the
 * next onConnected.
 */
package com.meldelia.locationtracker;

import android.os.Bundle;

import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.api.GoogleApiClient;

import java.util.concurrent.BlockingQueue;
import java.util.concurrent.LinkedBlockingQueue;

public class AfterConnectedTask implements GoogleApiClient.ConnectionCallbacks,
		GoogleApiClient.OnConnectionFailedListener {
	private BlockingQueue<Runnable> queue = new LinkedBlockingQueue<Runnable>();

	boolean connected = false;
	boolean disconnected = false;

	/**
	 * Runnables run while this object's lock is held, so a long one blocks other add and
	 * connection callbacks until it returns.
	 */
	public synchronized void add(Runnable runnable) {
		if (disconnected)
			return;

		if (connected == false) {
			queue.add(runnable);
		} else {
			runnable.run();
		}
	}

	@Override
	public synchronized void onConnected(Bundle connectionHint) {
		// Clearing disconnected lets a reconnect after onDisconnect accept work again.
		disconnected = false;
		connected = true;
		while (true) {
			Runnable runnable = queue.poll();
			if (runnable == null)
				break;

			runnable.run();
		}
	}

	@Override
	public void onConnectionSuspended(int cause) {
		System.err.println("onConnectionSuspended!!");
	}

	@Override
	public void onConnectionFailed(ConnectionResult connectionResult) {
		System.err.println("onConnectionFailed!!");
	}

	public synchronized void onDisconnect() {
		connected = false;
		disconnected = true;
		queue.clear();
	}
}
