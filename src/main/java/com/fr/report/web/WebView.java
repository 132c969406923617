package com.fr.report.web;

/**
 * The settings of a report shown for analysis.
 */
public class WebView extends WebContent {

	/**
	 * This class adds no fields. The type check keeps it from equalling a WebPage or WebWrite that
	 * has the same toolbars.
	 */
	public boolean equals(Object obj) {
		return obj instanceof WebView && super.equals(obj);
	}
}
