/*
 * Turns a report page into a tree of absolutely positioned HTML div tags under a parent tag.
 * convert works out the margins, optionally paints the header and footer into background images,
 * then writes a background div and hands this converter to each clipped page. The public
 * writeContent and writeChartContent methods build the per-page blocks inside that background.
 * Cell pages go through the shared HTMLWriter, either in frozen mode or in plain mode, and float
 * elements are placed in the page block by their pixel offsets. The parent tag, frozen cell and
 * header flag must all be set before convert runs.
 */
package com.fr.web.core;

import com.fr.base.BaseUtils;
import com.fr.base.FRContext;
import com.fr.base.GraphHelper;
import com.fr.base.Margin;
import com.fr.chart.chartattr.ChartPainter;
import com.fr.js.NameJavaScriptGroup;
import com.fr.json.JSONException;
import com.fr.main.headerfooter.ReportHF;
import com.fr.page.ClippedChartPage;
import com.fr.page.ClippedECPage;
import com.fr.page.ClippedPage;
import com.fr.page.ReportPage;
import com.fr.page.stable.PaperSetting;
import com.fr.report.cell.FloatElement;
import com.fr.report.core.PaintUtils;
import com.fr.report.stable.ReportSettings;
import com.fr.stable.ColumnRow;
import com.fr.stable.core.Converter;
import com.fr.stable.html.Tag;
import com.fr.stable.web.Repository;
import com.fr.web.BaseHTMLWriterUtils;
import com.fr.web.core.chwriter.CellHtmlWriter;
import com.fr.web.core.reportcase.WebPageReportCase;
import com.fr.web.core.utils.ReportHTMLWriterUtils;

import java.awt.Color;
import java.awt.Dimension;
import java.awt.Graphics2D;
import java.awt.geom.Rectangle2D;
import java.awt.image.BufferedImage;
import java.util.Iterator;

public class HTMLConverter implements Converter {
	protected ReportPage reportPage;
	/**
	 * Parent tag that receives every div this converter writes; the three-argument constructor
	 * leaves it null, so setParentTag must be called before convert.
	 */
	protected Tag resTag;
	protected Repository repo;
	/**
	 * When ColumnRow.validate accepts this value, header and footer divs get no left/top, and cell
	 * pages take the frozen path unless the browser is mobile.
	 */
	protected ColumnRow frozenColumnRow;
	private CellHtmlWriter cellHtmlWriter;
	private boolean showHeaderAndFooter;

	/**
	 * Leaves showHeaderAndFooter false and frozenColumnRow null, so headers and footers are
	 * skipped until the setters say otherwise.
	 */
	public HTMLConverter(ReportPage reportPage, CellHtmlWriter cellHtmlWriter, Repository repo) {
		this.reportPage = reportPage;
		this.cellHtmlWriter = cellHtmlWriter;
		this.repo = repo;
	}

	public HTMLConverter(ReportPage reportPage, CellHtmlWriter cellHtmlWriter, Repository repo, Tag resTag,
			ColumnRow frozenColumnRow, boolean showHeaderAndFooter) {
		this.reportPage = reportPage;
		this.cellHtmlWriter = cellHtmlWriter;
		this.repo = repo;
		this.resTag = resTag;
		this.frozenColumnRow = frozenColumnRow;
		this.showHeaderAndFooter = showHeaderAndFooter;
	}

	public void setFrozenColumnRow(ColumnRow frozenColumnRow) {
		this.frozenColumnRow = frozenColumnRow;
	}

	public void setParentTag(Tag resTag) {
		this.resTag = resTag;
	}

	public void setShowHeaderAndFooter(boolean showHeaderAndFooter) {
		this.showHeaderAndFooter = showHeaderAndFooter;
	}

	public void convert() {
		toTag();
	}

