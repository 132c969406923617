/*
 * Keeps a report area's cells in a CellCase, its floating elements in a list ordered bottom to
 * top, row heights and column widths in two DynamicUnitLists, and an optional page attribute. Cell
 * calls delegate to the CellCase. Inserting or removing a row or column first shifts the CellCase,
 * then passes a MOD object through __mod_column_row so that widths, heights, formulas, parent
 * references and the page attribute follow. Fit-to-content sizing measures text on a shared 1x1
 * image at a resolution of 96. XML reading and writing cover the same state, and the clone methods
 * and equals handle the cells apart from the other attributes.
 */
package com.fr.report.elementcase;

import com.fr.base.BaseUtils;
import com.fr.base.DynamicUnitList;
import com.fr.base.Formula;
import com.fr.base.MOD_COLUMN_ROW;
import com.fr.base.Style;
import com.fr.base.Utils;
import com.fr.general.ComparatorUtils;
import com.fr.page.stable.ReportPageAttr;
import com.fr.report.cell.CellElement;
import com.fr.report.cell.FloatElement;
import com.fr.report.cell.TemplateCellElement;
import com.fr.report.cell.cellattr.CellExpandAttr;
import com.fr.report.cellcase.CellCase;
import com.fr.report.cellcase.DefaultCellCase;
import com.fr.report.elementcase.mod.InsertDeleteRowOrColumnAction;
import com.fr.stable.ColumnRow;
import com.fr.stable.StringUtils;
import com.fr.stable.unit.FU;
import com.fr.stable.unit.UNIT;
import com.fr.stable.unit.UNITConstants;
import com.fr.stable.xml.XMLPrintWriter;
import com.fr.stable.xml.XMLReadable;
import com.fr.stable.xml.XMLableReader;
import com.fr.xml.ReportXMLUtils;
import com.fr.xml.SynchronizedStyleList;

import java.awt.Font;
import java.awt.FontMetrics;
import java.awt.Graphics2D;
import java.awt.image.BufferedImage;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

/**
 * 单元格区域的公共实现: 单元格放在CellCase里, 悬浮元素按层次放在列表里,
 * 另有行高列宽和分页属性.
 */
public abstract class AbstractElementCase implements ElementCase, Cloneable, java.io.Serializable {

	/**
	 * Passed to every pixel conversion and font lookup in the fit-to-content methods, so measured
	 * text and converted heights and widths share one scale.
	 */
	private static final int RESOLUTION = 96;

	/**
	 * Replaced as a whole by setCellCase, clone and cloneWithoutCellCase; every other cell call
	 * delegates to whatever object is held here.
	 */
	protected CellCase cellcase = new DefaultCellCase();
	/**
	 * List order is stacking order: index 0 is lowest, and the restacking methods only reorder
	 * this list.
	 */
	private List floatElementList = new ArrayList();
	/**
	 * readXML replaces this whole list rather than editing it, and cloneAttrTo gives each clone
	 * the result of this list's clone().
	 */
	private DynamicUnitList rowHeightList_DEC = new DynamicUnitList(UNITConstants.DEFAULT_ROW_HEIGHT);
	private DynamicUnitList columnWidthList_DEC = new DynamicUnitList(UNITConstants.DEFAULT_COL_WIDTH);
	/**
	 * Null until set or read from XML; while null, writing skips its tag and row or column changes
	 * leave it alone.
	 */
	private ReportPageAttr reportPageAttr = null;

	/**
	 * 创建默认单元格, setCellValue在空位置上用它
	 */
	protected abstract CellElement createDefaultCellElementCase();

	//----------------------------------------------------------------
	// 单元格
	//----------------------------------------------------------------

	public CellCase getCellCase() {
		return cellcase;
	}

	public void setCellCase(CellCase cellCase) {
		this.cellcase = cellCase;
	}

	public void addCellElement(CellElement element) {
		addCellElement(element, true);
	}

	/**
	 * @param overwrite 为true时先移除单元格区域里原有的单元格; 读模板时用false
	 */
	public void addCellElement(CellElement element, boolean overwrite) {
		// A null element is ignored instead of being passed to the CellCase.
		if (element == null) {
			return;
		}
		cellcase.add(element, overwrite);
	}

