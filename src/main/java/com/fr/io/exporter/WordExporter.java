/*
 * Writes a paged report into an RTF document that Word can open, using iText's RtfWriter2, with
 * each report page placed as one table on its own Word page. export(OutputStream, ResultWorkBook)
 * builds a PageSet and passes it on. export(OutputStream, PageSet) sets each page's header,
 * footer, size and margins, then turns the page's clipped cells into table cells through
 * createCellFromCellElement, which makes either a text paragraph or a PNG image and styles it.
 * Zero-width columns and zero-height rows are removed after the cells are placed, and row spans
 * are shortened to match. Layout is measured at 72 dpi, so pixels equal points; images are drawn
 * at 96 dpi and scaled by 72/96.
 */
package com.fr.io.exporter;

import com.fr.base.BaseUtils;
import com.fr.base.DynamicUnitList;
import com.fr.base.FRContext;
import com.fr.base.Formula;
import com.fr.base.GraphHelper;
import com.fr.base.Painter;
import com.fr.base.Style;
import com.fr.base.Utils;
import com.fr.base.background.ColorBackground;
import com.fr.base.core.StyleUtils;
import com.fr.general.Background;
import com.fr.general.ComparatorUtils;
import com.fr.general.FRFont;
import com.fr.general.Inter;
import com.fr.io.core.ExporterUtils;
import com.fr.main.headerfooter.ReportHF;
import com.fr.main.result.ResultWorkBook;
import com.fr.page.ClippedECPage;
import com.fr.page.ReportPage;
import com.fr.page.pageset.PageSet;
import com.fr.report.ReportHelper;
import com.fr.report.cell.CellElement;
import com.fr.report.cell.cellattr.CellGUIAttr;
import com.fr.report.core.PaintUtils;
import com.fr.report.core.ReportUtils;
import com.fr.report.stable.ReportSettings;
import com.lowagie.text.Cell;
import com.lowagie.text.Document;
import com.lowagie.text.Font;
import com.lowagie.text.FontFactory;
import com.lowagie.text.HeaderFooter;
import com.lowagie.text.Image;
import com.lowagie.text.Paragraph;
import com.lowagie.text.Phrase;
import com.lowagie.text.Rectangle;
import com.lowagie.text.Row;
import com.lowagie.text.Table;
import com.lowagie.text.rtf.RtfWriter2;
import com.lowagie.text.rtf.field.RtfPageNumber;
import com.lowagie.text.rtf.headerfooter.RtfHeaderFooter;
import com.lowagie.text.rtf.style.RtfFont;
import com.lowagie.text.rtf.table.RtfBorderGroup;
import com.lowagie.text.rtf.table.RtfCell;

import java.awt.Color;
import java.awt.Graphics2D;
import java.awt.geom.Rectangle2D;
import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.io.OutputStream;
import java.io.UnsupportedEncodingException;
import java.text.Format;
import java.util.Iterator;

import javax.imageio.ImageIO;
import javax.swing.SwingConstants;

/**
 * 导出为Word文档<br>
 * 该导出器将导出结果输出到Word文档，导出对象是一个OutputStream，利用iText包生成Word文档。<br>
 * 其中Report中的分页信息，将保留为Word文档中的分页。
 */
public class WordExporter extends AbstractAppExporter {

	/**
	 * At 72 dpi one pixel equals one point, so every toPixF/toPixI result with this value is
	 * already in the point units the document and table use.
	 */
	private static final int EXPORT_RESOLUTION = 72;
	private static final int DEFAULT_CHARSET = 134;
	private static final float TABLE_WIDTH_PERCENT = 100f;
	private static final int CAL_ROW_HEIGHT_ARG = 20;
	// 页眉页脚字符数
	private static final int LINE_WIDTH = 108;

	/**
	 * 导出为Word文档
	 * @param out 输出到Word文档的OutputStream
	 * @param result 需要导出的ResultWorkBook
	 * @throws Exception 导出过程的中如果出现异常将会抛出该异常
	 */
	public void export(OutputStream out, ResultWorkBook result) throws Exception {

		// The paper settings come from the workbook itself, and the traversed page set is released
		// after the export returns.
		PageSet pageSet = result.generateReportPageSet(ReportUtils.getPaperSettingListFromWorkBook(result))
				.traverse4Export();

		export(out, pageSet);

		pageSet.release();
	}

