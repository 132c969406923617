/*
 * Represents one page of a result report as a list of clipped pages placed at offsets, together
 * with its page numbers, paper size, margins and the header and footer chosen for it. Paper and
 * margin queries go through report settings that are looked up from the source report on first use
 * and then kept. Page numbers set here are pushed into every clipped page already in the list, so
 * clipped pages need to be added before numbering. The page can be painted to an image or a
 * printer through PagePainter, written to XML, and read back as an XMLReportPage whose settings,
 * header and footer come from the XML instead of a source report.
 */
package com.fr.page;

import com.fr.base.FRContext;
import com.fr.base.GraphHelper;
import com.fr.base.Margin;
import com.fr.main.headerfooter.ReportHF;
import com.fr.page.stable.PaperSetting;
import com.fr.page.stable.PaperSettingGetter;
import com.fr.page.stable.ReportPageAttr;
import com.fr.report.ResultReport;
import com.fr.report.core.ReportUtils;
import com.fr.report.stable.PageAttributeGetter;
import com.fr.report.stable.ReportSettings;
import com.fr.stable.FCloneable;
import com.fr.stable.html.Tag;
import com.fr.stable.html.TextHtml;
import com.fr.stable.unit.UNIT;
import com.fr.stable.xml.XMLPrintWriter;
import com.fr.stable.xml.XMLReadable;
import com.fr.stable.xml.XMLableReader;
import javax.xml.stream.XMLStreamException;
import com.fr.xml.SynchronizedStyleList;

import java.awt.Graphics;
import java.awt.Graphics2D;
import java.awt.Image;
import java.awt.image.BufferedImage;
import java.awt.print.PageFormat;
import java.awt.print.Printable;
import java.awt.print.PrinterException;
import java.io.OutputStream;
import java.io.PrintWriter;
import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

public class ReportPage implements PageAttributeGetter, Printable, Serializable, FCloneable, PaperSettingGetter {
	private static final long serialVersionUID = 4854581643677224811L;

	public static final String XML_TAG = "REPORTPAGE";

	protected ResultReport source_report;

	protected ReportSettings reportSettings;

	protected int currentPageNumber;

	protected int totalPageNumber;

	/**
	 * A value of -1 (NOT_INITIALED) means unset; writeScriptForWebPage then falls back to
	 * currentPageNumber, and the same holds for bsTotalPageNumber below.
	 */
	protected int bsCurrentPageNumber = -1;

	protected int bsTotalPageNumber = -1;

	protected int x;

	protected int y;

	/**
	 * Changed only on the copies made by deriveResolution.
	 */
	protected int resolution = 72;

	/**
	 * Holds ClippedPage objects, which every reader of the list casts to.
	 */
	protected List clippedPageList = new ArrayList(1);

	private static final int NOT_INITIALED = -1;
	public ReportPage() {
		
	}

	/**
	 * Passing settings here means getReportSettings never has to look them up from the report.
	 */
	public ReportPage(ResultReport _report, int _totalPageNumber, int _x, int _y,
			ReportSettings reportSettings) {
		this(_report, _totalPageNumber, _x, _y);
		this.reportSettings = reportSettings;
	}
	
	public ReportPage(ResultReport _report, int _totalPageNumber, int _x, int _y) {
		this.source_report = _report;
		this.totalPageNumber = _totalPageNumber;
		this.x = _x;
		this.y = _y;
	}

	public ClippedPage[] getPages() {
		return (ClippedPage[]) clippedPageList
				.toArray(new ClippedPage[clippedPageList.size()]);
	}

	/**
	 * Each call moves the page's x and y to the added clipped page, so they end up holding the
	 * coordinates of the last one added.
	 */
	public void addClippedPage(ClippedPage page) {
		this.x = page.x;
		this.y = page.y;
		this.clippedPageList.add(page);
	}

	public int[] getXY() {
		return new int[] { this.x, this.y };
	}

	public ReportPageAttr getReportPageAttr() {
		return this.source_report.getReportPageAttr();

	}

	public PaperSetting getPaperSetting() {
		return this.getReportSettings().getPaperSetting();
	}

	public UNIT getPaperWidth() {
		return ReportUtils
				.getPaperWidth(this.getReportSettings().getPaperSetting());
	}

