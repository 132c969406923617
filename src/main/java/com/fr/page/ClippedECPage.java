/*
 * Cuts one page out of a result element case. Given row and column ranges, it builds a page grid
 * with row heights and column widths copied from the source, page cells cut from the source cells,
 * and float elements moved into page coordinates. rowMap and columnMap link each page row and
 * column back to its source index. The cell list, grid and float list are filled once at
 * construction, then read by the ElementGetter methods, painting, HTML output and writeXML.
 * XMLClippedReportPage rebuilds the same state from that XML without a source.
 */
package com.fr.page;

import com.fr.base.DynamicNumberList;
import com.fr.base.DynamicPixList;
import com.fr.base.DynamicUnitList;
import com.fr.base.FRContext;
import com.fr.base.Style;
import com.fr.xml.SynchronizedStyleList;
import com.fr.general.ComparatorUtils;
import com.fr.page.stable.PaperSetting;
import com.fr.page.stable.ReportPageAttr;
import com.fr.report.ReportHelper;
import com.fr.report.ResultReport;
import com.fr.report.cell.CellElement;
import com.fr.report.cell.DefaultPageCellElement;
import com.fr.report.cell.FloatElement;
import com.fr.report.cell.cellattr.PageExportCellElement;
import com.fr.report.elementcase.ElementGetter;
import com.fr.report.elementcase.ResultElementCase;
import com.fr.stable.FT;
import com.fr.stable.html.Tag;
import com.fr.stable.unit.FU;
import com.fr.stable.unit.UNIT;
import com.fr.stable.unit.UNITConstants;
import com.fr.stable.web.Repository;
import com.fr.stable.xml.XMLPrintWriter;
import com.fr.stable.xml.XMLReadable;
import com.fr.stable.xml.XMLableReader;
import com.fr.web.core.HTMLConverter;

import java.awt.Graphics2D;
import java.awt.geom.Rectangle2D;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

/**
 * 报表块分页后的一页: 由若干行区间和列区间(FT, to不含)截取的单元格.
 * The row ranges are laid one after another on the page (repeated header rows, the body rows,
 * repeated footer rows), and so are the column ranges. A cell of the source that meets a row range
 * and a column range is placed on the page, its spans cut to the part inside the ranges; a cell in a
 * repeated range appears on every page that repeats it.
 */
public class ClippedECPage extends ClippedReportPage implements ElementGetter {

	protected ResultReport source_report;
	protected ResultElementCase source_ec;
	protected int startRow;
	protected PaperSetting paperSetting;

	/**
	 * Source row of each page row and source column of each page column.
	 */
	protected int[] rowMap = new int[0];
	protected int[] columnMap = new int[0];

	/**
	 * Page cells in creation order, which is the order cellIterator, intersect and writeXML
	 * follow.
	 */
	protected List cellList = new ArrayList();
	/**
	 * Indexed [row][column]. Each slot holds the page cell covering it, so a spanned cell fills
	 * every slot it spans.
	 */
	protected CellElement[][] cellGrid = new CellElement[0][0];
	protected List floatList = new ArrayList();

	/**
	 * Lengths of the page's rows and columns, indexed by page position rather than source
	 * position.
	 */
	protected DynamicUnitList rowHeightList = new DynamicUnitList(UNITConstants.DEFAULT_ROW_HEIGHT);
	protected DynamicUnitList columnWidthList = new DynamicUnitList(UNITConstants.DEFAULT_COL_WIDTH);
	/**
	 * Pixel lengths given by the page generator; when null they follow the row heights and column
	 * widths.
	 */
	private DynamicPixList rowPixList;
	private DynamicPixList columnPixList;

	public ClippedECPage(ResultReport source_report, ResultElementCase source_ec, int start_row,
			PaperSetting paperSetting, FT[] cut_row_fts, FT[] cut_column_fts, int x, int y) {
		this(source_report, source_ec, start_row, paperSetting, cut_row_fts, cut_column_fts, UNIT.ZERO, UNIT.ZERO, x, y);
	}

	public ClippedECPage(ResultReport source_report, ResultElementCase source_ec, int start_row,
			PaperSetting paperSetting, FT[] cut_row_fts, FT[] cut_column_fts, UNIT offsetX, UNIT offsetY,
			int x, int y) {
		super(offsetX, offsetY, x, y);
		this.source_report = source_report;
		this.source_ec = source_ec;
		this.startRow = start_row;
		this.paperSetting = paperSetting;
		if (source_ec != null) {
			// Null range arrays are treated as empty, which gives a page with no rows or columns.
			// Without a source element case nothing is clipped and the page stays empty.
			clip(cut_row_fts == null ? new FT[0] : cut_row_fts, cut_column_fts == null ? new FT[0] : cut_column_fts);
		}
	}