	/**
	 * 导出为Word文档
	 * @param out 输出到Word文档的OutputStream
	 * @param pageSet 需要导出的PageSet
	 * @throws Exception 导出过程的中如果出现异常将会抛出该异常
	 */
	public void export(OutputStream out, PageSet pageSet) throws Exception {
		//分页信息
		Document doc = new Document();
		// The writer must be attached before open() so that every later add, header and page break
		// is written as RTF to out.
		RtfWriter2.getInstance(doc, out);
		doc.open();

		// Stops at the first null page, so any pages after it are not exported.
		for (int i = 0; i < pageSet.size(); i++) {
			ReportPage reportPage = pageSet.getPage(i);
			if (reportPage == null) {
				break;
			}
			// Each page after the first starts a new document page, so report page breaks stay
			// page breaks in Word.
			if(i != 0){
				doc.newPage();
			}
			// 获得页面的大小
			float width = reportPage.getPaperWidth().toPixF(EXPORT_RESOLUTION);
			float height = reportPage.getPaperHeight().toPixF(EXPORT_RESOLUTION);

			// 该报表是否和之前页面的宽度和高度不一样，不一样则输出错误信息。
			checkIsDifferentPageSize(doc, width, height, i);

			// 页眉页脚的设计
			dealWithHeaderFooter(reportPage, width, doc);

			// 设置页面信息
			doc.setPageSize(new Rectangle(width, height));
			doc.setMargins(
					reportPage.getMarginLeft().toPixF(EXPORT_RESOLUTION),
					reportPage.getMarginRight().toPixF(EXPORT_RESOLUTION),
					reportPage.getMarginTop().toPixF(EXPORT_RESOLUTION),
					reportPage.getMarginBottom().toPixF(EXPORT_RESOLUTION));
			//将页面中的内容变成一个表格
			// 表格和PageSet一致
			ClippedECPage cp = ExporterUtils.support(reportPage);
			// A page with no clipped content still gets its page break, header and footer, but no
			// table.
			if (cp == null) {
				continue;
			}
			int columnCount = cp.getColumnCount();
			int rowCount = cp.getRowCount();

			// Keeps the table at least 1×1 when the page has no columns or rows; extra rows are
			// removed further down.
			Table table = new Table(Math.max(1, columnCount), Math.max(1, rowCount));
			table.setBorder(Table.NO_BORDER);
			//设置表格的背景颜色信息, 白色是default
			Background background = reportPage.getReportSettings().getBackground();
			Color backgroundColor = Color.white;
			// Only a plain colour background carries over; any other background kind leaves the
			// table white, which is also the colour the default cell's borders use.
			if (background != null && (background instanceof ColorBackground)) {
				backgroundColor = ((ColorBackground) background).getColor();
				table.setBackgroundColor(backgroundColor);
			}
			// 设置行列的一些信息
			table.setAlignment(4);
			// Autofilled empty cells are copies of this default cell, so gaps in the grid take the
			// page background with invisible borders.
			table.setDefaultCell(createDefaultCell(backgroundColor, Style.DEFAULT_STYLE));
			table.setAutoFillEmptyCells(true);

			// 单元格间距为零
			table.setPadding(0);
			table.setSpacing(0);
			float[] widths = new float[columnCount];
			float totalWidth = 0;

			for (int columnIndex = 0; columnIndex < columnCount; columnIndex++) {
				widths[columnIndex] = cp.getColumnWidth(columnIndex).toPixF(EXPORT_RESOLUTION);
				totalWidth += widths[columnIndex];
			}
			// Table width is a percentage of the printable width. Example: columns of 300 and 200
			// points on a 595-point page with 50-point margins give 500 / 495 × 100 ≈ 101.
			float tableWidth = totalWidth
					/ (doc.getPageSize().getWidth() - doc.leftMargin() - doc.rightMargin()) * TABLE_WIDTH_PERCENT;
			table.setWidth(tableWidth);
			// With no columns the widths array is empty while the table has one column, so widths
			// are set only when the counts can match.
			if (columnCount > 0) {
				table.setWidths(widths);
			}

			Iterator cellIterator = cp.cellIterator();
			DynamicUnitList crl = ReportHelper.createColumnWidthList(cp);
			DynamicUnitList rrl = ReportHelper.createRowHeightList(cp);

			while (cellIterator.hasNext()) {
				CellElement ce = (CellElement) cellIterator.next();
				CellGUIAttr cellGUIAttr = ce.getCellGUIAttr();
				// A cell that prints neither content nor background adds nothing, so it is skipped
				// and the table's default cell fills its place.
				if(cellGUIAttr != null && !cellGUIAttr.isPrintContent() && !cellGUIAttr.isPrintBackground()){
					continue;
				}
				int row = ce.getRow();
				int column = ce.getColumn();
				Cell cell = createCellFromCellElement(ce, crl, rrl);

				//row and column mixed
				if (cell != null
						&& crl.getRangeValue(column, column + ce.getColumnSpan())
						.not_equal_zero() && rrl.getRangeValue(row, row + ce.getRowSpan()).not_equal_zero()) {
					// 跳过高度为0的行, 从第一个可见行开始添加
					int row4addCell = row + ce.getRowSpan();
					// Moves the anchor down past zero-height rows inside the span. Example: a cell
					// at row 3 spanning 2 rows, with row 3 at height 0, is added at row 4; its row
					// span was already cut to 1.
					while (row < row4addCell && !rrl.get(row).more_than_zero()) {
						row++;
					}
					table.addCell(cell, row, column);
				}
			}
			// Columns are deleted from the highest index down so that the indices still to be
			// checked do not shift.
			for (int columnIndex = cp.getColumnCount() - 1; columnIndex >= 0; columnIndex--) {
				//简单地处理, 对于width是0的地方直接删除
				if (cp.getColumnWidth(columnIndex).equal_zero()) {
					table.deleteColumn(columnIndex);
				}
			}
			// Drops table rows beyond the page's row count, such as the placeholder row made when
			// the page has no rows.
			for (int k = table.size() - 1; k >= cp.getRowCount(); k--) {
				table.deleteRow(k);
			}
			// 修正Word排版高度过高导致的Word中页面分页问题
			float allHeight = 0;
			float maxRowHeight = 0;
			int maxHeightRow = cp.getRowCount() - 1;
			// Walks from the last row up so that deleting a zero-height row does not shift the
			// rows still to be visited, and sums the remaining heights in points.
			for (int rowIndex = cp.getRowCount() - 1; rowIndex >= 0; rowIndex--) {
				if (cp.getRowHeight(rowIndex).equal_zero()) {
					table.deleteRow(rowIndex);
					maxHeightRow--;
				} else {
					// 20是从像素转到设定的高度
					float h = cp.getRowHeight(rowIndex).toPixI(EXPORT_RESOLUTION);
					// 72 dpi pixels equal points, and ×20 turns points into twips; the negative
					// sign asks RTF for an exact row height rather than a minimum. Example: a 15
					// px row becomes -300.
					// iText 2.1.7 keeps no height on a Row and its RTF writer writes none, so
					// Word sizes each row to its content: (int) (-1 * (h * CAL_ROW_HEIGHT_ARG)).
					allHeight += h;
					if (h > maxRowHeight) {
						maxRowHeight = h;
						maxHeightRow = rowIndex;
					}
				}
			}
			// Sum of row heights minus the printable height, plus 2 points. Example: rows of 760
			// points on an 842-point page with 36-point top and bottom margins give 760 − 770 + 2
			// = −8, so there is no excess.
			float excessHeight = allHeight
					- (doc.getPageSize().getHeight() - doc.topMargin() - doc.bottomMargin()) + 2;

			if (excessHeight > 0) {
				// Rounds a positive excess up to whole points: 3.2 becomes 4, while 3.0 stays 3.
				int excess = (int) excessHeight;
				if (excessHeight - excess > 0) {
					excess++;
				}
				final float rowHeight = maxRowHeight - excess;
				// No row height can be set through iText 2.1.7 (see above); the tallest row keeps
				// its content height.
			}
			doc.add(table);
		}
		if (doc != null) {
			doc.close();
		}
	}

