package com.fr.stable;

import java.util.EventListener;

/**
 * Told each time the current environment changes, to drop what was read from the old one.
 */
public interface EnvChangedListener extends EventListener {

	/**
	 * Called with no argument, so the listener reads the new environment itself.
	 */
	public void envChanged();
}
