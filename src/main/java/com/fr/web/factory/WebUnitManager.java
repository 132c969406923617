package com.fr.web.factory;

import java.util.ArrayList;
import java.util.List;

/**
 * The JavaScript files of the unit-test page, as the modules register them, in order.
 */
public class WebUnitManager {

	/**
	 * Created with the class, so every module registers into this one list.
	 */
	private static WebUnitManager instance = new WebUnitManager();

	private List files = new ArrayList();

	private WebUnitManager() {
	}

	public static WebUnitManager getInstance() {
		return instance;
	}

	/**
	 * Adds the files not yet registered, keeping the order.
	 */
	public synchronized void registerFiles4WebUnitTest(String[] paths) {
		// A null array or a null path is skipped. A repeated path keeps its first place.
		for (int i = 0; paths != null && i < paths.length; i++) {
			if (paths[i] != null && !files.contains(paths[i])) {
				files.add(paths[i]);
			}
		}
	}

	public synchronized String[] getFiles4WebUnitTest() {
		// Returns a copy, so callers can't change the list and don't see later registrations.
		return (String[]) files.toArray(new String[files.size()]);
	}
}