	/**
	 * 页眉页脚处理<br>
	 * 只有页眉或页脚的高度大于0时才导出
	 */
	private void dealWithHeaderFooter(ReportPage reportPage, float reportPageWidth, Document doc) {
		// The current page number, total pages and first page are passed to the header and footer
		// so that page-number text is filled in for this page.
		int pageNumber = reportPage.getCurrentPageNumber();

		int totalPage = reportPage.getTotalPages();
		int pageIndex = reportPage.getFirstPage();
		ReportSettings reportSettings = reportPage.getReportSettings();

		float headerHeight = reportSettings.getHeaderHeight().toPixF(EXPORT_RESOLUTION);
		float footerHeight = reportSettings.getFooterHeight().toPixF(EXPORT_RESOLUTION);

		try {
			ReportHF rh = reportPage.getHeader();

			// A header is written only when its height is positive and a header exists; if content
			// is the image marker, the header is rendered as a picture instead of text.
			if (headerHeight > 0 && rh != null) {
				Paragraph paragraph = rh.getHFContent(pageNumber, totalPage, pageIndex);
				if (!ComparatorUtils.equals(paragraph.getContent(), ReportHF.IMAGE_HEADER_FOOTER)) {
					doc.setHeader(dealWithStringContentHF(paragraph));
				} else {
					Image image = createImageFromHFElement(reportPage.getHeader(), reportPage, true);
					doc.setHeader(new RtfHeaderFooter(image));
				}
			}

			ReportHF reportHF = reportPage.getFooter();

			if (footerHeight > 0 && reportHF != null) {
				Paragraph paragraph = reportHF.getHFContent(pageNumber, totalPage, pageIndex);
				if (!ComparatorUtils.equals(paragraph.getContent(), ReportHF.IMAGE_HEADER_FOOTER)) {
					doc.setFooter(dealWithStringContentHF(paragraph));
				} else {
					Image image = createImageFromHFElement(reportPage.getFooter(), reportPage, false);
					doc.setFooter(new RtfHeaderFooter(image));
				}
			}
		} catch (Exception e) {
			// Any failure is logged and the page is exported without the rest of its header or
			// footer.
			FRContext.getLogger().error(e.getMessage());
		}
	}