	public boolean removeCellElement(CellElement element) {
		if (element == null) {
			return false;
		}
		// Removes only when this exact object sits at its own position; an empty spot or a
		// different object there returns false and changes nothing.
		CellElement current = getCellElement(element.getColumn(), element.getRow());
		if (current != element) {
			return false;
		}
		cellcase.removeCell(element.getColumn(), element.getRow());
		return true;
	}

	public CellElement removeCellElement(int column, int row) {
		return (CellElement) cellcase.removeCell(column, row);
	}

	public void removeAllCellElements() {
		cellcase.clear();
	}

	public CellElement getCellElement(int column, int row) {
		return (CellElement) cellcase.get(column, row);
	}

	public Object getCellValue(int column, int row) {
		CellElement ce = getCellElement(column, row);
		return ce == null ? null : ce.getValue();
	}

	/**
	 * 该位置没有单元格时新建一个默认单元格
	 */
	public void setCellValue(int column, int row, Object value) {
		CellElement ce = getCellElement(column, row);
		if (ce == null) {
			// An empty position gets a new default cell placed at column and row and added with
			// overwrite, so later reads find it there.
			ce = createDefaultCellElementCase();
			ce.setColumn(column);
			ce.setRow(row);
			ce.setValue(value);
			addCellElement(ce);
		} else {
			ce.setValue(value);
		}
	}

	public Iterator cellIterator() {
		return cellcase.cellIterator();
	}

	public Iterator getColumn(int column) {
		return cellcase.getColumn(column);
	}

	public Iterator getRow(int row) {
		return cellcase.getRow(row);
	}

	public Iterator intersect(int column, int row, int columnSpan, int rowSpan) {
		return cellcase.intersect(column, row, columnSpan, rowSpan);
	}

	public int getColumnCount() {
		return cellcase.getColumnCount();
	}

	public int getRowCount() {
		return cellcase.getRowCount();
	}

	/**
	 * 区域左上角的单元格占据整个区域; 没有时新建一个. 区域里其它单元格被移除.
	 */
	public void merge(int column, int row, int columnSpan, int rowSpan) {
		CellElement corner = getCellElement(column, row);
		if (corner == null) {
			// Without a corner cell a default one is created; its value stays unset.
			corner = createDefaultCellElementCase();
		}
		// Cells are copied out first so the CellCase is not changed while its intersect iterator
		// is still in use.
		List inside = new ArrayList();
		for (Iterator it = intersect(column, row, columnSpan, rowSpan); it.hasNext(); ) {
			inside.add(it.next());
		}
		for (int i = 0; i < inside.size(); i++) {
			CellElement ce = (CellElement) inside.get(i);
			// Any cell returned by intersect is removed whole, even one that reaches outside the
			// area; the old corner is removed too and added back below with the new spans.
			cellcase.removeCell(ce.getColumn(), ce.getRow());
		}
		corner.setColumn(column);
		corner.setRow(row);
		corner.setColumnSpan(columnSpan);
		corner.setRowSpan(rowSpan);
		// Added with overwrite so the corner replaces anything still at its position.
		addCellElement(corner, true);
	}

	public void insertColumn(int column) {
		// Cells move first; the MOD then shifts widths and rewrites formulas and parent references
		// against the new layout. The other three row and column methods keep the same order.
		cellcase.insertColumn(column);
		__mod_column_row(new com.fr.report.elementcase.mod.InsertColumnMOD(column, getColumnWidthList_DEC()));
	}

	public void insertRow(int row) {
		cellcase.insertRow(row);
		__mod_column_row(new com.fr.report.elementcase.mod.InsertRowMOD(row, getRowHeightList_DEC()));
	}

	public void removeColumn(int column) {
		cellcase.removeColumn(column);
		__mod_column_row(new com.fr.report.elementcase.mod.RemoveColumnMOD(column, getColumnWidthList_DEC()));
	}

