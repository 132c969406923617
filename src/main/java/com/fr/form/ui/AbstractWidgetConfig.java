package com.fr.form.ui;

/**
 * Base of the widgets defined in WidgetManager.
 */
public abstract class AbstractWidgetConfig implements WidgetConfig {

	/**
	 * Object.clone is shallow, so subclasses with mutable fields copy those fields in their own
	 * clone.
	 */
	public Object clone() throws CloneNotSupportedException {
		return super.clone();
	}
}
