/*
 * Exports report pages to PDF with each cell's text written as real PDF text rather than drawn as
 * shapes. paintPage first paints the header and footer onto the page graphics. It then runs a
 * PDF2Painter subclass whose cell hook lets the painter draw the cell and, for plain text values,
 * records the text, style, value and page-space box in a shared list. Once the painter's convert
 * returns, writeText lays out each recorded text in an iText ColumnText on the content byte, and
 * toITextStyle turns the cell font's flags into iText style bits.
 */
package com.fr.io.exporter;

import com.fr.base.BaseUtils;
import com.fr.base.Formula;
import com.fr.base.Painter;
import com.fr.base.Style;
import com.fr.base.Utils;
import com.fr.general.FRFont;
import com.fr.main.headerfooter.ReportHF;
import com.fr.page.PDF2Painter;
import com.fr.page.ReportPage;
import com.fr.report.cell.cellattr.CellGUIAttr;
import com.fr.report.cell.cellattr.PageExportCellElement;
import com.fr.report.cell.cellattr.core.ResultSubReport;
import com.fr.report.stable.ReportSettings;
import com.lowagie.text.Element;
import com.lowagie.text.Font;
import com.lowagie.text.FontFactory;
import com.lowagie.text.Phrase;
import com.lowagie.text.pdf.ColumnText;
import com.lowagie.text.pdf.PdfContentByte;

import java.awt.Graphics2D;
import java.awt.Image;
import java.awt.Rectangle;
import java.awt.geom.Rectangle2D;
import java.util.ArrayList;
import java.util.List;

import javax.swing.SwingConstants;

/**
 * PDF导出, 单元格的文字写成PDF文字(可选中, 可查找), 不画成图形.
 * Backgrounds, borders, images, sub-reports and charts are painted by PDF2Painter; header and
 * footer are painted as in the plain export. The cell texts are written after the page's graphics,
 * so no background covers them.
 */
public class PDFExporter2 extends PDFExporter {

	public PDFExporter2() {
		this(false);
	}

	public PDFExporter2(boolean isPrint) {
		super(isPrint);
	}

	/**
	 * The texts are collected inside the painter hook but written to cb only after convert
	 * returns; height is passed on to writeText, which needs it to flip the y axis.
	 */
	protected void paintPage(ReportPage page, Graphics2D graphics, PdfContentByte cb, float width, float height) throws Exception {
		paintHeaderFooter(page.deriveResolution(EXPORT_RESOLUTION), graphics);
		// Each entry is an Object[] of text, style, value and area, read back by position in the
		// loop below.
		final List texts = new ArrayList();
		// Inside the painter g2d is the painter's own graphics, moved to the content area.
		new PDF2Painter(page, graphics, EXPORT_RESOLUTION, isPrint()) {
			protected void paintCellContent(CellGUIAttr attr, boolean printOnly, PageExportCellElement ce, Rectangle bounds, Rectangle clip) {
				super.paintCellContent(attr, printOnly, ce, bounds, clip);
				if (!attr.isPrintContent()) {
					return;
				}
				Object value = ce.getValue();
				// A formula's result may itself be a formula, so results are unwrapped until a
				// non-formula value is reached.
				while (value instanceof Formula) {
					value = ((Formula) value).getResult();
				}
				value = Utils.resolveOtherValue(value, attr.isShowAsImage());
				// Nothing is recorded for empty values, images or sub-report results; their
				// drawing is left to the painter.
				if (value == null || value instanceof Image || value instanceof ResultSubReport) {
					return;
				}
				Style style = ce.getStyle() == null ? Style.DEFAULT_STYLE : ce.getStyle();
				// Painter values are not text, so they go through Style.paintContent on the
				// painter's graphics and are not recorded.
				if (value instanceof Painter) {
					Style.paintContent(g2d, value, resolution, style, bounds, clip);
					return;
				}
				String text = Style.valueToText(value, style.getFormat());
				// Values whose formatted text is null or empty add no PDF text.
				if (text == null || text.length() == 0) {
					return;
				}
				// bounds are in the painter's content-area coordinates; mapping them through g2d's
				// transform gives the cell box in page coordinates, which writeText then flips.
				Rectangle2D area = g2d.getTransform().createTransformedShape(bounds).getBounds2D();
				texts.add(new Object[]{text, style, value, area});
			}
		}.convert();

		for (int i = 0; i < texts.size(); i++) {
			Object[] item = (Object[]) texts.get(i);
			writeText(cb, (String) item[0], (Style) item[1], item[2], (Rectangle2D) item[3], height);
		}
	}