	/**
	 * Margins are converted with the repository resolution, and content starts below the top
	 * margin plus the header height only when headers are shown.
	 */
	private void toTag() {
		ReportSettings rs = reportPage.getReportSettings();

		int resolution = repo.getResolution();

		// page size and margins.
		int pw = reportPage.getWebPageWidth();
		int ph = reportPage.getWebPageHeight();

		int mt = reportPage.getMarginTop().toPixI(resolution);
		int ml = reportPage.getMarginLeft().toPixI(resolution);
		int mb = reportPage.getMarginBottom().toPixI(resolution);
		int mr = reportPage.getMarginRight().toPixI(resolution);

		// add header.
		int top = mt + (showHeaderAndFooter ? rs.getHeaderHeight().toPixI(resolution) : 0);

		if (showHeaderAndFooter) {
			writeHeaderToHtml(rs, mt, ml, mr, pw);
		}

		// content.
		double width = pw - ml - mr;
		// The content height subtracts the header and footer heights whether they are shown or
		// not; for example, ph 1123, mt 20, mb 20 and header and footer 40 each give
		// 1123-20-20-40-40 = 1003.
		double height = ph - mt - mb - rs.getHeaderHeight().toPixD(resolution)
				- rs.getFooterHeight().toPixD(resolution);
		Rectangle2D.Double rect = new Rectangle2D.Double(ml, top, width, height);

		writeReportPageContent(resTag, rect);

		// add footer.
		if (showHeaderAndFooter) {
			writeFooterToHtml(rs, ml, mb, mr, pw, ph);
		}
	}

	/**
	 * The header sits at the top margin and spans the width between the left and right margins; a
	 * zero or negative width or height writes no div at all.
	 */
	private void writeHeaderToHtml(ReportSettings rs, int mt, int ml, int mr, int pw) {
		ReportHF header = reportPage.getHeader();
		if (header != null) {
			Rectangle2D rect = new Rectangle2D.Double(ml, mt, pw - ml - mr,
					rs.getHeaderHeight().toPixD(repo.getResolution()));
			if (rect.getWidth() > 0 && rect.getHeight() > 0) {
				this.writeReportHF(resTag, "HF-header", ColumnRow.validate(this.frozenColumnRow), header, rect,
						reportPage, repo);
			}
		}
	}

	private void writeFooterToHtml(ReportSettings rs, int ml, int mb, int mr, int pw, int ph) {
		ReportHF footer = reportPage.getFooter();
		if (footer != null) {
			// The footer's top is ph minus the bottom margin minus the footer height; for example,
			// 1123-20-40 = 1063.
			Rectangle2D rect = new Rectangle2D.Double(ml,
					ph - mb - rs.getFooterHeight().toPixD(repo.getResolution()), pw - ml - mr, rs.getFooterHeight()
							.toPixD(repo.getResolution()));
			if (rect.getWidth() > 0 && rect.getHeight() > 0) {
				this.writeReportHF(resTag, "HF-footer", ColumnRow.validate(this.frozenColumnRow), footer, rect,
						reportPage, repo);
			}
		}
	}

	/**
	 * Paints the header or footer into an ARGB image sized to rect, then uses that image as the
	 * CSS background of a hidden-overflow div, so the HTML holds only the rendered picture.
	 */
	private void writeReportHF(Tag tag, String className, boolean frozen, ReportHF rhf, final Rectangle2D rect,
			ReportPage page, Repository repo) {
		Tag hfTag = new Tag("div").cls(className);
		tag.sub(hfTag);

		hfTag.css("overflow", "hidden");
		hfTag.css("position", "absolute");
		// In frozen mode left/top are left unset, so the div takes no position from rect.
		if (!frozen) {
			hfTag.css("left", (int) rect.getX() + "px");
			hfTag.css("top", (int) rect.getY() + "px");
		}
		hfTag.css("width", (int) rect.getWidth() + "px");
		hfTag.css("height", (int) rect.getHeight() + "px");

		BufferedImage image = GraphHelper.createBufferedImage((int) rect.getWidth(), (int) rect.getHeight(),
				BufferedImage.TYPE_INT_ARGB);
		Graphics2D g2d = image.createGraphics();

		// Painting uses image coordinates, so the area starts at the origin rather than at rect's
		// page position.
		Rectangle2D rect2 = new Rectangle2D.Double(0d, 0d, rect.getWidth(), rect.getHeight());
		// A white fill goes first so transparent ARGB pixels do not show through behind the
		// painted text.
		g2d.setPaint(Color.white);
		GraphHelper.fill(g2d, rect2);

		rhf.paint(g2d, rect2, (int) rect2.getWidth(), page.getCurrentPageNumber(), page.getTotalPages(),
				page.getFirstPage(), false, repo.getResolution());
		image.flush();

		// The graphics context is released only after painting and flushing are done, before the
		// image is handed on.
		g2d.dispose();

		ReportHTMLWriterUtils.writeTagBackground(hfTag, image, repo);
	}

