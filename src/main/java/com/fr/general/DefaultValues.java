package com.fr.general;

import java.text.DateFormat;
import java.text.SimpleDateFormat;

/**
 * Values used where a template or a setting gives none: the font of texts and the format of a date
 * with its time.
 */
public class DefaultValues {

	/**
	 * Built once for each DefaultValues and handed to every caller; sharing it is harmless because
	 * an FRFont never changes.
	 */
	private FRFont frFont = FRFont.getInstance();

	public DefaultValues() {
	}

	/**
	 * @return the default font
	 */
	public FRFont getFRFont() {
		return frFont;
	}

	/**
	 * A new format each time, since a DateFormat is not safe to share between threads.
	 *
	 * @return the format "yyyy-MM-dd HH:mm:ss"
	 */
	public DateFormat getDateTimeFormat() {
		return new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
	}
}
