package com.fr.base;

import java.awt.GraphicsEnvironment;
import java.awt.Toolkit;

/**
 * The screen's resolution in dots per inch; 96 where there is no screen (a server).
 */
public class ScreenResolution {
	public static final int DEFAULT_RESOLUTION = 96;

	private static int resolution = -1;

	private ScreenResolution() {
	}

	public static int getScreenResolution() {
		// -1 means not yet known; the value is found on the first call and then kept.
		if (resolution < 0) {
			int res = DEFAULT_RESOLUTION;
			if (!GraphicsEnvironment.isHeadless()) {
				try {
					res = Toolkit.getDefaultToolkit().getScreenResolution();
				} catch (Throwable e) {
					res = DEFAULT_RESOLUTION;
				}
			}
			resolution = res;
		}
		return resolution;
	}
}