	/**
	 * Builds a text header or footer in 9-point SimSun, replacing the first PAGENUM_HEADER_FOOTER
	 * marker with a live RTF page-number field, which Word fills in on every page.
	 */
	private HeaderFooter dealWithStringContentHF(Paragraph paragraph) {

		Font font = FontFactory.getFont("SimSun", 9f);
		String headerFooterContent = paragraph.getContent();
		Phrase phrase = new Phrase();
		int index = headerFooterContent.indexOf("PAGENUM_HEADER_FOOTER");
		int alignment = paragraph.getAlignment();

		if (index != -1) {
			String before = headerFooterContent.substring(0, index);
			String after = headerFooterContent.substring(index + "PAGENUM_HEADER_FOOTER".length());
			RtfPageNumber rpn = new RtfPageNumber();
			// The page number is counted as one character when working out padding. Example:
			// centred "Page PAGENUM_HEADER_FOOTER of" has 5 + 3 + 1 = 9 characters, giving (108 −
			// 9) / 2 = 49 leading spaces.
			phrase.add(getProperBlank4Element(before.length() + after.length() + 1, alignment));
			phrase.add(new Paragraph(before));
			phrase.add(rpn);
			phrase.add(new Paragraph(after));
		} else {
			phrase.add(getProperBlank4Element(headerFooterContent.length(), alignment));
			phrase.add(new Paragraph(headerFooterContent));
		}
		phrase.setFont(font);
		HeaderFooter hf = new RtfHeaderFooter(phrase);
		hf.setAlignment(paragraph.getAlignment());
		return hf;
	}