	private void writeReportPageContent(Tag resTag, Rectangle2D rect) {
		Tag contentTag = writeBackground(resTag, rect);
		ClippedPage[] pages = this.reportPage.getPages();
		// Pages are written in array order into the background div, so their page blocks are
		// positioned relative to it.
		for (int i = 0; i < pages.length; i++) {
			pages[i].writeHTML(this, contentTag, rect, repo);
		}
	}

	/**
	 * Writes the report background layer, centred within the content area when the
	 * page settings ask for horizontal or vertical centring.
	 *
	 * @param designTag the parent tag
	 * @param rect the content area
	 * @return the background tag that the page contents are written into
	 */
	private Tag writeBackground(Tag designTag, Rectangle2D rect) {
		int pw = this.reportPage.getContentWidth();
		int ph = this.reportPage.getContentHeight();
		double width = this.reportPage.getWebPageWidth();
		double height = this.reportPage.getWebPageHeight();
		double x = 0;
		double y = 0;

		ReportSettings settings = this.reportPage.getReportSettings();
		PaperSetting paperSetting = settings.getPaperSetting();
		if (paperSetting != null) {
			if (settings.isHorizontalCenterOnPage()) {
				// Centring offsets come from the leftover space; a rect width of 700 and content
				// width of 600 give x = 50, and content wider than rect gives a negative offset.
				x = (rect.getWidth() - pw) / 2;
			}
			if (settings.isVerticalCenterOnPage()) {
				y = (rect.getHeight() - ph) / 2;
			}
			
			// Paper margins here are converted at a fixed 96 rather than at the repository
			// resolution used elsewhere.
			int res = 96;
			Margin m = paperSetting.getMargin();
			final double marginHeight = m.getTop().add(m.getBottom()).add(settings.getHeaderHeight())
					.add(settings.getFooterHeight()).toPixD(res);
			// Width margins are rounded to whole pixels with toPixI, while the height margins stay
			// fractional through toPixD.
			final double marginWidth = m.getLeft().add(m.getRight()).toPixI(res);
			
			width -= marginWidth;
			height -= marginHeight;
		}

		Tag contentTag = new Tag("div").cls("report-background").css("position", "absolute").css("width", width + "px")
				.css("height", height + "px");
		// The negative z-index is set only for browsers that write the resizable feature but are
		// not box-model.
		if (this.repo.getBrowser().shouldWriteResizableFeature() && !this.repo.getBrowser().isBoxModel()) {
			contentTag.css("z-index", "-1");
		}
		// The centring offset is added to the content rect's origin, so the background moves with
		// the margins and header.
		contentTag.css("left", (x + rect.getX()) + "px");
		contentTag.css("top", (y + rect.getY()) + "px");
		if (settings.getBackground() != null) {
			BaseHTMLWriterUtils.writeBackground(contentTag, settings.getBackground(), new Dimension((int) width,
					(int) height), false, this.repo);
		}
		designTag.sub(contentTag);
		return contentTag;
	}

	/**
	 * Creates the page-block div for one clipped page at its offset, sized one pixel wider and
	 * taller than the page content, e.g. 600x400 becomes 601x401.
	 */
	private Tag prepareWriteContent(Tag resTag, ClippedPage page, Repository repo) {
		int pw = page.getContentWidth();
		int ph = page.getContentHeight();
		int px = page.getOffsetX().toPixI(repo.getResolution());
		int py = page.getOffsetY().toPixI(repo.getResolution());
		pw += 1;
		ph += 1;
		Tag contentTag = new Tag("div").cls("page-block");
		resTag.sub(contentTag);

		contentTag.css("position", "absolute");
		contentTag.css("left", px + "px");
		contentTag.css("top", py + "px");
		contentTag.css("width", pw + "px");
		contentTag.css("height", ph + "px");
		return contentTag;
	}

	/**
	 * The chart is painted at pageSize into a single-cell table; the block's own size still comes
	 * from the clipped page.
	 */
	public void writeChartContent(Tag resTag, ChartPainter painter, ClippedChartPage page, Dimension pageSize) {
		Tag contentTag = prepareWriteContent(resTag, page, repo);

		Tag unFrozenTD = new Tag("td");
		PaintUtils.paintTag(painter, repo, pageSize.width, pageSize.height, null, unFrozenTD);
		contentTag.sub(new Tag("table").cls("x-chart-table").sub(new Tag("tr").sub(unFrozenTD)));
	}