	private static int[] toMap(FT[] fts) {
		// Ranges with to <= from add nothing. For example, ranges [0,2) and [10,13) give the map
		// 0, 1, 10, 11, 12, which is five page rows.
		int size = 0;
		for (int i = 0; i < fts.length; i++) {
			size += Math.max(0, fts[i].to - fts[i].from);
		}
		int[] map = new int[size];
		int k = 0;
		for (int i = 0; i < fts.length; i++) {
			for (int j = fts[i].from; j < fts[i].to; j++) {
				map[k++] = j;
			}
		}
		return map;
	}

	private void clip(FT[] rowFts, FT[] columnFts) {
		this.rowMap = toMap(rowFts);
		this.columnMap = toMap(columnFts);
		DynamicUnitList sourceRows = ReportHelper.getRowHeightList(source_ec);
		DynamicUnitList sourceColumns = ReportHelper.getColumnWidthList(source_ec);
		// Each page row takes the height of its source row, so a header row repeated on every page
		// keeps its height.
		this.rowHeightList = new DynamicUnitList(UNITConstants.DEFAULT_ROW_HEIGHT, rowMap.length);
		for (int i = 0; i < rowMap.length; i++) {
			rowHeightList.set(i, sourceRows.get(rowMap[i]));
		}
		this.columnWidthList = new DynamicUnitList(UNITConstants.DEFAULT_COL_WIDTH, columnMap.length);
		for (int i = 0; i < columnMap.length; i++) {
			columnWidthList.set(i, sourceColumns.get(columnMap[i]));
		}
		this.cellGrid = new CellElement[rowMap.length][columnMap.length];

		Iterator it = source_ec.cellIterator();
		while (it.hasNext()) {
			CellElement ce = (CellElement) it.next();
			// rowOffset is the first page row of the current range. It grows by each range's
			// length whether or not the cell meets that range. columnOffset is reset for every row
			// range.
			int rowOffset = 0;
			for (int i = 0; i < rowFts.length; i++) {
				int rowFrom = Math.max(ce.getRow(), rowFts[i].from);
				// Half-open overlap of the cell's rows with the range. For example, a cell at row
				// 1 spanning 3 rows meets [0,2) on row 1 only: page row 0+1-0 = 1, span 1. It
				// misses [10,13).
				int rowTo = Math.min(ce.getRow() + ce.getRowSpan(), rowFts[i].to);
				if (rowFrom < rowTo) {
					int columnOffset = 0;
					for (int j = 0; j < columnFts.length; j++) {
						int columnFrom = Math.max(ce.getColumn(), columnFts[j].from);
						int columnTo = Math.min(ce.getColumn() + ce.getColumnSpan(), columnFts[j].to);
						if (columnFrom < columnTo) {
							// A source cell that meets several ranges yields one page cell per
							// row-range and column-range pair, each with its spans cut to that
							// pair.
							addCell(createPageExportCellElement(ce, rowOffset + rowFrom - rowFts[i].from,
									columnOffset + columnFrom - columnFts[j].from, rowTo - rowFrom, columnTo - columnFrom));
						}
						columnOffset += Math.max(0, columnFts[j].to - columnFts[j].from);
					}
				}
				rowOffset += Math.max(0, rowFts[i].to - rowFts[i].from);
			}
		}
		// Floats are placed after the cells, using the source lengths fetched above.
		clipFloats(rowFts, columnFts, sourceRows, sourceColumns);
	}

	/**
	 * A float element goes on the page whose ranges hold its top left corner, placed relative to
	 * the page.
	 */
	private void clipFloats(FT[] rowFts, FT[] columnFts, DynamicUnitList sourceRows, DynamicUnitList sourceColumns) {
		Iterator it = source_ec.floatIterator();
		while (it.hasNext()) {
			FloatElement fe = (FloatElement) it.next();
			// Distances are compared in FU. Only the top left corner is tested, and the float's
			// size is not cut here.
			long[] left = locate(fe.getLeftDistance().toFU(), columnFts, sourceColumns);
			long[] top = locate(fe.getTopDistance().toFU(), rowFts, sourceRows);
			if (left == null || top == null) {
				continue;
			}
			try {
				// The clone gets the page-relative distances; the source float is not changed.
				FloatElement clipped = (FloatElement) fe.clone();
				clipped.setLeftDistance_inClippedPage(FU.getInstance(left[0]));
				clipped.setTopDistance_inClippedPage(FU.getInstance(top[0]));
				floatList.add(clipped);
			} catch (CloneNotSupportedException e) {
				// A float that can't be cloned is logged and left off the page.
				FRContext.getLogger().error(e.getMessage(), e);
			}
		}
	}