	public void removeRow(int row) {
		cellcase.removeRow(row);
		__mod_column_row(new com.fr.report.elementcase.mod.RemoveRowMOD(row, getRowHeightList_DEC()));
	}

	/**
	 * 插入删除行列后调整行高列宽, 单元格里公式和父格引用的位置, 以及重复标题的范围.
	 *
	 * @return 传入的mod; 没有mod时为null, 表示什么都没改
	 */
	public Object __mod_column_row(MOD_COLUMN_ROW mod) {
		// A null MOD changes nothing and returns null, so callers can tell no modification ran.
		if (mod == null) {
			return null;
		}
		// Widths or heights are shifted before any cell reference is updated.
		mod.mod_cwidth_rheight();
		for (Iterator it = cellIterator(); it.hasNext(); ) {
			CellElement ce = (CellElement) it.next();
			Object value = ce.getValue();
			// Formula values rewrite their own references; other values stay as they are.
			if (value instanceof Formula) {
				((Formula) value).modColumnRow(mod);
			}
			// Only template cells carry expansion parents; the left and up parent positions are
			// remapped through the same MOD so they still point at the moved cells.
			if (ce instanceof TemplateCellElement) {
				CellExpandAttr attr = ((TemplateCellElement) ce).getCellExpandAttr();
				if (attr != null) {
					ColumnRow left = attr.getLeftParentColumnRow();
					if (left != null) {
						attr.setLeftParentColumnRow(mod.mod_columnrow(left));
					}
					ColumnRow up = attr.getUpParentColumnRow();
					if (up != null) {
						attr.setUpParentColumnRow(mod.mod_columnrow(up));
					}
				}
			}
		}
		// Other MOD kinds leave the page attribute untouched, and without a page attribute nothing
		// is done.
		if (reportPageAttr != null && mod instanceof InsertDeleteRowOrColumnAction) {
			((InsertDeleteRowOrColumnAction) mod).mod_pageAttr(reportPageAttr);
		}
		return mod;
	}

	public void recalculateCellCase() {
		cellcase.recalculate();
	}

	/**
	 * @param rorc 0按行, 其它按列
	 * @param n    该行(列)之前的单元格放进缓存
	 */
	public void cacheCellElement(int rorc, int n, boolean containCellStyle) {
		// rorc 0 passes n as the second toCache argument, any other value as the first, with 0 in
		// the other slot.
		if (rorc == 0) {
			cellcase.toCache(0, n, containCellStyle);
		} else {
			cellcase.toCache(n, 0, containCellStyle);
		}
	}

	public void releaseCellElementCache() {
		cellcase.releaseCache();
	}

	//----------------------------------------------------------------
	// 行高列宽
	//----------------------------------------------------------------

	public DynamicUnitList getRowHeightList_DEC() {
		return rowHeightList_DEC;
	}

	public void setRowHeightList_DEC(DynamicUnitList rowHeightList) {
		this.rowHeightList_DEC = rowHeightList;
	}

	public DynamicUnitList getColumnWidthList_DEC() {
		return columnWidthList_DEC;
	}

	public void setColumnWidthList_DEC(DynamicUnitList columnWidthList) {
		this.columnWidthList_DEC = columnWidthList;
	}

	/**
	 * Wrapped as FU whatever unit the list stores, so callers always get FU.
	 */
	public FU getColumnWidth(int column) {
		return FU.getInstance(columnWidthList_DEC.get(column).toFU());
	}

	public FU getRowHeight(int row) {
		return FU.getInstance(rowHeightList_DEC.get(row).toFU());
	}

	public void setColumnWidth(int column, UNIT columnWidth) {
		columnWidthList_DEC.set(column, columnWidth);
	}

	public void setRowHeight(int row, UNIT rowHeight) {
		rowHeightList_DEC.set(row, rowHeight);
	}