	/**
	 * 计算页眉页脚居左居中居右的缩进
	 *
	 * @param length int
	 * @param align  int
	 * @return Paragraph
	 */
	private Paragraph getProperBlank4Element(int length, int align) {
		// Alignment 1 centres the text in LINE_WIDTH characters and 2 right-aligns it; any other
		// alignment keeps length as the text length itself. Example: 8 right-aligned characters
		// get 100 spaces. Text longer than LINE_WIDTH gives a negative count, and then no spaces.
		if (align == 1) {
			length = (LINE_WIDTH - length) / 2;
		} else if (align == 2) {
			length = (LINE_WIDTH - length);
		}

		String blank = "";
		for (int i = 0; i < length; i++) {
			blank = new StringBuffer().append(blank).append(" ").toString();
		}
		return new Paragraph(blank);
	}

	/**
	 * Renders an image header or footer at 96 dpi onto a white canvas as wide as the printable
	 * width and as tall as the configured height, then encodes it as PNG.
	 */
	private Image createImageFromHFElement(ReportHF element, ReportPage reportPage, boolean isHeader) throws Exception {

		int dpiInt = 96;

		ReportSettings reportSettings = reportPage.getReportSettings();
		float paperWidth = reportPage.getPaperWidth().toPixF(dpiInt);
		float paperMarginLeft = reportPage.getMarginLeft().toPixF(dpiInt);
		float paperMarginRight = reportPage.getMarginRight().toPixF(dpiInt);
		float paperWidthReal = paperWidth - paperMarginLeft - paperMarginRight;
		float height = isHeader ? reportSettings.getHeaderHeight().toPixF(dpiInt) :
				reportSettings.getFooterHeight().toPixF(dpiInt);
		Rectangle2D r2d = new Rectangle2D.Double(0, 0, paperWidthReal, height);

		BufferedImage image = GraphHelper.createBufferedImage((int) paperWidthReal,
				(int) height,
				BufferedImage.TYPE_INT_ARGB);

		Graphics2D g2d = image.createGraphics();
		g2d.setPaint(Color.white);
		GraphHelper.fill(g2d, r2d);
		element.paint(g2d,
				r2d,
				(int) r2d.getWidth(),
				reportPage.getCurrentPageNumber(),
				reportPage.getTotalPages(),
				reportPage.getFirstPage(),
				false, dpiInt);

		image.flush();
		g2d.dispose();
		ByteArrayOutputStream bo = new ByteArrayOutputStream();
		ImageIO.write(image, "png", bo);
		Image img = Image.getInstance(bo.toByteArray());
		img.setOriginalType(2);
		// 75% equals 72/96, so the 96-dpi picture comes out at its intended size in the 72-dpi
		// document.
		img.scalePercent(75);
		return img;
	}

	private void checkIsDifferentPageSize(Document doc, float width, float height, int count) {
		//默认是第一页doc width 和 height都是0.
		if (count == 0) {
			return;
		}

		float docWidth = doc.getPageSize().getWidth();
		float docHeight = doc.getPageSize().getHeight();
		// A zero width or height in the document counts as not yet set. A mismatch is only logged:
		// the page is still exported with its own size.
		boolean isDifferentSize = (docWidth != 0 && docWidth != width) || (docHeight != 0 && docHeight != height);
		if (isDifferentSize) {
			FRContext.getLogger().error(Inter.getLocText("NS_export_wordPageSize"));
		}
	}

	/**
	 * Builds an empty cell in the default style's font, with all four borders drawn in the
	 * background colour so they cannot be seen.
	 */
	private Cell createDefaultCell(Color backgroundColor, Style defaultStyle) throws Exception {
		RtfCell result = new RtfCell(new Paragraph("", frFont2RTFFont(defaultStyle.getFRFont())));
		result.setBackgroundColor(backgroundColor);

		RtfBorderGroup group = new RtfBorderGroup();
		group.addBorder(Rectangle.TOP, 1, 1, backgroundColor);
		group.addBorder(Rectangle.RIGHT, 1, 1, backgroundColor);
		group.addBorder(Rectangle.BOTTOM, 1, 1, backgroundColor);
		group.addBorder(Rectangle.LEFT, 1, 1, backgroundColor);

		result.setBorders(group);
		return result;
	}