	/**
	 * Paper width in whole pixels at 96 dpi, the same resolution used for painting and for the
	 * content sizes below.
	 */
	public int getWebPageWidth() {
		return this.getPaperWidth().toPixI(96);
	}

	public UNIT getPaperHeight() {
		return ReportUtils
				.getPaperHeight(this.getReportSettings().getPaperSetting());
	}

	public int getWebPageHeight() {
		return this.getPaperHeight().toPixI(96);
	}

	private Margin getMargin() {
		ReportSettings rs = this.getReportSettings();
		if (rs.getPaperSetting() != null) {
			return rs.getPaperSetting().getMargin();
		}
		// A report without a paper setting gets a default Margin, so the four margin getters still
		// return values.
		return new Margin();
	}

	public UNIT getMarginTop() {
		return this.getMargin().getTop();
	}

	public UNIT getMarginLeft() {
		return this.getMargin().getLeft();
	}

	public UNIT getMarginBottom() {
		return this.getMargin().getBottom();
	}
	
	public UNIT getMarginRight() {
		return this.getMargin().getRight();
	}

	/**
	 * Settings are resolved from the source report once and cached in the field for every later
	 * paper, margin and first-page query.
	 */
	public ReportSettings getReportSettings() {
		if (this.reportSettings == null) {
			this.reportSettings = ReportUtils.getReportSettings(this.source_report);
		}

		return this.reportSettings;
	}

	/**
	 * Tries the most specific header first and returns the first non-null one: first page, then
	 * last page, then odd or even, and finally the every-page header. For example, page 5 of 5
	 * with no last-page header but an odd-page header gets the odd one, and page 1 of 1 checks
	 * first, last and odd in that order.
	 */
	public ReportHF getHeader() {
		ReportHF hf = null;

		// 1: first page, 2: last page, 3: odd page, 4: even page, 0: every page
		if (currentPageNumber == 1) {
			hf = getHeader(1);
		}
		if (hf != null) {
			return hf;
		}
		if (currentPageNumber == this.getTotalPages()) {
			hf = getHeader(2);
		}
		if (hf != null) {
			return hf;
		}
		if (currentPageNumber % 2 != 0) {
			hf = getHeader(3);
		}
		if (hf != null) {
			return hf;
		}
		if (currentPageNumber % 2 == 0) {
			hf = getHeader(4);
		}
		if (hf != null) {
			return hf;
		}

		return getHeader(0);
	}

	/**
	 * Uses the same order as getHeader, applied to footers.
	 */
	public ReportHF getFooter() {
		ReportHF hf = null;

		if (currentPageNumber == 1) {
			hf = getFooter(1);
		}
		if (hf != null) {
			return hf;
		}
		if (currentPageNumber == this.getTotalPages()) {
			hf = getFooter(2);
		}
		if (hf != null) {
			return hf;
		}
		if (currentPageNumber % 2 != 0) {
			hf = getFooter(3);
		}
		if (hf != null) {
			return hf;
		}
		if (currentPageNumber % 2 == 0) {
			hf = getFooter(4);
		}
		if (hf != null) {
			return hf;
		}

		return getFooter(0);
	}

	private ReportHF getFooter(int type) {
		return source_report.getFooter(type);
	}

	private ReportHF getHeader(int type) {
		return source_report.getHeader(type);
	}

	/**
	 * Gives the rightmost extent in 96-dpi pixels, which is the largest offsetX plus content width
	 * over all clipped pages, or 0 when there are none. Pages of width 500 at offset 0 and width
	 * 300 at offset 400 give 700.
	 */
	public int getContentWidth() {
		int width = 0;

		ClippedPage clippedPage = null;
		for (int i = 0; i < clippedPageList.size(); i++) {
			clippedPage = (ClippedPage) clippedPageList.get(i);
			int offsetX = clippedPage.getOffsetX().toPixI(96);

			width = Math.max(width, clippedPage.getContentWidth() + offsetX);
		}

		return width;
	}