	/**
	 * 内容放不下时加大单元格最后一行的行高.
	 */
	public void shrinkTOFitRowHeightForCellElement(CellElement ce) {
		// Null, image or empty-text values need no sizing.
		String text = textOf(ce);
		if (text == null) {
			return;
		}
		// Available width spans every merged column in pixels; for example columns of 80 and 64
		// pixels give 144.
		int width = 0;
		for (int i = 0; i < ce.getColumnSpan(); i++) {
			width += getColumnWidth(ce.getColumn() + i).toPixI(RESOLUTION);
		}
		Style style = ce.getStyle();
		Graphics2D g2d = createGraphics();
		Font font = BaseUtils.getStyleFont(g2d, style, RESOLUTION);
		FontMetrics fm = g2d.getFontMetrics(font);
		// Lines come from wrapping at that width; the need is line count times line height plus
		// one descent, counting at least one line. For example 3 lines at 16 px with descent 4
		// need 52 px.
		List lines = BaseUtils.getLineTextList(text, style, font, width);
		int need = Math.max(lines.size(), 1) * fm.getHeight() + fm.getDescent();
		g2d.dispose();
		int has = 0;
		// Available height sums every row the cell spans.
		for (int i = 0; i < ce.getRowSpan(); i++) {
			has += getRowHeight(ce.getRow() + i).toPixI(RESOLUTION);
		}
		// Only growth happens, and only on the last spanned row, by exactly the shortfall: need 52
		// against two rows of 19 (38 in all) makes the last row 33, giving 52.
		if (need > has) {
			int last = ce.getRow() + ce.getRowSpan() - 1;
			setRowHeight(last, FU.valueOfPix(getRowHeight(last).toPixI(RESOLUTION) + need - has, RESOLUTION));
		}
	}

	/**
	 * 内容放不下时加大单元格最后一列的列宽.
	 */
	public void shrinkTOFitColumnWidthForCellElement(CellElement ce) {
		String text = textOf(ce);
		if (text == null) {
			return;
		}
		Style style = ce.getStyle();
		Graphics2D g2d = createGraphics();
		Font font = BaseUtils.getStyleFont(g2d, style, RESOLUTION);
		FontMetrics fm = g2d.getFontMetrics(font);
		int need = 0;
		// Width needed is the widest newline-separated line plus one space; text is not wrapped
		// here, unlike the row version.
		String[] lines = StringUtils.split(text, "\n");
		for (int i = 0; i < lines.length; i++) {
			need = Math.max(need, fm.stringWidth(lines[i]));
		}
		need += fm.charWidth(' ');
		g2d.dispose();
		int has = 0;
		for (int i = 0; i < ce.getColumnSpan(); i++) {
			has += getColumnWidth(ce.getColumn() + i).toPixI(RESOLUTION);
		}
		// As with rows, only the last spanned column grows, by the shortfall; a wide enough cell
		// is never narrowed.
		if (need > has) {
			int last = ce.getColumn() + ce.getColumnSpan() - 1;
			setColumnWidth(last, FU.valueOfPix(getColumnWidth(last).toPixI(RESOLUTION) + need - has, RESOLUTION));
		}
	}

	private static String textOf(CellElement ce) {
		Object value = ce == null ? null : ce.getShowValue();
		// Images and null show values have no text to measure.
		if (value == null || value instanceof java.awt.Image) {
			return null;
		}
		String text = Utils.objectToString(value);
		return StringUtils.isEmpty(text) ? null : text;
	}

	/**
	 * One shared 1x1 image supplies a Graphics2D for measurement; each caller disposes the
	 * graphics it creates.
	 */
	private static final BufferedImage MEASURE_IMAGE = new BufferedImage(1, 1, BufferedImage.TYPE_INT_RGB);

	/**
	 * 只用来量字的大小
	 */
	private static Graphics2D createGraphics() {
		return MEASURE_IMAGE.createGraphics();
	}

	//----------------------------------------------------------------
	// 分页属性
	//----------------------------------------------------------------

	public ReportPageAttr getReportPageAttr() {
		return reportPageAttr;
	}

	public void setReportPageAttr(ReportPageAttr reportPageAttr) {
		this.reportPageAttr = reportPageAttr;
	}

	//----------------------------------------------------------------
	// 悬浮元素, 列表后面的在上层
	//----------------------------------------------------------------

