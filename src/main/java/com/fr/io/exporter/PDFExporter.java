package com.fr.io.exporter;

import com.fr.main.result.ResultWorkBook;
import com.fr.page.PagePainter;
import com.fr.page.ReportPage;
import com.fr.page.pageset.PageSet;
import com.fr.report.core.ReportUtils;
import com.lowagie.text.Document;
import com.lowagie.text.Paragraph;
import com.lowagie.text.Rectangle;
import com.lowagie.text.pdf.DefaultFontMapper;
import com.lowagie.text.pdf.FontMapper;
import com.lowagie.text.pdf.PdfContentByte;
import com.lowagie.text.pdf.PdfWriter;

import java.awt.Graphics2D;
import java.io.OutputStream;

/**
 * 导出为PDF: 每一页报表画成PDF的一页, 页面大小与纸张一样, 72dpi下一个像素就是一磅.
 * 打印用的PDF打开时就弹出打印对话框.
 */
public class PDFExporter extends AbstractAppExporter {

	/**
	 * At 72 dpi a pixel value equals a point value.
	 */
	protected static final int EXPORT_RESOLUTION = 72;

	/**
	 * When true, the PDF opens the print dialog and pages are painted in print mode.
	 */
	private boolean isPrint;

	private FontMapper fontMapper = new DefaultFontMapper();

	public PDFExporter() {
		this(false);
	}

	public PDFExporter(boolean isPrint) {
		this.isPrint = isPrint;
	}

	public boolean isPrint() {
		return isPrint;
	}

	/**
	 * 导出为PDF
	 *
	 * @param out      输出流
	 * @param workBook 需要导出的结果工作簿
	 * @throws Exception 导出出错
	 */
	public void export(OutputStream out, ResultWorkBook workBook) throws Exception {
		PageSet pageSet = workBook.generateReportPageSet(ReportUtils.getPaperSettingListFromWorkBook(workBook))
				.traverse4Export();
		export(out, pageSet);
		// Released only after the document is closed, since its pages are read until then.
		pageSet.release();
	}

	/**
	 * 导出为PDF. A null page ends the export; with no page at all the PDF holds one empty page.
	 *
	 * @param out     输出流
	 * @param pageSet 需要导出的页面
	 * @throws Exception 导出出错
	 */
	public void export(OutputStream out, PageSet pageSet) throws Exception {
		Document doc = new Document();
		// Zero margins make each PDF page exactly the paper size.
		doc.setMargins(0, 0, 0, 0);
		PdfWriter writer = PdfWriter.getInstance(doc, out);
		for (int i = 0; i < pageSet.size(); i++) {
			ReportPage page = pageSet.getPage(i);
			if (page == null) {
				break;
			}
			float width = page.getPaperWidth().toPixF(EXPORT_RESOLUTION);
			float height = page.getPaperHeight().toPixF(EXPORT_RESOLUTION);
			// The size applies from the next page on, so it is set before open() or newPage().
			doc.setPageSize(new Rectangle(width, height));
			if (i == 0) {
				open(doc, writer);
			} else {
				doc.newPage();
			}
			PdfContentByte cb = writer.getDirectContent();
			// The graphics covers the whole page in points; at 72 dpi the painter's pixels map one
			// to one.
			Graphics2D g2d = cb.createGraphics(width, height, fontMapper);
			paintPage(page, g2d, cb, width, height);
			g2d.dispose();
			// An empty graphics leaves no content, and iText skips a page without content.
			writer.setPageEmpty(false);
		}
		// Still closed means no page was written. iText refuses to close a document without pages,
		// so one blank paragraph gives one empty page.
		if (!doc.isOpen()) {
			open(doc, writer);
			doc.add(new Paragraph(" "));
		}
		doc.close();
	}

	/**
	 * Opens the document; the print PDF gets its print script then, as iText takes it only once the
	 * document is open.
	 */
	private void open(Document doc, PdfWriter writer) {
		doc.open();
		if (isPrint) {
			// bUI shows the dialog; bSilent and bShrinkToFit false print at actual size.
			writer.addJavaScript("this.print({bUI: true, bSilent: false, bShrinkToFit: false});");
		}
	}

	/**
	 * Paints one page on the page's graphics.
	 */
	protected void paintPage(ReportPage page, Graphics2D g2d, PdfContentByte cb, float width, float height) throws Exception {
		// Subclasses override this to paint a page differently.
		new PagePainter(page, g2d, EXPORT_RESOLUTION, isPrint).convert();
	}
}
