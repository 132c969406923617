package com.fr.web.attr;

import com.fr.base.BaseXMLUtils;
import com.fr.general.Background;
import com.fr.report.web.Printer;
import com.fr.report.web.WebPage;
import com.fr.report.web.WebView;
import com.fr.report.web.WebWrite;
import com.fr.stable.StringUtils;
import com.fr.stable.xml.XMLPrintWriter;
import com.fr.stable.xml.XMLable;
import com.fr.stable.xml.XMLableReader;

import java.util.ArrayList;
import java.util.List;

/**
 * The web settings of a report book, or of the server when it is the ConfigManager's global
 * attribute: the toolbars of paging, writing and viewing, the browser background, the server
 * printers, the title, and the CSS and JS files the pages import.
 */
public class ReportWebAttr implements XMLable {

	private WebPage webPage;
	private WebWrite webWrite;
	private WebView webView;
	private Background background;
	private Printer printer;
	private String title;
	/**
	 * The lists start empty and never hold blank paths, because the add methods drop them.
	 */
	private List cssImports = new ArrayList();
	private List jsImports = new ArrayList();

	public WebPage getWebPage() {
		return webPage;
	}

	public void setWebPage(WebPage webPage) {
		this.webPage = webPage;
	}

	public WebWrite getWebWrite() {
		return webWrite;
	}

	public void setWebWrite(WebWrite webWrite) {
		this.webWrite = webWrite;
	}

	public WebView getWebView() {
		return webView;
	}

	public void setWebView(WebView webView) {
		this.webView = webView;
	}

	public Background getBackground() {
		return background;
	}

	public void setBackground(Background background) {
		this.background = background;
	}

	public Printer getPrinter() {
		return printer;
	}

	public void setPrinter(Printer printer) {
		this.printer = printer;
	}

	public String getTitle() {
		return title;
	}

	public void setTitle(String title) {
		this.title = title;
	}

	public int getCSSImportCount() {
		return cssImports.size();
	}

	public String getCSSImport(int index) {
		return (String) cssImports.get(index);
	}

	public void addCSSImport(String path) {
		if (StringUtils.isNotBlank(path)) {
			cssImports.add(path);
		}
	}

	public int getJSImportCount() {
		return jsImports.size();
	}

	public String getJSImport(int index) {
		return (String) jsImports.get(index);
	}

	public void addJSImport(String path) {
		if (StringUtils.isNotBlank(path)) {
			jsImports.add(path);
		}
	}

	public void readXML(XMLableReader reader) {
		// Only child nodes are read, one tag for each call.
		if (!reader.isChildNode()) {
			return;
		}
		String tagName = reader.getTagName();
		// A repeated tag replaces the object read before it, while CSSImport and JSImport add to
		// their lists.
		if ("WebPage".equals(tagName)) {
			webPage = new WebPage();
			reader.readXMLObject(webPage);
		} else if ("WebWrite".equals(tagName)) {
			webWrite = new WebWrite();
			reader.readXMLObject(webWrite);
		} else if ("WebView".equals(tagName)) {
			webView = new WebView();
			reader.readXMLObject(webView);
		} else if ("Background".equals(tagName)) {
			// The background is read by BaseXMLUtils, which matches the way writeXML writes it.
			background = BaseXMLUtils.readBackground(reader);
		} else if ("Printer".equals(tagName)) {
			printer = new Printer();
			reader.readXMLObject(printer);
		} else if ("Title".equals(tagName)) {
			title = reader.getElementValue();
		} else if ("CSSImport".equals(tagName)) {
			addCSSImport(reader.getElementValue());
		} else if ("JSImport".equals(tagName)) {
			addJSImport(reader.getElementValue());
		}
	}

	public void writeXML(XMLPrintWriter writer) {
		if (webPage != null) {
			writer.startTAG("WebPage");
			webPage.writeXML(writer);
			writer.end();
		}
		if (webWrite != null) {
			writer.startTAG("WebWrite");
			webWrite.writeXML(writer);
			writer.end();
		}
		if (webView != null) {
			writer.startTAG("WebView");
			webView.writeXML(writer);
			writer.end();
		}
		if (background != null) {
			// No startTAG here: the tag is left to BaseXMLUtils, and readXML expects it named
			// "Background".
			BaseXMLUtils.writeBackground(writer, background);
		}
		if (printer != null) {
			writer.startTAG("Printer");
			printer.writeXML(writer);
			writer.end();
		}
		// A blank title is not written, so it reads back as null.
		if (StringUtils.isNotBlank(title)) {
			writer.startTAG("Title").textNode(title).end();
		}
		for (int i = 0; i < cssImports.size(); i++) {
			writer.startTAG("CSSImport").textNode(getCSSImport(i)).end();
		}
		for (int i = 0; i < jsImports.size(); i++) {
			writer.startTAG("JSImport").textNode(getJSImport(i)).end();
		}
	}

	/**
	 * Each part is cloned and the lists are copied, so changing the clone leaves this attribute as
	 * it was. The strings in the lists are shared, since strings are immutable.
	 */
	public Object clone() throws CloneNotSupportedException {
		ReportWebAttr cloned = (ReportWebAttr) super.clone();
		if (webPage != null) {
			cloned.webPage = (WebPage) webPage.clone();
		}
		if (webWrite != null) {
			cloned.webWrite = (WebWrite) webWrite.clone();
		}
		if (webView != null) {
			cloned.webView = (WebView) webView.clone();
		}
		if (background != null) {
			cloned.background = (Background) background.clone();
		}
		if (printer != null) {
			cloned.printer = (Printer) printer.clone();
		}
		cloned.cssImports = new ArrayList(cssImports);
		cloned.jsImports = new ArrayList(jsImports);
		return cloned;
	}
}
