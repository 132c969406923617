package com.fr.report.web;

import com.fr.stable.xml.XMLPrintWriter;
import com.fr.stable.xml.XMLableReader;

/**
 * The settings of a report shown page by page.
 */
public class WebPage extends WebContent {

	private boolean autoScaleWhenEmbeddedInIframe = false;

	/**
	 * Whether the page scales to fit when shown inside an iframe.
	 */
	public boolean isAutoScaleWhenEmbeddedInIframe() {
		return autoScaleWhenEmbeddedInIframe;
	}

	public void setAutoScaleWhenEmbeddedInIframe(boolean autoScale) {
		this.autoScaleWhenEmbeddedInIframe = autoScale;
	}

	public void readXML(XMLableReader reader) {
		super.readXML(reader);
		if (reader.isChildNode() && "WebPageAttr".equals(reader.getTagName())) {
			autoScaleWhenEmbeddedInIframe = reader.getAttrAsBoolean("autoScale", false);
		}
	}

	public void writeXML(XMLPrintWriter writer) {
		super.writeXML(writer);
		if (autoScaleWhenEmbeddedInIframe) {
			writer.startTAG("WebPageAttr").attr("autoScale", true).end();
		}
	}

	public boolean equals(Object obj) {
		return obj instanceof WebPage && super.equals(obj)
				&& autoScaleWhenEmbeddedInIframe == ((WebPage) obj).autoScaleWhenEmbeddedInIframe;
	}
}