	public Iterator floatIterator() {
		return floatElementList.iterator();
	}

	public FloatElement getFloatElement(String name) {
		for (int i = 0; i < floatElementList.size(); i++) {
			FloatElement fe = (FloatElement) floatElementList.get(i);
			// The first match from the bottom layer wins, so a duplicate name higher up is never
			// returned.
			if (ComparatorUtils.equals(name, fe.getName())) {
				return fe;
			}
		}
		return null;
	}

	public void addFloatElement(FloatElement element) {
		// Null and already listed elements are ignored, so this path adds each float at most once,
		// on top.
		if (element != null && !floatElementList.contains(element)) {
			floatElementList.add(element);
		}
	}

	public boolean removeFloatElement(FloatElement element) {
		return floatElementList.remove(element);
	}

	public FloatElement removeFloatElement(String name) {
		// Only the first float with this name is removed, the one getFloatElement found.
		FloatElement fe = getFloatElement(name);
		if (fe != null) {
			floatElementList.remove(fe);
		}
		return fe;
	}

	public void removeAllFloatElements() {
		floatElementList.clear();
	}

	public void bringFloatElementForward(FloatElement element) {
		int index = floatElementList.indexOf(element);
		// Swaps the element with its upper neighbour; the topmost element and one not in the list
		// stay put.
		if (index >= 0 && index < floatElementList.size() - 1) {
			floatElementList.remove(index);
			floatElementList.add(index + 1, element);
		}
	}

	public void bringFloatElementToFront(FloatElement element) {
		// Only an element already in the list is moved; an unknown one is not added.
		if (floatElementList.remove(element)) {
			floatElementList.add(element);
		}
	}

	public void sendFloatElementBackward(FloatElement element) {
		int index = floatElementList.indexOf(element);
		// Index 0 (already lowest) and -1 (absent) are left alone.
		if (index > 0) {
			floatElementList.remove(index);
			floatElementList.add(index - 1, element);
		}
	}

	public void sendFloatElementToBack(FloatElement element) {
		if (floatElementList.remove(element)) {
			floatElementList.add(0, element);
		}
	}

	//----------------------------------------------------------------
	// XML
	//----------------------------------------------------------------

	/**
	 * 读出报表的一个子标签. 行高列宽在这里读, 单元格和悬浮元素列表也在这里读,
	 * 除非子类(WorkSheet)自己读它们.
	 */
	public void readXML(XMLableReader reader) {
		// Only child tags are handled; the report's own start tag is ignored here.
		if (!reader.isChildNode()) {
			return;
		}
		String tagName = reader.getTagName();
		// Heights and widths are read whether or not a subclass reads cells itself.
		if ("RowHeight".equals(tagName)) {
			rowHeightList_DEC = readUnitList(reader, rowHeightList_DEC);
		} else if ("ColumnWidth".equals(tagName)) {
			columnWidthList_DEC = readUnitList(reader, columnWidthList_DEC);
		} else if (readsCellsItself()) {
			return;
		} else if ("ReportPageAttr".equals(tagName)) {
			ReportPageAttr attr = new ReportPageAttr();
			// Parsed into a fresh object that replaces any earlier page attribute.
			reader.readXMLObject(attr);
			this.setReportPageAttr(attr);
		} else if ("CellElementList".equals(tagName)) {
			// Each child tag becomes a default cell added without overwrite, so cells read one
			// after another do not displace earlier ones.
			reader.readXMLObject(new XMLReadable() {
				public void readXML(XMLableReader reader) {
					if (reader.isChildNode()) {
						CellElement ce = createDefaultCellElementCase();
						reader.readXMLObject(ce);
						addCellElement(ce, false);
					}
				}
			});
		} else if ("FloatElementList".equals(tagName)) {
			// Floats go through addFloatElement, so null or repeated elements are dropped and file
			// order becomes layer order.
			List list = new ArrayList();
			ReportXMLUtils.readFloatElementList(reader, list, this);
			for (int i = 0; i < list.size(); i++) {
				addFloatElement((FloatElement) list.get(i));
			}
		}
	}

