package com.fr.form.event;

/**
 * Scripts that toolbar widgets run on themselves when the content panel starts and ends loading.
 */
public class ActionUtils {

	private ActionUtils() {
	}

	/**
	 * Paired with getEnableAction: a widget disabled at the start of loading stays disabled unless
	 * the end script runs.
	 */
	public static String getDisableAction() {
		return "this.disable();";
	}

	public static String getEnableAction() {
		return "this.enable();";
	}
}
