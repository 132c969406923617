/*
 * Paints an executed sub report into a cell area. It takes the first element case of the first
 * report and works out each cell's pixel box by summing column widths and row heights. It then
 * paints each cell's background, content and border, clipped to the area. The workbook field is
 * transient, and the XML methods do nothing, so a result lives only in memory.
 */
package com.fr.report.cell.cellattr.core;

import com.fr.base.Style;
import com.fr.main.result.ResultWorkBook;
import com.fr.report.ResultReport;
import com.fr.report.cell.CellElement;
import com.fr.report.elementcase.ElementCase;
import com.fr.stable.xml.XMLPrintWriter;
import com.fr.stable.xml.XMLableReader;

import java.awt.Graphics;
import java.awt.Graphics2D;
import java.awt.Rectangle;
import java.util.Iterator;

/**
 * 执行后的子报表. 画在单元格里时, 把第一张报表的单元格按行高列宽从左上角画起, 超出格子的部分裁掉.
 */
public class ResultSubReport implements com.fr.base.Painter {

	/**
	 * This is null when SubReport.execute failed. In that case paint draws nothing.
	 */
	private transient ResultWorkBook resultWorkBook;

	public ResultSubReport(ResultWorkBook resultWorkBook) {
		this.resultWorkBook = resultWorkBook;
	}

	public ResultWorkBook getResultWorkBook() {
		return resultWorkBook;
	}

	public void paint(Graphics g, int width, int height, int resolution, Style style) {
		if (resultWorkBook == null || resultWorkBook.getReportCount() == 0) {
			return;
		}
		ResultReport report = resultWorkBook.getResultReport(0);
		Iterator cases = report.iteratorOfElementCase();
		if (!cases.hasNext()) {
			return;
		}
		ElementCase ec = (ElementCase) cases.next();
		// Drawing on a copy keeps the clip from leaking into the caller's Graphics. The copy is
		// disposed in finally.
		Graphics2D g2d = (Graphics2D) g.create();
		try {
			g2d.clipRect(0, 0, width, height);
			for (Iterator it = ec.cellIterator(); it.hasNext(); ) {
				CellElement ce = (CellElement) it.next();
				// x is the total width of the columns before the cell, and the width covers its
				// spanned columns. For example, a cell at column 2 with span 2 and 50-pixel
				// columns gets x=100 and width=100.
				Rectangle bounds = new Rectangle(
						range(ec, true, 0, ce.getColumn(), resolution),
						range(ec, false, 0, ce.getRow(), resolution),
						range(ec, true, ce.getColumn(), ce.getColumn() + ce.getColumnSpan(), resolution),
						range(ec, false, ce.getRow(), ce.getRow() + ce.getRowSpan(), resolution));
				// Cells starting beyond the area are skipped. Cells that are only partly outside
				// are cut off by the clip.
				if (bounds.x > width || bounds.y > height) {
					continue;
				}
				Style.paintBackground(g2d, ce.getStyle(), bounds, null);
				Style.paintContent(g2d, ce.getShowValue(), resolution, ce.getStyle(), bounds, null);
				Style.paintBorder(g2d, ce.getStyle(), bounds, null);
			}
		} finally {
			g2d.dispose();
		}
	}

	/**
	 * Sums the pixel sizes of indices from through to-1 at the given resolution, using column
	 * widths when column is true and row heights otherwise. It returns 0 when from is not below
	 * to.
	 */
	private static int range(ElementCase ec, boolean column, int from, int to, int resolution) {
		int pix = 0;
		for (int i = from; i < to; i++) {
			pix += (column ? ec.getColumnWidth(i) : ec.getRowHeight(i)).toPixI(resolution);
		}
		return pix;
	}

	/**
	 * 只在内存中使用, 不写进文件
	 */
	public void readXML(XMLableReader reader) {
	}

	public void writeXML(XMLPrintWriter writer) {
	}

	public Object clone() throws CloneNotSupportedException {
		return super.clone();
	}
}
