/*
 * Base class for one page region cut from a larger report. It keeps the region's offsets, page
 * numbering, grid position and output resolution. Subclasses paint the region, write it as HTML
 * and report its size. writeXML records only the offsets, and clone gives the copy its own offset
 * objects.
 */
package com.fr.page;

import com.fr.stable.FCloneable;
import com.fr.stable.html.Tag;
import com.fr.stable.unit.UNIT;
import com.fr.stable.web.Repository;
import com.fr.stable.xml.XMLPrintWriter;
import com.fr.stable.xml.XMLWriter;
import com.fr.web.core.HTMLConverter;

import java.awt.Graphics2D;
import java.awt.geom.Rectangle2D;

public abstract class ClippedPage implements XMLWriter, FCloneable {
	public static final String XML_TAG = "ClippedPage";

	/**
	 * These defaults are overwritten by the constructor.
	 */
	protected UNIT offsetX = UNIT.ZERO;
	protected UNIT offsetY = UNIT.ZERO;

	/**
	 * All three page numbers stay 0 until their setters are called.
	 */
	protected int totalPageNumber;
	protected int currentPageNumber;
	protected int firstPageNumber;

	protected int x, y;

	/**
	 * Used by subclasses to convert UNIT sizes to pixels. It starts at 72 until deriveResolution
	 * sets another value.
	 */
	protected int resolution = 72;

	public ClippedPage(UNIT offsetX, UNIT offsetY, int x, int y) {
		this.offsetX = offsetX;
		this.offsetY = offsetY;
		this.x = x;
		this.y = y;
	}

	public UNIT getOffsetX() {
		return this.offsetX;
	}

	public UNIT getOffsetY() {
		return this.offsetY;
	}

	public int getTotalPageNumber() {
		return totalPageNumber;
	}

	public void setTotalPageNumber(int totalPageNumber) {
		this.totalPageNumber = totalPageNumber;
	}

	public int getFirstPageNumber() {
		return firstPageNumber;
	}

	public void setFirstPageNumber(int firstPageNumber) {
		this.firstPageNumber = firstPageNumber;
	}

	public int getCurrentPageNumber() {
		return currentPageNumber;
	}

	public void setCurrentPageNumber(int currentPageNumber) {
		this.currentPageNumber = currentPageNumber;
	}

	abstract public void paintPage(PagePainter pc, Graphics2D g2d, int resolution);

	abstract public void writeHTML(HTMLConverter wc, Tag tag, Rectangle2D rect_O, Repository repo);

	abstract public UNIT getActualWidth();

	abstract public UNIT getActualHeight();

	abstract public int getContentWidth();

	abstract public int getContentHeight();

	/**
	 * Writes only the offsets, in FU, as the x and y attributes of a ClippedAttr element.
	 */
	public void writeXML(XMLPrintWriter wc) {
		wc.startTAG("ClippedAttr")
				.attr("x", offsetX.toFU())
				.attr("y", offsetY.toFU())
				.end();
	}

	public Object clone() throws CloneNotSupportedException {
		ClippedPage cp = (ClippedPage) super.clone();
		// Cloning the offsets stops a change to one page's UNIT values from reaching the other
		// page.
		cp.offsetX = (UNIT) this.offsetX.clone();
		cp.offsetY = (UNIT) this.offsetY.clone();
		return cp;
	}

	public void deriveResolution(int resolution) {
		this.resolution = resolution;
	}

	/**
	 * A new array of {x, y} on each call, so changing it does not alter the page.
	 */
	public int[] getXY() {
		return new int[]{x, y};
	}
}
