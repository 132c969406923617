package com.fr.page;

import com.fr.stable.unit.UNIT;

/**
 * A clipped piece of a report's element case, placed on a page.
 */
public abstract class ClippedReportPage extends ClippedPage {

	/**
	 * All four values pass unchanged to ClippedPage; this class adds no state of its own.
	 */
	public ClippedReportPage(UNIT offsetX, UNIT offsetY, int x, int y) {
		super(offsetX, offsetY, x, y);
	}
}