	private Cell createCellFromCellElement(CellElement ce, DynamicUnitList crl, DynamicUnitList rrl)
			throws Exception {
		Style style = ce.getStyle();
		Object cellValue = ce.getValue();

		CellGUIAttr cellGUIAttr = ce.getCellGUIAttr();
		// When content printing is off, the value becomes an empty string, while the background
		// and borders may still be applied below.
		if( cellGUIAttr != null && !cellGUIAttr.isPrintContent()){
			cellValue = "";
		}
		if (cellValue instanceof Painter) {
			// Painter values are drawn at 96 dpi into an image as large as the summed widths and
			// heights of the spanned columns and rows, then handled as any other image.
			int w = crl.getRangeValue(ce.getColumn(), ce.getColumn() + ce.getColumnSpan()).toPixI(96);
			int h = rrl.getRangeValue(ce.getRow(), ce.getRow() + ce.getRowSpan()).toPixI(96);
			BufferedImage image = GraphHelper.createBufferedImage(w, h,
					BufferedImage.TYPE_INT_ARGB);
			final Graphics2D g2 = image.createGraphics();
			((Painter) cellValue).paint(g2, w, h, 96, style);
			g2.dispose();
			cellValue = image;
		} else {
			CellGUIAttr attr = ce.getCellGUIAttr();
			// With no GUI attribute, values are resolved as if show-as-image were on.
			cellValue = Utils.resolveOtherValue(cellValue,
					attr == null ? true : attr.isShowAsImage());

			// Strings marked as HTML are drawn as an image of the spanned area, because the RTF
			// cell holds only plain text.
			if (cellValue instanceof String && attr!=null && attr.isShowAsHTML()) {
				int w = crl.getRangeValue(ce.getColumn(), ce.getColumn() + ce.getColumnSpan()).toPixI(96);
				int h = rrl.getRangeValue(ce.getRow(), ce.getRow() + ce.getRowSpan()).toPixI(96);
				cellValue = PaintUtils.createHTMLContentBufferedImage(cellValue.toString(),
						new java.awt.Rectangle(w, h), 1, 1);
			}
		}
		RtfCell cell;
		if (cellValue instanceof java.awt.Image) {
			int w = crl.getRangeValue(ce.getColumn(), ce.getColumn() + ce.getColumnSpan())
					.toPixI(96);
			int h = rrl.getRangeValue(ce.getRow(), ce.getRow() + ce.getRowSpan())
					.toPixI(96);
			Image image = createImageCellValue(cellValue, style, w, h);
			cell = new RtfCell(image);
		} else {
			if(cellValue instanceof  Formula){
				// A formula contributes its computed result, which is then formatted like any
				// other value.
				cellValue = ((Formula) cellValue).getResult();
			}
			String str = "";
			Format format = style.getFormat();
			// A Number or String with no format is written as-is; every other value, and every
			// value with a format, goes through Style.valueToText.
			if ((cellValue instanceof Number || cellValue instanceof String)
					&& format == null) {
				str = cellValue.toString();
			} else {
				str = Style.valueToText(cellValue, format);
			}
			if (str.indexOf("\\r") != -1 || str.indexOf("\r") != -1) {
				// Removes both the two-character sequence backslash-r and real carriage returns
				// from the text.
				str = str.replaceAll("\\\\r", "").replaceAll("\r", "");
			}

			Paragraph paragraph = new Paragraph(str, frFont2RTFFont(style.getFRFont()));
			// 4: 水平居右
			if (BaseUtils.getAlignment4Horizontal(style, cellValue) == SwingConstants.RIGHT) {
				// Padding sits on the side the text is aligned to: right padding for right-aligned
				// values and left padding otherwise, each scaled by 20/27.
				paragraph.setIndentationRight(style.getPaddingRight() / 27 * 20);
			} else {
				paragraph.setIndentationLeft(style.getPaddingLeft() / 27 * 20);
			}

			paragraph.setSpacingBefore(style.getSpacingBefore() * 0.5f);
			paragraph.setSpacingAfter(style.getSpacingAfter() * 0.5f);

			// The line height is 1.2 times the font size plus the style's line spacing. Example: a
			// 10-point font with spacing 2 gives 14, which is passed negated as the leading.
			float size = style.getFRFont().getSize2D() * 1.2f + style.getLineSpacing();
			paragraph.setLeading(-size);

			cell = new RtfCell(paragraph);
		}
		if (cell != null) {
			// 高度为0的行不计入rowspan
			int rowSpan = ce.getRowSpan();
			// Each zero-height row inside the span is subtracted, because those rows are deleted
			// from the table. Example: a span of 3 covering one hidden row becomes 2.
			for (int i = ce.getRow(); i < ce.getRow() + ce.getRowSpan(); i++) {
				if (rrl.get(i).equal_zero()) {
					rowSpan--;
				}
			}
			cell.setColspan(ce.getColumnSpan());
			cell.setRowspan(rowSpan);
			// Background, borders and alignment are applied only when background printing is
			// allowed or the cell has no GUI attribute.
			if(ce.getCellGUIAttr()==null || ce.getCellGUIAttr().isPrintBackground()){
				applyStyleToRtfCell(cell, style, cellValue);
			}
		}
		return cell;
	}

