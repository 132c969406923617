package com.fr.stable.core;

/**
 * Told when a property of what it listens to has changed.
 */
public interface PropertyChangeListener {

	/**
	 * No event is passed, so the listener reads the new state itself.
	 */
	public void propertyChange();
}