	/**
	 * Works like getContentWidth, but vertically with offsetY and content height.
	 */
	public int getContentHeight() {
		int height = 0;

		ClippedPage clippedPage = null;
		for (int i = 0; i < clippedPageList.size(); i++) {
			clippedPage = (ClippedPage) clippedPageList.get(i);
			int offsetY = clippedPage.getOffsetY().toPixI(96);

			height = Math.max(height, clippedPage.getContentHeight() + offsetY);
		}

		return height;
	}

	/**
	 * Copies the number, plus the settings' first page number, into each clipped page already in
	 * the list; clipped pages added later keep their own values.
	 */
	public void setCurrentPageNumber(int currentPageNumber) {
		int pageCount = clippedPageList.size();
		for (int pageI = 0; pageI < pageCount; pageI++) {
			ClippedPage pageit = (ClippedPage) (clippedPageList.get(pageI));
			pageit.setCurrentPageNumber(currentPageNumber);
			pageit.setFirstPageNumber(getReportSettings().getFirstPageNumber());
		}

		this.currentPageNumber = currentPageNumber;
	}

	public int getCurrentPageNumber() {
		return this.currentPageNumber;
	}

	public int getTotalPages() {
		return this.totalPageNumber;
	}

	public int getFirstPage(){
		return this.getReportSettings().getFirstPageNumber();
	}

	/**
	 * Like setCurrentPageNumber, the total reaches only the clipped pages present at the time of
	 * the call.
	 */
	public void setTotalPages(int pages) {
		int pageCount = clippedPageList.size();
		for (int pageI = 0; pageI < pageCount; pageI++) {
			ClippedPage pageit = (ClippedPage) (clippedPageList.get(pageI));
			pageit.setTotalPageNumber(pages);
			pageit.setFirstPageNumber(getReportSettings().getFirstPageNumber());
		}

		this.totalPageNumber = pages;
	}

	public void setBsCurrentPageNumber(int bsCurrentPageNumber) {
		
		this.bsCurrentPageNumber = bsCurrentPageNumber;
	}

	public void setBsTotalPageNumber(int bsTotalPageNumber) {
		
		this.bsTotalPageNumber = bsTotalPageNumber;
	}

	/**
	 * Uses the bs numbers when they were set (not -1), otherwise the page's own numbers, and emits
	 * them inside a script element.
	 */
	public void writeScriptForWebPage(PrintWriter writer) {
		int curent = this.bsCurrentPageNumber == NOT_INITIALED ? this.currentPageNumber : this.bsCurrentPageNumber;
		int total = this.bsTotalPageNumber == NOT_INITIALED ? this.totalPageNumber : this.bsTotalPageNumber;
		new Tag("script").sub(new TextHtml(pageNumberBuffer(curent, total).toString())).writeHtml(writer);
	}

	/**
	 * The script stores the two numbers on the object that _g() returns and then deletes the
	 * temporary FR._p reference.
	 */
	private StringBuffer pageNumberBuffer(int _currentPageNumber,
			int _totalPageNumber) {
		StringBuffer buffer = new StringBuffer();

		buffer.append("FR._p=_g();").append("FR._p.currentPageIndex=").append(
				_currentPageNumber).append(";").append("FR._p.reportTotalPage=")
				.append(_totalPageNumber).append(";")
				.append("delete FR._p;");

		return buffer;
	}

	public Image toImage() {
		return toImage(true);
	}

	
	/**
	 * Paints the whole paper area, not only the content, onto a transparent ARGB image sized at 96
	 * dpi; showGrid is passed straight to PagePainter.
	 */
	public Image toImage(boolean showGrid) {

		BufferedImage image = GraphHelper.createBufferedImage(this.getPaperWidth().toPixI(96),
				this.getPaperHeight().toPixI(96),
				BufferedImage.TYPE_INT_ARGB);
		Graphics2D g2d = image.createGraphics();

		PagePainter painter = new PagePainter(this, g2d, 96, showGrid);
		painter.convert();
		return image;
	}

	/**
	 * Always returns PAGE_EXISTS and never reads pageIndex, so the caller decides how many pages
	 * are printed.
	 */
	public int print(Graphics graphics, PageFormat pageFormat, int pageIndex)
			throws PrinterException {
		// Scaling a copy of the graphics keeps the transform from leaking into the caller's
		// context.
		Graphics2D g2d = (Graphics2D) graphics.create();
		// PagePainter draws at 96 pixels per inch while Java printer graphics use 72 units per
		// inch, so 72 / 96 = 0.75 maps painted pixels onto printer units.
		double[] s = new double[] { 0.75, 0.75 };
		g2d.scale(s[0], s[1]);

		PagePainter painter = new PagePainter(this, g2d, 96, true);
		painter.convert();

		return PAGE_EXISTS;
	}

