package com.fr.form.base;

import com.fr.stable.core.PropertyChangeListener;

/**
 * An object whose changes can be watched: listeners are added and told of each change.
 */
public interface OB {

	/**
	 * Tells every added listener that a property has changed.
	 */
	public void firePropertyChange();

	/**
	 * Adds a listener; one already added is not added twice.
	 */
	public void addPropertyListener(PropertyChangeListener listener);
}
