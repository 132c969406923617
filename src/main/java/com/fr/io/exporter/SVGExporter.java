/*
 * Renders all pages of a workbook into one SVG document, stacked top to bottom at 96 pixels per
 * inch, and writes it to the stream as UTF-8. The workbook overload builds the page set from the
 * workbook's paper settings, delegates to the page-set overload, and then releases the set.
 */
package com.fr.io.exporter;

import com.fr.main.result.ResultWorkBook;
import com.fr.page.PagePainter;
import com.fr.page.ReportPage;
import com.fr.page.pageset.PageSet;
import com.fr.report.core.ReportUtils;

import java.awt.Graphics2D;
import java.io.OutputStream;
import java.io.OutputStreamWriter;

import org.apache.batik.dom.GenericDOMImplementation;
import org.apache.batik.svggen.SVGGraphics2D;
import org.w3c.dom.Document;

/**
 * 按svg图片导出,所有页面纵向排列
 */
public class SVGExporter extends AbstractAppExporter {
	
	
	/**
	 * 按照输出流导出文件
	 * @param ous           输出流
	 * @param workbook      工作簿
	 * @throws Exception    抛出异常
	 */
	public void export(OutputStream ous,ResultWorkBook workbook) throws Exception {
		PageSet pageSet = workbook.generateReportPageSet(ReportUtils.getPaperSettingListFromWorkBook(workbook)).traverse4Export();
		export(ous,pageSet);
		pageSet.release();
	}
	
	/**
	 * 导出类型
	 * @param ous           输出流
	 * @param pageSet       页面
	 * @throws Exception    抛出异常
	 */
	public void export(OutputStream ous, PageSet pageSet) throws Exception{
		Document document = GenericDOMImplementation.getDOMImplementation().createDocument(null, "svg", null);
		SVGGraphics2D g2d = new SVGGraphics2D(document);
        int vertical_offset = 0;
		for ( int i = 0; i < pageSet.size(); i++ ) {
			ReportPage page = pageSet.getPage(i);
			// A null page ends the export, and the pages after it are not drawn.
			if (page == null) {
				break;
			}
			int pageWidth = page.getPaperWidth().toPixI(96);
			int pageHeight = page.getPaperHeight().toPixI(96);
			// Each page gets a child graphics placed at the current offset and sized to the page,
			// so two pages 1000 px tall are drawn at y 0 and y 1000.
			Graphics2D printGraphics = (Graphics2D)g2d.create(0, vertical_offset, pageWidth, pageHeight);
			// 更新下一页的开始位置
	        vertical_offset += pageHeight;
			new PagePainter(page, printGraphics, 96, false).convert();
			printGraphics.dispose();
		}
		// The true argument makes Batik write styles as CSS style attributes.
		g2d.stream(new OutputStreamWriter(ous, "UTF-8"), true);
		ous.flush();
	}
}
