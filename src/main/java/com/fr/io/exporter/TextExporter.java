/*
 * Exports a result workbook as tab-separated plain text, one line per page row, through a
 * PrintWriter in the server charset. The workbook overload builds the export page set, hands it to
 * the page-set overload and releases it afterwards. The page-set overload walks the pages and
 * takes each page's clipped cell grid. It writes each row's cells, padding with tabs up to each
 * cell's column.
 */
package com.fr.io.exporter;

import com.fr.base.ConfigManager;
import com.fr.base.Formula;
import com.fr.base.Style;
import com.fr.io.core.ExporterUtils;
import com.fr.main.result.ResultWorkBook;
import com.fr.page.ClippedECPage;
import com.fr.page.ReportPage;
import com.fr.page.pageset.PageSet;
import com.fr.report.cell.CellElement;
import com.fr.report.core.ReportUtils;

import java.io.OutputStream;
import java.io.OutputStreamWriter;
import java.io.PrintWriter;
import java.util.Iterator;

/**
 * 导出为文本: 每一页的每一行写成一行, 单元格的文字之间用制表符分开, 页与页之间空一行.
 * Written in the server charset; the stream is flushed, not closed.
 */
public class TextExporter extends AbstractAppExporter {

	public TextExporter() {
	}

	public void export(OutputStream out, ResultWorkBook workBook) throws Exception {
		PageSet pageSet = workBook.generateReportPageSet(ReportUtils.getPaperSettingListFromWorkBook(workBook))
				.traverse4Export();
		export(out, pageSet);
		pageSet.release();
	}

	public void export(OutputStream out, PageSet pageSet) throws Exception {
		PrintWriter writer = new PrintWriter(new OutputStreamWriter(out, ConfigManager.getInstance().getServerCharset()));
		for (int i = 0; i < pageSet.size(); i++) {
			ReportPage page = pageSet.getPage(i);
			// A null page ends the export. Pages without a clipped cell grid are skipped, but the
			// blank separator depends on the page index, so it is still written before each later
			// page.
			if (page == null) {
				break;
			}
			ClippedECPage ecPage = ExporterUtils.support(page);
			if (ecPage == null) {
				continue;
			}
			if (i != 0) {
				writer.println();
			}
			for (int r = 0; r < ecPage.getRowCount(); r++) {
				// A cell spanning several rows is written only in its first row.
				StringBuffer line = new StringBuffer();
				int column = 0;
				for (Iterator it = ecPage.getRow(r); it.hasNext(); ) {
					CellElement ce = (CellElement) it.next();
					if (ce.getRow() != r) {
						continue;
					}
					// column counts the tabs written so far, which is the column index of the next
					// field: a at column 0 and b at column 2 give a, two tabs, then b, the empty
					// field standing for column 1.
					while (column < ce.getColumn()) {
						line.append('\t');
						column++;
					}
					Object value = ce.getValue();
					while (value instanceof Formula) {
						value = ((Formula) value).getResult();
					}
					String text = value == null ? "" : Style.valueToText(value, ce.getStyle() == null ? null : ce.getStyle().getFormat());
					// Line breaks and tabs inside a value become spaces, so a record stays on one
					// line and its fields stay in place.
					line.append(text == null ? "" : text.replace('\n', ' ').replace('\r', ' ').replace('\t', ' '));
				}
				writer.println(line.toString());
			}
		}
		writer.flush();
	}
}
