package com.fr.report.web;

import com.fr.stable.xml.XMLPrintWriter;
import com.fr.stable.xml.XMLableReader;

/**
 * The settings of a report shown page by page.
 */
public class WebPage extends WebContent {

	/**
	 * All four flags default to false, and readXML falls back to false, so writeXML can skip the
	 * tag when every flag is false.
	 */
	private boolean autoScaleWhenEmbeddedInIframe = false;
	private boolean tdHeavy = false;
	private boolean viewAtCenter = false;
	private boolean paintModel = false;

	/**
	 * Whether the page scales to fit when shown inside an iframe.
	 */
	public boolean isAutoScaleWhenEmbeddedInIframe() {
		return autoScaleWhenEmbeddedInIframe;
	}

	public void setAutoScaleWhenEmbeddedInIframe(boolean autoScale) {
		this.autoScaleWhenEmbeddedInIframe = autoScale;
	}

	/**
	 * Whether each cell is written as a whole table cell of its own (heavy TD) in the page.
	 */
	public boolean isTDHeavy() {
		return tdHeavy;
	}

	/**
	 * Whether the page is shown in the middle of the browser.
	 */
	public boolean isViewAtCenter() {
		return viewAtCenter;
	}

	/**
	 * Whether the page is painted as its paper page rather than written as a table.
	 */
	public boolean isPaintModel() {
		return paintModel;
	}

	public void readXML(XMLableReader reader) {
		super.readXML(reader);
		// Absent attributes read as false. Without this tag the flags keep their current values.
		if (reader.isChildNode() && "WebPageAttr".equals(reader.getTagName())) {
			autoScaleWhenEmbeddedInIframe = reader.getAttrAsBoolean("autoScale", false);
			tdHeavy = reader.getAttrAsBoolean("tdHeavy", false);
			viewAtCenter = reader.getAttrAsBoolean("center", false);
			paintModel = reader.getAttrAsBoolean("paint", false);
		}
	}

	public void writeXML(XMLPrintWriter writer) {
		super.writeXML(writer);
		// Once any flag is set, all four are written together in one tag.
		if (autoScaleWhenEmbeddedInIframe || tdHeavy || viewAtCenter || paintModel) {
			writer.startTAG("WebPageAttr").attr("autoScale", autoScaleWhenEmbeddedInIframe).attr("tdHeavy", tdHeavy)
					.attr("center", viewAtCenter).attr("paint", paintModel).end();
		}
	}

	/**
	 * The instanceof check keeps a WebPage from equalling a WebView or WebWrite that has the same
	 * toolbars.
	 */
	public boolean equals(Object obj) {
		return obj instanceof WebPage && super.equals(obj)
				&& autoScaleWhenEmbeddedInIframe == ((WebPage) obj).autoScaleWhenEmbeddedInIframe
				&& tdHeavy == ((WebPage) obj).tdHeavy && viewAtCenter == ((WebPage) obj).viewAtCenter
				&& paintModel == ((WebPage) obj).paintModel;
	}
}