	public void writeContent(Tag resTag, ClippedECPage page, Repository repo) {
		Tag contentTag = prepareWriteContent(resTag, page, repo);

		HTMLWriter rc = createHTMLWriterCase();
		// Frozen layout needs both a valid frozen cell and a browser that is not mobile.
		if (ColumnRow.validate(this.frozenColumnRow) && !repo.getBrowser().isMobile()) {
			//冻结,且浏览器支持
			writeFrozenWhenSupport(rc, contentTag, page);
		} else {
			//没有冻结设置或者移动端下不显示冻结
			writeContentWhenNotFrozen(rc, contentTag, page);
		}
	}

	private void writeFrozenWhenSupport(HTMLWriter rc, Tag contentTag, ClippedECPage page) {
		Tag tag = contentTag;
		tag.cls("frozen-page");
		rc.writeFrozenContentWithCenterCornerNW(tag, new WebPageReportCase(page), this.frozenColumnRow, 0,
				cellHtmlWriter, repo);

		Iterator floatIt = page.floatIterator();
		while (floatIt.hasNext()) {
			FloatElement fe = (FloatElement) floatIt.next();
			int left = 0, top = 0;
			// Offsets are clamped to at least one pixel here, so an element at 0,0 is drawn at
			// 1,1.
			writeFloatElementTag(fe, contentTag, Math.max(
					fe.getLeftDistance_inClippedPage().toPixI(repo.getResolution()), 1), Math.max(fe
					.getTopDistance_inClippedPage().toPixI(repo.getResolution()), 1), repo.getResolution());
		}
	}

	private void writeContentWhenNotFrozen(HTMLWriter rc, Tag contentTag, ClippedECPage page) {
		contentTag.sub(rc.writeReportToHtml(new WebPageReportCase(page), 0, cellHtmlWriter, repo));

		Iterator floatIt = page.floatIterator();
		while (floatIt.hasNext()) {
			FloatElement fe = (FloatElement) floatIt.next();
			// Unlike the frozen path, offsets are used as converted, with no clamp.
			writeFloatElementTag(fe, contentTag, fe.getLeftDistance_inClippedPage().toPixI(repo.getResolution()), fe
					.getTopDistance_inClippedPage().toPixI(repo.getResolution()), repo.getResolution());
		}
	}

	/**
	 * When the element has hyperlinks, an outer span carries the onclick and pointer cursor and
	 * wraps the positioned div; otherwise the div itself is the outer tag.
	 */
	private void writeFloatElementTag(FloatElement fe, Tag resTag, int x, int y, int reso) {
		Tag tag = null;

		NameJavaScriptGroup clickJsg = fe.getNameHyperlinkGroup();
		if (clickJsg != null && clickJsg.size() > 0) {
			tag = new Tag("span");

			// If writing the link JSON fails, the error is logged and the handler receives an
			// empty object.
			String res = "{}";
			try {
				res = BaseUtils.writeJSLinkContent(clickJsg, repo);
			} catch (JSONException e) {
				FRContext.getLogger().error(e.getMessage(), e);
			}
			tag.attr("onclick", "FR.doHyperlink(event ||window.event," + res + ")");
			tag.css("cursor", "pointer");
		}

		int width = fe.getWidth().toPixI(reso);
		int height = fe.getHeight().toPixI(reso);

		Tag contentTag = new Tag("div");

		if (tag == null) {
			tag = contentTag;
		} else {
			tag.sub(contentTag);
		}

		// The name goes on the outer tag, which is the span when links exist.
		tag.attr("name", fe.getName());
		resTag.sub(tag);
		contentTag.css("overflow", "hidden");
		contentTag.css("position", "absolute");
		contentTag.css("left", x + "px");
		contentTag.css("top", y + "px");
		contentTag.css("width", width + "px");
		contentTag.css("height", height + "px");
		// The element's own markup is nested inside the clipped, positioned div.
		contentTag.sub(fe.toTag(repo));

	}

	/**
	 * Each call returns whatever HTMLWriter.getInstance supplies; nothing is cached here.
	 */
	private HTMLWriter createHTMLWriterCase() {
		return HTMLWriter.getInstance();
	}
}