	/**
	 * Draws the image into a width × height canvas using the style's layout and alignment, encodes
	 * it as PNG, and scales it from 96 to 72 dpi. Example: 96 × 48 px becomes 72 × 36 points.
	 */
	private Image createImageCellValue(Object cellValue, Style style, int width, int height) throws Exception {
		ByteArrayOutputStream bo = new ByteArrayOutputStream();

		java.awt.Image image = (java.awt.Image) cellValue;
		int layout = StyleUtils.changeImageLayout4Draw(image, style.getImageLayout(), width, height);

		BufferedImage buffImage = GraphHelper.createBufferedImage(width, height);
		Graphics2D g = buffImage.createGraphics();

		GraphHelper.paintImage(g, width, height, image,
				layout, style.getHorizontalAlignment(),
				style.getVerticalAlignment(), -1, -1);
		g.dispose();
		BaseUtils.writeImage(buffImage, "png", bo);
		Image jpg = Image.getInstance(bo.toByteArray());
		// 从96dpi缩放到72dpi
		jpg.scaleAbsolute(width * 72 / 96f, height * 72 / 96f);
		return jpg;
	}

	private void applyStyleToRtfCell(RtfCell cell, Style style, Object value) {
		Background background = style.getBackground();
		Color backColor = Color.white;
		// Only a colour background is copied; otherwise the cell keeps its default and backColor
		// stays white.
		if (background instanceof ColorBackground) {
			cell.setBackgroundColor(((ColorBackground) background).getColor());
			backColor = ((ColorBackground) background).getColor();
		}
		RtfBorderGroup group = new RtfBorderGroup();
		// Each side with no border is given a thin border in the background colour, so the side
		// shows no visible line.
		if( style.getBorderTop() != 0 ){
			group.addBorder(Rectangle.TOP,frBorder2RTFBorder(style.getBorderTop()),frBorderWidth2RTFBorderWidth(style.getBorderTop()), style.getBorderTopColor());
		}else {
			group.addBorder(Rectangle.TOP,1,0.5f,backColor);
		}
		if( style.getBorderLeft() != 0 ){
			group.addBorder(Rectangle.LEFT,frBorder2RTFBorder(style.getBorderLeft()),frBorderWidth2RTFBorderWidth(style.getBorderLeft()), style.getBorderLeftColor());
		} else {
			group.addBorder(Rectangle.LEFT,1,0.5f,backColor);
		}
		if( style.getBorderBottom() != 0 ){
			group.addBorder(Rectangle.BOTTOM,frBorder2RTFBorder(style.getBorderBottom()), frBorderWidth2RTFBorderWidth(style.getBorderBottom()), style.getBorderBottomColor());
		} else {
			group.addBorder(Rectangle.BOTTOM,1,0.5f,backColor);
		}
		if( style.getBorderRight() != 0 ){
			group.addBorder(Rectangle.RIGHT,frBorder2RTFBorder(style.getBorderRight()), frBorderWidth2RTFBorderWidth(style.getBorderRight()), style.getBorderRightColor());
		} else {
			group.addBorder(Rectangle.RIGHT,1,0.5f,backColor);
		}

		cell.setBorders(group);

		// Alignment values other than the three Swing constants leave the cell's horizontal
		// alignment unchanged, and the same holds for vertical alignment below.
		int alignment = BaseUtils.getAlignment4Horizontal(style, value);

		// 2: 居左, 0: 居中, 4: 居右
		if (alignment == SwingConstants.LEFT) {
			cell.setHorizontalAlignment(Cell.ALIGN_LEFT);
		} else if (alignment == SwingConstants.CENTER) {
			cell.setHorizontalAlignment(Cell.ALIGN_CENTER);
		} else if (alignment == SwingConstants.RIGHT) {
			cell.setHorizontalAlignment(Cell.ALIGN_RIGHT);
		}

		// 1: 居上, 0: 居中, 3: 居下
		int verticalAlignment = style.getVerticalAlignment();
		if (verticalAlignment == SwingConstants.TOP) {
			cell.setVerticalAlignment(Cell.ALIGN_TOP);

		} else if (verticalAlignment == SwingConstants.CENTER) {
			cell.setVerticalAlignment(Cell.ALIGN_MIDDLE);

		} else if (verticalAlignment == SwingConstants.BOTTOM) {
			cell.setVerticalAlignment(Cell.ALIGN_BOTTOM);
		}
	}