	private double[] readFromText() {
		double[] s = new double[] { 1, 1 };

		try {
			java.io.FileInputStream fis = new java.io.FileInputStream("d:\\1.txt");
			java.io.InputStreamReader isr = new java.io.InputStreamReader(fis);
			java.io.BufferedReader br = new java.io.BufferedReader(isr);
			String line = br.readLine();

			String[] values = line.split(",");
			for (int i = 0; i < values.length; i++) {
				s[i] = Double.parseDouble(values[i]);
			}
			br.close();
		} catch (Exception e) {
		}

		return s;
	}

	/**
	 * Writes PAGES > REPORTPAGE holding PageAttr, the report settings when asked for, the resolved
	 * header and footer, and one ClippedPage element per clipped page. The shared style list is
	 * then written as a sibling of REPORTPAGE inside PAGES, and the writer is flushed and closed.
	 */
	public static void xmlizable(ReportPage page, OutputStream os,
			boolean writeReportSettings) {
		XMLPrintWriter writer = XMLPrintWriter.create(os);

		writer.startTAG("PAGES");
		writer.startTAG(ReportPage.XML_TAG);
		writer.startTAG("PageAttr").attr("currentpagenumber",
				page.currentPageNumber).attr("totalpagenumber",
				page.totalPageNumber).attr("x", page.x).attr("y", page.y)
				.attr("bsCurrentPageNumber", page.bsCurrentPageNumber)
				.attr("bsTotalPageNumber", page.bsTotalPageNumber).end();

		if (writeReportSettings) {
			ReportSettings reportSettings = page.getReportSettings();
			if (reportSettings != null) {
				reportSettings.writeXML(writer);
			}
		}

		// Header and footer are resolved for the current page number at this point, so the XML
		// carries only the ones that apply to this page.
		ReportHF header = page.getHeader();
		if (header != null) {
			header.writeXML(writer, true, 0);
		}

		ReportHF footer = page.getFooter();
		if (footer != null) {
			footer.writeXML(writer, false, 0);
		}

		ClippedPage[] pages = page.getPages();
		for (int i = 0; i < pages.length; i++) {
			ClippedPage cp = pages[i];
			cp.deriveResolution(96);
			writer.startTAG("ClippedPage");
			cp.writeXML(writer);
			writer.end();
		}

		// REPORTPAGE is closed before the style list, which deXmlizable expects as a direct child
		// of PAGES.
		writer.end();
		SynchronizedStyleList.getSynchronizedStyleList().xmlizeStyleList(writer);
		writer.end();
		writer.flush();
		writer.close();
	}

	/**
	 * Reads back what xmlizable writes. Each REPORTPAGE child becomes an XMLReportPage, and a
	 * StyleList child is loaded into the shared synchronized style list. It returns the first
	 * page; if the input is not a PAGES document or holds no REPORTPAGE, get(0) on the empty list
	 * throws IndexOutOfBoundsException. Stream errors are logged, not rethrown.
	 */
	public static ReportPage deXmlizable(String xmlString) {
		final List pageList = new ArrayList();
		try {
			XMLableReader reader = XMLableReader.createXMLableReader(xmlString);
			if ("PAGES".equals(reader.getTagName())) {
				reader.readXMLObject(new XMLReadable() {
					public void readXML(XMLableReader reader) {
						// The list is reset when the attributes of PAGES are read, so only pages
						// from this document are collected.
						if (reader.isAttr()) {
							pageList.clear();
						}
						if (reader.isChildNode()) {
							String tagName = reader.getTagName();
							if (XML_TAG.equals(tagName)) {
								XMLReportPage page = new XMLReportPage();
								pageList.add(page);
								reader.readXMLObject(page);
							} else if ("StyleList".equals(tagName)) {
								SynchronizedStyleList.getSynchronizedStyleList()
										.deXmlizeStyleList(reader);
							}
						}
					}
				});
			}
		} catch (XMLStreamException e) {
			FRContext.getLogger().error(e.getMessage(), e);
		}

		return (ReportPage) pageList.get(0);
	}