	/**
	 * The distance on the page of a point at the given distance from the source's edge, or null
	 * when no range holds it.
	 */
	private static long[] locate(long distance, FT[] fts, DynamicUnitList lengths) {
		// pageOffset sums the lengths of earlier ranges, so the result is measured from the page's
		// own left or top edge.
		long pageOffset = 0;
		for (int i = 0; i < fts.length; i++) {
			// Range edges are in FU from the start of the source. For example, with every column
			// 100 FU wide, range [2,4) spans 200 to 400, so a float at 250 is placed 50 FU into
			// it, plus the widths of earlier ranges.
			long start = lengths.getRangeValueFromZero(fts[i].from).toFU();
			long end = lengths.getRangeValueFromZero(fts[i].to).toFU();
			// The first range holding the point wins. end is exclusive, so a point exactly on a
			// range's end goes to a later range or to none.
			if (distance >= start && distance < end) {
				// Wrapped in an array so that null can mean not found.
				return new long[]{pageOffset + distance - start};
			}
			pageOffset += end - start;
		}
		return null;
	}

	protected void addCell(CellElement ce) {
		cellList.add(ce);
		// Grid filling is clamped to the grid bounds, so a cell spanning past the last row or
		// column fills only what fits. A later cell overwrites earlier ones in shared slots, while
		// both stay in cellList.
		for (int r = ce.getRow(), rowEnd = Math.min(ce.getRow() + ce.getRowSpan(), cellGrid.length); r < rowEnd; r++) {
			for (int c = ce.getColumn(), columnEnd = Math.min(ce.getColumn() + ce.getColumnSpan(), cellGrid[r].length); c < columnEnd; c++) {
				cellGrid[r][c] = ce;
			}
		}
	}

	/**
	 * 生成页面上的单元格, 子类可以换成其他类型
	 */
	protected PageExportCellElement createPageExportCellElement(CellElement ce,
			int paper_cell_row, int paper_cell_column, int stack_row_span, int stack_column_span) {
		// The row and column here are page positions, and the spans are already cut to the ranges.
		return new PageExportCellElement(ce, paper_cell_row, paper_cell_column, stack_row_span, stack_column_span);
	}

	public ResultReport getSourceReport() {
		return source_report;
	}

	public ResultElementCase getSourceElementCase() {
		return source_ec;
	}

	public PaperSetting getPaperSetting() {
		return paperSetting;
	}

	/**
	 * 页面上第row行对应的原行号
	 */
	public int getSourceRow(int row) {
		// Returns -1 outside the page.
		return row >= 0 && row < rowMap.length ? rowMap[row] : -1;
	}

	/**
	 * 页面上第column列对应的原列号
	 */
	public int getSourceColumn(int column) {
		return column >= 0 && column < columnMap.length ? columnMap[column] : -1;
	}

	public ReportPageAttr getReportPageAttr() {
		return source_ec == null ? null : source_ec.getReportPageAttr();
	}

	public CellElement getCellElement(int column, int row) {
		// Out-of-range coordinates give null rather than an exception; column comes before row.
		if (row < 0 || row >= cellGrid.length || column < 0 || column >= cellGrid[row].length) {
			return null;
		}
		return cellGrid[row][column];
	}

	public Object getCellValue(int column, int row) {
		CellElement ce = getCellElement(column, row);
		return ce == null ? null : ce.getValue();
	}

	public Iterator cellIterator() {
		return cellList.iterator();
	}

	public Iterator getColumn(int column) {
		// Every cell covering the column in any row, including spans that only pass through it.
		return intersect(column, 0, 1, getRowCount());
	}

	public Iterator getRow(int row) {
		List list = new ArrayList();
		for (Iterator it = intersect(0, row, getColumnCount(), 1); it.hasNext(); ) {
			CellElement ce = (CellElement) it.next();
			// Unlike getColumn, this returns only cells that start on this row, so a merged cell
			// starting above is left out.
			if (ce.getRow() == row) {
				list.add(ce);
			}
		}
		return list.iterator();
	}

