/*
 * A type that can be refreshed through one no-argument refresh call.
 */
package com.fr.report.core.element;

public interface Resettable {
	public void refresh();
}
