/*
 * Represents one clipped page showing a chart block, sized to whichever is smaller, the block or
 * the clip rectangle. That size drives painting, HTML chart output and the reported dimensions.
 * The superclass stores top_space and bottom_space as offsetX and offsetY, which paintPage uses to
 * translate before drawing.
 */
package com.fr.page;

import com.fr.base.Style;
import com.fr.chart.chartattr.ChartPainter;
import com.fr.report.poly.ResultChartBlock;
import com.fr.stable.html.Tag;
import com.fr.stable.unit.UNIT;
import com.fr.stable.unit.UnitRectangle;
import com.fr.stable.web.Repository;
import com.fr.stable.xml.XMLPrintWriter;
import com.fr.web.core.HTMLConverter;

import java.awt.Dimension;
import java.awt.Graphics;
import java.awt.Graphics2D;
import java.awt.geom.Rectangle2D;

public class ClippedChartPage extends ClippedPage {
	private ResultChartBlock source_block;
	private UnitRectangle intersect;
	private UNIT effectiveWidth;
	private UNIT effectiveHeight;

	public ClippedChartPage(ResultChartBlock block, UnitRectangle intersect, UNIT top_space, UNIT bottom_space, int current_page_index, int total_page_count) {
		super(top_space, bottom_space, current_page_index, total_page_count);

		this.source_block = block;
		this.intersect = intersect;

		cal();
	}

	/**
	 * Each side takes the smaller of the block's size and the clip's size. A block 400 wide
	 * clipped to 300 gives an effectiveWidth of 300.
	 */
	private void cal() {
		effectiveWidth = UNIT.min(source_block.getEffectiveWidth(), intersect.width);
		effectiveHeight = UNIT.min(source_block.getEffectiveHeight(), intersect.height);
	}

	public void paintPage(PagePainter pc, Graphics2D g2d, int rs) {
		ChartPainter painter = source_block.getChartPainter();
		// Drawing on a copy keeps the translation off the caller's graphics; the copy is disposed
		// afterwards.
		Graphics newG2d = g2d.create();

		newG2d.translate(offsetX.toPixI(rs), offsetY.toPixI(rs));
		painter.paint(newG2d,
				effectiveWidth.toPixI(rs),
				effectiveHeight.toPixI(rs),
				rs,
				Style.BORDER_STYLE);
		newG2d.dispose();
	}

	public void writeHTML(HTMLConverter wc, Tag ftag, Rectangle2D rec, Repository repo) {
		ChartPainter painter = source_block.getChartPainter();
		// Size in pixels at the repository's resolution, not at the page's own resolution field.
		int rs = repo.getResolution();
		wc.writeChartContent(ftag, painter, this, new Dimension(effectiveWidth.toPixI(rs), effectiveHeight.toPixI(rs)));
	}

	public void writeXML(XMLPrintWriter wc) {
		throw new UnsupportedOperationException("Not supported yet.");
	}

	public UNIT getActualWidth() {
		return effectiveWidth;
	}

	public UNIT getActualHeight() {
		return effectiveHeight;
	}

	/**
	 * Uses the page resolution, which is 72 unless deriveResolution changed it.
	 */
	public int getContentWidth() {
		return effectiveWidth.toPixI(resolution);
	}

	public int getContentHeight() {
		return effectiveHeight.toPixI(resolution);
	}

	/**
	 * A shallow copy: the clone shares the chart block and clip rectangle. Only the offsets are
	 * copied, by ClippedPage.clone.
	 */
	public Object clone() throws CloneNotSupportedException {
		ClippedChartPage bp = (ClippedChartPage) super.clone();

		return bp;
	}
}