	public Iterator intersect(int column, int row, int columnSpan, int rowSpan) {
		List list = new ArrayList();
		for (int i = 0, len = cellList.size(); i < len; i++) {
			CellElement ce = (CellElement) cellList.get(i);
			// Half-open rectangle overlap. For example, a cell at column 2 spanning 2 meets a
			// query at column 3 with width 1, since 2 < 4 and 3 < 4.
			if (ce.getColumn() < column + columnSpan && column < ce.getColumn() + ce.getColumnSpan()
					&& ce.getRow() < row + rowSpan && row < ce.getRow() + ce.getRowSpan()) {
				list.add(ce);
			}
		}
		return list.iterator();
	}

	public int getColumnCount() {
		return columnMap.length;
	}

	public int getRowCount() {
		return rowMap.length;
	}

	public FU getColumnWidth(int column) {
		return FU.getInstance(columnWidthList.get(column).toFU());
	}

	public FU getRowHeight(int row) {
		return FU.getInstance(rowHeightList.get(row).toFU());
	}

	public Iterator floatIterator() {
		return floatList.iterator();
	}

	public FloatElement getFloatElement(String name) {
		for (int i = 0, len = floatList.size(); i < len; i++) {
			FloatElement fe = (FloatElement) floatList.get(i);
			if (ComparatorUtils.equals(name, fe.getName())) {
				return fe;
			}
		}
		return null;
	}

	public void setColumnWidthDynamicPixList(DynamicPixList list) {
		this.columnPixList = list;
	}

	public void setRowHeightDynamicPixList(DynamicPixList list) {
		this.rowPixList = list;
	}

	/**
	 * 各列在当前分辨率下的像素宽度
	 */
	public DynamicNumberList getColumnWidthDynamicPixList() {
		return toPix(columnPixList, columnWidthList, getColumnCount(), UNITConstants.DEFAULT_COL_WIDTH);
	}

	/**
	 * 各行在当前分辨率下的像素高度
	 */
	public DynamicNumberList getRowHeightDynamicPixList() {
		return toPix(rowPixList, rowHeightList, getRowCount(), UNITConstants.DEFAULT_ROW_HEIGHT);
	}

	private DynamicNumberList toPix(DynamicPixList given, DynamicUnitList lengths, int count, UNIT defaultValue) {
		DynamicPixList pix = given == null ? lengths.toDynamicPixList() : given;
		// Entries past count fall back to the default length converted at the current resolution.
		DynamicNumberList list = new DynamicNumberList(defaultValue.toPixI(resolution));
		for (int i = 0; i < count; i++) {
			list.set(i, pix.get(i, resolution));
		}
		return list;
	}

	public void paintPage(PagePainter pc, Graphics2D g2d, int resolution) {
		// The resolution is derived first because the pixel lists below are computed with it.
		this.deriveResolution(resolution);
		DynamicNumberList columnPxs = getColumnWidthDynamicPixList();
		DynamicNumberList rowPxs = getRowHeightDynamicPixList();
		int stdX = offsetX.toPixI(resolution);
		int stdY = offsetY.toPixI(resolution);
		// Cells are prepared before floats, with the page offsets in pixels.
		pc.prepareCell(this, columnPxs, rowPxs, stdX, stdY);
		pc.prepareFloat(this, columnPxs, rowPxs, stdX, stdY);
	}

	public void writeHTML(HTMLConverter wc, Tag tag, Rectangle2D rect_O, Repository repo) {
		wc.writeContent(tag, this, repo);
	}

	public UNIT getActualWidth() {
		// Total width in units from column 0 to the last page column; getContentWidth gives the
		// same span in pixels.
		return columnWidthList.getRangeValueFromZero(getColumnCount());
	}

	public UNIT getActualHeight() {
		return rowHeightList.getRangeValueFromZero(getRowCount());
	}

	public int getContentWidth() {
		return getColumnWidthDynamicPixList().getRangeValue(0, getColumnCount());
	}

	public int getContentHeight() {
		return getRowHeightDynamicPixList().getRangeValue(0, getRowCount());
	}