	/**
	 * 外层报表自己读单元格列表, 悬浮元素列表和分页属性时返回true.
	 * 包装在报表里的块由报表读, 单独的块自己读.
	 */
	protected boolean readsCellsItself() {
		return false;
	}

	/**
	 * 形如 &lt;RowHeight defaultValue="723900"&gt;1440000,1440000&lt;/RowHeight&gt; 的列表,
	 * 没有默认值属性时沿用原来列表的默认值.
	 */
	private static DynamicUnitList readUnitList(XMLableReader reader, DynamicUnitList old) {
		long defaultValue = reader.getAttrAsLong("defaultValue", old.getDefaultValue().toFU());
		DynamicUnitList list = new DynamicUnitList(FU.getInstance(defaultValue));
		String text = reader.getElementValue();
		if (StringUtils.isBlank(text)) {
			return list;
		}
		// Each non-empty trimmed value sets the entry at its own index; a non-numeric value makes
		// Long.parseLong throw NumberFormatException, which is not caught here.
		String[] values = StringUtils.split(text.trim(), ",");
		for (int i = 0; i < values.length; i++) {
			String v = values[i].trim();
			if (v.length() > 0) {
				list.set(i, FU.getInstance(Long.parseLong(v)));
			}
		}
		return list;
	}

	private static void writeUnitList(XMLPrintWriter writer, String tag, DynamicUnitList list, int count) {
		// Writes at least as many entries as rows or columns in use: 3 stored heights and 5 used
		// rows give 5 values, the last two taken from get beyond the stored size.
		int size = Math.max(list.size(), count);
		StringBuffer sb = new StringBuffer();
		for (int i = 0; i < size; i++) {
			if (i > 0) {
				sb.append(',');
			}
			sb.append(list.get(i).toFU());
		}
		// The default goes out as an attribute so readUnitList can restore it.
		writer.startTAG(tag).attr("defaultValue", list.getDefaultValue().toFU()).textNode(sb.toString()).end();
	}

	public void writeXML(XMLPrintWriter writer) {
		// Tag order is heights, widths, page attribute, cells, floats; readXML dispatches on tag
		// name, so it does not depend on this order.
		writeRowAndColumn(writer);
		writeReportPageAttr(writer);
		writer.startTAG("CellElementList");
		for (Iterator it = cellIterator(); it.hasNext(); ) {
			CellElement ce = (CellElement) it.next();
			writeCellStart(writer, ce);
			// The cell writes its own content inside the C tag opened by writeCellStart; end
			// closes that tag.
			ce.writeXML(writer);
			writer.end();
		}
		writer.end();
		writeFloatElements(writer);
	}

	/**
	 * 结果报表的公共XML: 单元格只写显示值和属性
	 */
	public void writeCommonXML(XMLPrintWriter writer) {
		writeRowAndColumn(writer);
		writeReportPageAttr(writer);
		writer.startTAG("CellElementList");
		for (Iterator it = cellIterator(); it.hasNext(); ) {
			CellElement ce = (CellElement) it.next();
			writeCellStart(writer, ce);
			// Only the common result attributes go inside each C tag here, not the full cell XML.
			ce.writeCommonResultAttrXML(writer);
			writer.end();
		}
		writer.end();
		writeFloatElements(writer);
	}

	/**
	 * 分页属性只写内容, 外面的ReportPageAttr标签在这里写
	 */
	private void writeReportPageAttr(XMLPrintWriter writer) {
		if (reportPageAttr != null) {
			writer.startTAG("ReportPageAttr");
			reportPageAttr.writeXML(writer);
			writer.end();
		}
	}

	private void writeRowAndColumn(XMLPrintWriter writer) {
		writeUnitList(writer, "RowHeight", rowHeightList_DEC, getRowCount());
		writeUnitList(writer, "ColumnWidth", columnWidthList_DEC, getColumnCount());
	}

	/**
	 * 单元格标签C: 列, 行, 合并数(为1时不写)与风格在样式表里的序号.
	 */
	private static void writeCellStart(XMLPrintWriter writer, CellElement ce) {
		// Column and row are always written; spans only above 1, and the style only when it
		// differs from the default, as its index in the shared style list.
		writer.startTAG("C").attr("c", ce.getColumn()).attr("r", ce.getRow());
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
	}

