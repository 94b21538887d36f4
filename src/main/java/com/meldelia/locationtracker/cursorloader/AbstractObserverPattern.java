/*
 * Keeps a set of observers and, on notifyEvent, hands the event to each of them through the
 * subclass's onEvent.
 */
package com.meldelia.locationtracker.cursorloader;

import java.util.HashSet;

public abstract class AbstractObserverPattern<EventType, Observer> {
	/**
	 * Because this is a HashSet, registering an observer twice has no extra effect and
	 * notification order is unspecified. Changing the set from inside onEvent throws
	 * ConcurrentModificationException.
	 */
	private final HashSet<Observer> set = new HashSet<Observer>();

	public void notifyEvent(EventType event) {
		for (Observer observer : set)
			onEvent(observer, event);
	}

	public void registerObserver(Observer observer) {
		set.add(observer);
	}

	public void unregisterObserver(Observer observer) {
		set.remove(observer);
	}

	protected abstract void onEvent(Observer observer, EventType event);
}