	/**
	 * Header and footer both span the paper width less the left and right margins. The header
	 * starts at the top margin with the settings' header height; the footer ends at the bottom
	 * margin, so its top is paper height minus bottom margin minus footer height.
	 */
	private void paintHeaderFooter(ReportPage page, Graphics2D g2d) {
		ReportSettings settings = page.getReportSettings();
		int left = page.getMarginLeft().toPixI(EXPORT_RESOLUTION);
		int width = page.getPaperWidth().toPixI(EXPORT_RESOLUTION) - left - page.getMarginRight().toPixI(EXPORT_RESOLUTION);
		ReportHF header = page.getHeader();
		if (header != null) {
			header.paint(g2d, new Rectangle2D.Double(left, page.getMarginTop().toPixI(EXPORT_RESOLUTION), width,
							settings.getHeaderHeight().toPixI(EXPORT_RESOLUTION)), width, page.getCurrentPageNumber(),
					page.getTotalPages(), page.getFirstPage(), isPrint(), EXPORT_RESOLUTION);
		}
		ReportHF footer = page.getFooter();
		if (footer != null) {
			int footerHeight = settings.getFooterHeight().toPixI(EXPORT_RESOLUTION);
			int top = page.getPaperHeight().toPixI(EXPORT_RESOLUTION) - page.getMarginBottom().toPixI(EXPORT_RESOLUTION) - footerHeight;
			footer.paint(g2d, new Rectangle2D.Double(left, top, width, footerHeight), width, page.getCurrentPageNumber(),
					page.getTotalPages(), page.getFirstPage(), isPrint(), EXPORT_RESOLUTION);
		}
	}

	/**
	 * Writes one cell's text inside its area; PDF y runs upwards from the page bottom.
	 */
	private void writeText(PdfContentByte cb, String text, Style style, Object value, Rectangle2D area, float pageHeight) throws Exception {
		FRFont frFont = style.getFRFont();
		// FontFactory looks the font up by the cell font's family name, with the cell font size,
		// the style bits and the foreground colour.
		Font font = FontFactory.getFont(frFont.getFamily(), frFont.getSize2D(), toITextStyle(frFont), frFont.getForeground());
		// Leading is 1.2 times the font size plus the style's line spacing, e.g. a 10pt font with
		// spacing 2 gives 14.
		float leading = frFont.getSize2D() * 1.2f + style.getLineSpacing();
		int alignment = BaseUtils.getAlignment4Horizontal(style, value);
		int pdfAlignment = alignment == SwingConstants.CENTER ? Element.ALIGN_CENTER : (alignment == SwingConstants.RIGHT ? Element.ALIGN_RIGHT : Element.ALIGN_LEFT);

		// Padding narrows the box only horizontally; the vertical edges are the cell's own.
		float llx = (float) area.getX() + style.getPaddingLeft();
		float urx = (float) area.getMaxX() - style.getPaddingRight();
		// Java2D y grows downwards, so both edges are subtracted from the page height: on an
		// 842-high page, a cell at y 100 and 20 high gives ury 742 and lly 722.
		float ury = pageHeight - (float) area.getY();
		float lly = pageHeight - (float) area.getMaxY();
		// The line count comes only from the newlines in the text; lines that ColumnText wraps are
		// not counted.
		int lines = text.split("\n").length;
		// free is the height left over after the lines: a 20-high box with one line of leading 12
		// leaves 8, so middle alignment lowers ury by 4 and bottom alignment by 8. When free is
		// not positive, neither shift applies.
		float free = (ury - lly) - lines * leading;
		// 0: middle, 3: bottom; otherwise the text starts at the top.
		if (free > 0 && style.getVerticalAlignment() == SwingConstants.CENTER) {
			ury -= free / 2;
		} else if (free > 0 && style.getVerticalAlignment() == SwingConstants.BOTTOM) {
			ury -= free;
		}
		ColumnText ct = new ColumnText(cb);
		// The right edge is kept at least one unit past the left, so paddings wider than the cell
		// still leave the column a width; go() wraps the phrase inside the box with the chosen
		// alignment and writes it to cb.
		ct.setSimpleColumn(new Phrase(leading, text, font), llx, lly, Math.max(urx, llx + 1), ury, leading, pdfAlignment);
		ct.go();
	}

	/**
	 * Builds iText style bits by OR-ing: a bold italic font gives BOLD|ITALIC. Any non-zero
	 * underline kind maps to iText's single underline.
	 */
	private int toITextStyle(FRFont frFont) {
		int style = Font.NORMAL;
		if (frFont.isBold()) {
			style |= Font.BOLD;
		}
		if (frFont.isItalic()) {
			style |= Font.ITALIC;
		}
		if (frFont.getUnderline() != 0) {
			style |= Font.UNDERLINE;
		}
		if (frFont.isStrikethrough()) {
			style |= Font.STRIKETHRU;
		}
		return style;
	}
}
