package com.fr.stable;

import java.util.ArrayList;
import java.util.List;

/**
 * The names of the parameters that are not copied from a request or a session into the
 * parameters of a report (nor passed on by its hyperlinks). The modules put them as they start.
 */
public class BaseSessionFilterParameterManager {

	/**
	 * Shared by all threads; every read and write holds its lock. A list keeps the order, though
	 * each contains check is linear.
	 */
	private static final List FILTER_PARAMETERS = new ArrayList();

	private BaseSessionFilterParameterManager() {
	}

	/**
	 * Adds the names not held yet; null names are skipped.
	 */
	public static void putFilterParameters(String[] names) {
		if (names == null) {
			return;
		}
		// The check and the add share one lock, so two threads putting one name at once add it
		// once.
		synchronized (FILTER_PARAMETERS) {
			for (int i = 0; i < names.length; i++) {
				if (names[i] != null && !FILTER_PARAMETERS.contains(names[i])) {
					FILTER_PARAMETERS.add(names[i]);
				}
			}
		}
	}

	/**
	 * The names put so far, in the order they were first put; never null.
	 */
	public static String[] getFilterParameters() {
		synchronized (FILTER_PARAMETERS) {
			// The copy is made under the lock and later puts do not change it.
			return (String[]) FILTER_PARAMETERS.toArray(new String[FILTER_PARAMETERS.size()]);
		}
	}
}