	/**
	 * Writes the offsets, the row heights and column widths (in FU) and the cells with their shown
	 * values; XMLClippedReportPage reads them back.
	 */
	public void writeXML(XMLPrintWriter writer) {
		super.writeXML(writer);
		// Lengths are written as comma-separated FU counts. For example, rows of 20, 20 and 40 FU
		// give 20,20,40, which readLengths parses back.
		writer.startTAG("RowHeight").textNode(lengthsToString(rowHeightList, getRowCount())).end();
		writer.startTAG("ColumnWidth").textNode(lengthsToString(columnWidthList, getColumnCount())).end();
		writer.startTAG("CellElementList");
		for (int i = 0, len = cellList.size(); i < len; i++) {
			CellElement ce = (CellElement) cellList.get(i);
			writer.startTAG("C").attr("c", ce.getColumn()).attr("r", ce.getRow());
			// Spans of 1 are not written. The style goes in as an index into the shared
			// synchronized style list, and only when it differs from the default.
			if (ce.getColumnSpan() > 1) {
				writer.attr("cs", ce.getColumnSpan());
			}
			if (ce.getRowSpan() > 1) {
				writer.attr("rs", ce.getRowSpan());
			}
			Style style = ce.getStyle();
			if (style != null && !ComparatorUtils.equals(style, Style.DEFAULT_STYLE)) {
				writer.attr("s", SynchronizedStyleList.getSynchronizedStyleList().indexOfStyle(style));
			}
			ce.writeCommonResultAttrXML(writer);
			writer.end();
		}
		writer.end();
	}

	private static String lengthsToString(DynamicUnitList list, int count) {
		StringBuffer sb = new StringBuffer();
		for (int i = 0; i < count; i++) {
			if (i > 0) {
				sb.append(',');
			}
			sb.append(list.get(i).toFU());
		}
		return sb.toString();
	}

	public Object clone() throws CloneNotSupportedException {
		// The new lists hold the same cell and float objects; nothing else is copied here.
		ClippedECPage cloned = (ClippedECPage) super.clone();
		cloned.cellList = new ArrayList(cellList);
		cloned.floatList = new ArrayList(floatList);
		return cloned;
	}

	/**
	 * 没有内容的页
	 */
	public static class EmptyClippedReportPage extends ClippedECPage {

		public EmptyClippedReportPage() {
			// With no source element case the constructor skips clipping, so the page has no rows,
			// columns, cells or floats.
			super(null, null, 0, null, new FT[0], new FT[0], 0, 0);
		}
	}

	/**
	 * 从XML读回的页: 没有原报表, 单元格和行高列宽都来自XML.
	 */
	public static class XMLClippedReportPage extends ClippedECPage implements XMLReadable {

		public XMLClippedReportPage() {
			super(null, null, 0, null, new FT[0], new FT[0], 0, 0);
		}

		public void readXML(XMLableReader reader) {
			reader.readXMLObject(new XMLReadable() {
				public void readXML(XMLableReader reader) {
					if (!reader.isChildNode()) {
						return;
					}
					String tagName = reader.getTagName();
					if ("ClippedAttr".equals(tagName)) {
						// Offsets are read as FU counts, defaulting to 0.
						offsetX = FU.getInstance(reader.getAttrAsLong("x", 0));
						offsetY = FU.getInstance(reader.getAttrAsLong("y", 0));
					} else if ("RowHeight".equals(tagName)) {
						rowHeightList = readLengths(reader.getElementValue(), UNITConstants.DEFAULT_ROW_HEIGHT);
					} else if ("ColumnWidth".equals(tagName)) {
						columnWidthList = readLengths(reader.getElementValue(), UNITConstants.DEFAULT_COL_WIDTH);
					} else if ("CellElementList".equals(tagName)) {
						// The maps and grid are sized from the lengths read so far, so RowHeight
						// and ColumnWidth must come before CellElementList, which is the order
						// writeXML emits them in.
						rowMap = new int[rowHeightList.size()];
						columnMap = new int[columnWidthList.size()];
						cellGrid = new CellElement[rowMap.length][columnMap.length];
						reader.readXMLObject(new XMLReadable() {
							public void readXML(XMLableReader reader) {
								if (reader.isChildNode() && "C".equals(reader.getTagName())) {
									DefaultPageCellElement ce = new DefaultPageCellElement();
									reader.readXMLObject(ce);
									// Cells go through addCell, so they fill the grid the same way
									// clipped cells do.
									addCell(ce);
								}
							}
						});
					}
				}
			});
		}

		private static DynamicUnitList readLengths(String text, UNIT defaultValue) {
			DynamicUnitList list = new DynamicUnitList(defaultValue);
			// Null or empty text returns the list with no entries set.
			if (text == null || text.length() == 0) {
				return list;
			}
			String[] parts = text.split(",");
			for (int i = 0; i < parts.length; i++) {
				// Each comma-separated part is trimmed and parsed as a long FU count; a
				// non-numeric part throws NumberFormatException.
				list.set(i, FU.getInstance(Long.parseLong(parts[i].trim())));
			}
			return list;
		}
	}
}