	/**
	 * Maps the report's border line-style codes to RTF border styles; any code not listed, such as
	 * 2, falls back to 1.
	 */
	private int frBorder2RTFBorder(int border) {
		switch (border) {
			case 0:
				return 0;
			case 1:
				return 1;
			case 3:
			case 14:
				return 5;
			case 4:
				return 4;
			case 5:
				return 1;
			case 6:
				return 7;
			case 7:
				return 4;
			case 9:
				return 8;
			case 11:
				return 9;
			case 15:
				return 7;

		}
		return 1;
	}

	private float frBorderWidth2RTFBorderWidth(int border) {
		return GraphHelper.getLineStyleSize(border);
	}

	private Font frFont2RTFFont(FRFont frFont) {
		int style;
		int fontStyle = frFont.getStyle();
		// Style 3 is bold plus italic; unknown style values fall back to normal.
		switch (fontStyle) {
			case FRFont.PLAIN:
				style = Font.NORMAL;
				break;
			case FRFont.BOLD:
				style = Font.BOLD;
				break;
			case FRFont.ITALIC:
				style = Font.ITALIC;
				break;
			case 3:
				style = Font.BOLDITALIC;
				break;
			default:
				style = Font.NORMAL;
		}
		// Shadow, strikethrough and underline each add a separate flag value to the style, so they
		// can combine with bold and italic.
		if (frFont.isShadow()) {
			style += 32;
		}
		if (frFont.isStrikethrough()) {
			style += 8;
		}
		if (frFont.getUnderline() != 0) {
			style += 4;
		}

		String fontfamily = frFont.getFamily();
		int rtfFontCharSet = 0;
		// 转为GBK 编码
		// GBK(汉字内码扩展规范)，还有GB2312(汉字内码国家标准)，GBK和GB2312向下兼容，GB2312编码的文字可以用GBK解码，不会出现乱码的。
		// 转成iso-8859-1， charset就是134
		try {
			// Each GB18030 byte becomes one ISO-8859-1 character, so the font name's bytes pass
			// through unchanged to RTF together with charset 134.
			fontfamily = new String(fontfamily.getBytes("gb18030"), "iso-8859-1");
			rtfFontCharSet = DEFAULT_CHARSET;
		} catch (UnsupportedEncodingException e) {
			// 编码不支持时保留原字体名和默认字符集
		}
		return new RtfFont(fontfamily, frFont.getSize2D(), style, frFont.getForeground(), rtfFontCharSet);
	}
}