	private void writeFloatElements(XMLPrintWriter writer) {
		// An empty float list writes no tag at all.
		if (floatElementList.isEmpty()) {
			return;
		}
		writer.startTAG("FloatElementList");
		for (int i = 0; i < floatElementList.size(); i++) {
			((FloatElement) floatElementList.get(i)).writeXML(writer);
		}
		writer.end();
	}

	//----------------------------------------------------------------
	// 克隆与比较
	//----------------------------------------------------------------

	/**
	 * 复制行高列宽, 分页属性和悬浮元素, 单元格区域换成空的.
	 */
	public Object cloneWithoutCellCase() throws CloneNotSupportedException {
		// super.clone copies fields shallowly, so the cell case is swapped for an empty one and
		// the other attributes are replaced before returning.
		AbstractElementCase cloned = (AbstractElementCase) super.clone();
		cloned.cellcase = new DefaultCellCase();
		cloneAttrTo(cloned);
		return cloned;
	}

	/**
	 * 把行高列宽, 分页属性和悬浮元素复制到已有的目标里
	 */
	public void cloneWithoutCellCase(AbstractElementCase target) throws CloneNotSupportedException {
		// A null target is ignored; the target's own cells are never touched.
		if (target == null) {
			return;
		}
		cloneAttrTo(target);
	}

	private void cloneAttrTo(AbstractElementCase target) throws CloneNotSupportedException {
		target.rowHeightList_DEC = (DynamicUnitList) rowHeightList_DEC.clone();
		target.columnWidthList_DEC = (DynamicUnitList) columnWidthList_DEC.clone();
		// When this page attribute is null the target keeps whatever it had; for
		// cloneWithoutCellCase(target) that can be an existing value.
		if (reportPageAttr != null) {
			target.reportPageAttr = (ReportPageAttr) reportPageAttr.clone();
		}
		// A new list, so restacking floats on the copy does not reorder this one; each float goes
		// through its own clone().
		target.floatElementList = new ArrayList();
		for (int i = 0; i < floatElementList.size(); i++) {
			target.floatElementList.add(((FloatElement) floatElementList.get(i)).clone());
		}
	}

	public Object clone() throws CloneNotSupportedException {
		AbstractElementCase cloned = (AbstractElementCase) super.clone();
		// Unlike cloneWithoutCellCase, the cells are carried over through the CellCase's clone().
		cloned.cellcase = (CellCase) cellcase.clone();
		cloneAttrTo(cloned);
		return cloned;
	}

	public boolean equals(Object obj) {
		if (!(obj instanceof AbstractElementCase)) {
			return false;
		}
		AbstractElementCase o = (AbstractElementCase) obj;
		// Heights and widths are compared at every index up to the larger used count and stored
		// list size: used rows 4 and 6 with lists of 8 and 3 entries compare indexes 0 to 7.
		return ComparatorUtils.equals(cellcase, o.cellcase)
				&& ComparatorUtils.equals(floatElementList, o.floatElementList)
				&& ComparatorUtils.equals(reportPageAttr, o.reportPageAttr)
				&& sameSizes(rowHeightList_DEC, o.rowHeightList_DEC, Math.max(getRowCount(), o.getRowCount()))
				&& sameSizes(columnWidthList_DEC, o.columnWidthList_DEC, Math.max(getColumnCount(), o.getColumnCount()));
	}

	private static boolean sameSizes(DynamicUnitList a, DynamicUnitList b, int count) {
		int size = Math.max(count, Math.max(a.size(), b.size()));
		for (int i = 0; i < size; i++) {
			// Compared as FU longs, so equal sizes held in different units still match.
			if (a.get(i).toFU() != b.get(i).toFU()) {
				return false;
			}
		}
		return true;
	}

	public int hashCode() {
		// Built only from the used row and column counts: 10 rows and 4 columns give 314.
		return getRowCount() * 31 + getColumnCount();
	}
}