	public Object clone() throws CloneNotSupportedException {

		return super.clone();
	}

	/**
	 * Returns this unchanged when the resolution already matches. Otherwise it returns a clone
	 * with the new resolution whose clipped pages are cloned and given that resolution, with null
	 * entries kept in place; it returns null if cloning fails.
	 */
	public ReportPage deriveResolution(int resolution) {
		if (resolution == this.resolution) {
			return this;
		}

		try {
			ReportPage it = (ReportPage) this.clone();
			it.resolution = resolution;

			// After super.clone the copy shares the original list, so a new list is built to leave
			// the original's clipped pages at their old resolution.
			it.clippedPageList = new ArrayList(it.clippedPageList.size());
			for (int i = 0, len = clippedPageList.size(); i < len; i++) {
				ClippedPage pg = (ClippedPage) clippedPageList.get(i);
				if (pg != null) {
					ClippedPage clone_pg = (ClippedPage) pg.clone();
					clone_pg.resolution = it.resolution;
					it.clippedPageList.add(clone_pg);
				} else {
					it.clippedPageList.add(null);
				}
			}

			return it;
		} catch (CloneNotSupportedException e) {
			FRContext.getLogger().error(e.getMessage(), e);
		}

		return null;
	}

	/**
	 * On an empty page this adds an empty clipped page first, which also resets x and y through
	 * addClippedPage. A first entry that is not a ClippedECPage makes the cast throw.
	 */
	public ClippedECPage getDefaultPage() {
		if(clippedPageList.isEmpty()) {
			addClippedPage(new ClippedECPage.EmptyClippedReportPage());
		}
		return (ClippedECPage) this.clippedPageList.get(0);
	}
	
	/**
	 * Page rebuilt from XML without a source report, so settings, header and footer are overridden
	 * to return what readXML stored. rsettings is public so that another page's settings can be
	 * copied in.
	 */
	public static class XMLReportPage extends ReportPage implements XMLReadable {
		private ReportHF header;

		private ReportHF footer;

		public ReportSettings rsettings; 
		
		public XMLReportPage() {
		}

		public ReportHF getFooter() {
			return footer;
		}

		public ReportHF getHeader() {
			return header;
		}
		
		public ReportSettings getReportSettings(){
			return rsettings;
		}

		public void readXML(XMLableReader reader) {
			if (reader.isAttr()) {
				// Clipped pages are cleared when the REPORTPAGE attributes are read, before any
				// child element.
				clippedPageList.clear();
			}
			if (reader.isChildNode()) {
				String tagName = reader.getTagName();

				if (tagName.equals("PageAttr")) {
					// Missing page numbers default to 0, while missing coordinates and bs numbers
					// keep their current values, which for the bs numbers is -1.
					this.currentPageNumber = reader.getAttrAsInt(
							"currentpagenumber", 0);
					this.totalPageNumber = reader
							.getAttrAsInt("totalpagenumber", 0);
					this.x = reader.getAttrAsInt("x", this.x);
					this.y = reader.getAttrAsInt("y", this.y);
					this.bsCurrentPageNumber = reader.getAttrAsInt(
							"bsCurrentPageNumber", this.bsCurrentPageNumber);
					this.bsTotalPageNumber = reader.getAttrAsInt(
							"bsTotalPageNumber", this.bsTotalPageNumber);
				} else if (tagName.equals("ClippedPage")) {
					ClippedECPage.XMLClippedReportPage crp = new ClippedECPage.XMLClippedReportPage();
					crp.readXML(reader);

					// addClippedPage replaces the x and y just read from PageAttr with those of
					// this clipped page.
					addClippedPage(crp);
				} else if ("ReportSettings".equals(reader.getTagName())) {
					rsettings = new ReportSettings();
					reader.readXMLObject(rsettings);
				} else if ("Header".equals(tagName)) {
					header = new ReportHF();
					header.readXML(reader);
				} else if ("Footer".equals(tagName)) {
					footer = new ReportHF();
					footer.readXML(reader);
				}
			}
		}
	}
}
