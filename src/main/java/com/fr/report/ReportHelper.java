/*
 * Static helpers that work on report geometry in FU. They sum and look up column widths and row
 * heights, locate float elements on the grid, measure blocks, pages and the printable paper area,
 * clear formula results, and turn Excel-style text into formulas or numbers. The methods keep no
 * state and do not call one another, except that the float-element helpers get their lists through
 * the width and height list getters.
 */
package com.fr.report;

import com.fr.base.DynamicUnitList;
import com.fr.base.Formula;
import com.fr.base.Margin;
import com.fr.base.PaperSize;
import com.fr.base.Utils;
import com.fr.main.FineBook;
import com.fr.page.ClippedPage;
import com.fr.page.ReportPage;
import com.fr.page.stable.PaperSetting;
import com.fr.report.cell.CellElement;
import com.fr.report.cell.FloatElement;
import com.fr.report.cellcase.CellElementCaseGetter;
import com.fr.report.elementcase.ElementCase;
import com.fr.report.poly.AbstractPolyReport;
import com.fr.report.stable.ReportSettings;
import com.fr.stable.unit.FU;
import com.fr.stable.unit.UNIT;
import com.fr.stable.unit.UNITConstants;
import com.fr.stable.unit.UNITDimension;
import com.fr.stable.unit.UnitRectangle;

import java.awt.Point;
import java.util.Iterator;

/**
 * 报表帮助类
 */
public class ReportHelper {

	private ReportHelper() {
	}

	/**
	 * 计算占用的面积
	 *
	 * @param abs
	 *            报表
	 * @return 占用的面积
	 */
	public static UNITDimension calculateOccupiedArea(AbstractPolyReport abs) {
		// The loop keeps the largest right edge (x + width) and bottom edge (y + height) found
		// over all blocks.
		UNITDimension size = new UNITDimension();
		for (int i = 0, end = abs.getBlockCount(); i < end; i++) {
			UnitRectangle ub = abs.getBlock(i).getBounds();

			FU rightx = ub.x.add(ub.width);
			FU rightBottom = ub.y.add(ub.height);

			size.width = UNIT.max(size.width, rightx);
			size.height = UNIT.max(size.height, rightBottom);
		}

		return size;
	}

	/**
	 * 获得表格内容的宽和高
	 * @param rt	定制好的[非定制]报表
	 * @return	宽和高
	 */
	public static UNIT[] getReportPageContentSize( ReportPage rt){

		// The size is the furthest right and bottom edge over all clipped pages, taken as offset
		// plus actual size; with no pages it stays zero.
		ClippedPage[] pages = rt.getPages();
		FU width = UNIT.ZERO, height = UNIT.ZERO;
		for(int i=0; i< pages.length; i++){
			ClippedPage cp = pages[i];
			UNIT pw = cp.getOffsetX().add(cp.getActualWidth());
			if(pw.subtract(width).more_than_zero()){
				width = (FU)pw;
			}
			UNIT ph = cp.getOffsetY().add(cp.getActualHeight());
			if(ph.subtract(height).more_than_zero()){
				height = (FU)ph;
			}
		}

		return new UNIT[]{
			width, height
		};
	}

    /**
     * 计算起始和最后一个单元格对象
     *
     * @param ec
     *            报表
     * @param fe
     *            构造函数节点
     * @return 计算所占面积的row和column
     */
	public static Object[] calculateLastColumnAndRowOfFloatElement(ElementCase ec, FloatElement fe) {
		// The span is measured from the float's own left and top edge. Example with 100 FU
		// columns, left 150 and width 120: the running total goes -50, 50, 150, which stops at
		// column 2 with r = 120 - 50 = 70, the distance from column 2's start to the float's right
		// edge.
		long fleft = fe.getLeftDistance().toFU();
		long ftop = fe.getTopDistance().toFU();

		DynamicUnitList columnWidthList = getColumnWidthList(ec);
		DynamicUnitList rowHeightList = getRowHeightList(ec);

		int l = 0, t = 0;
		long r = 0, b = 0; // 默认值是不应该减去的， 如果一开始即大于width了。

		// The loop has no upper bound; it ends only once the summed widths reach the float's
		// width.
		long totalWidth = -fleft;
		for(int i=0; ; i++){
			totalWidth += columnWidthList.get(i).toFU();
			if(totalWidth >= fe.getWidth().toFU()){
				l=i;
				r = fe.getWidth().toFU() - (totalWidth -columnWidthList.get(i).toFU());
				break;
			}
		}

		long totalHeight = -ftop;
		for(int i=0; ; i++){
			totalHeight += rowHeightList.get(i).toFU();
			if(totalHeight >= fe.getHeight().toFU()){
				t=i;
				b = fe.getHeight().toFU() - (totalHeight -rowHeightList.get(i).toFU());
				break;
			}
		}

		return new Object[]{
			new Point(l, t),
			FU.getInstance(r),
			FU.getInstance(b)
		};
	}

	/**
	 * 计算浮动元素所处的行和列
	 * @param ec	报表
	 * @param fe	浮动元素
	 * @return	所占的列和行
	 */
	public static Point calculateStartColumnAndRowOfFloatElement( ElementCase ec, FloatElement fe){

		// Picks the first column whose cumulative right edge reaches the float's left offset. For
		// example, with 100 FU columns and left 250, the totals 100, 200, 300 give column 2; a
		// left offset of 0 gives column 0.
		long fleft = fe.getLeftDistance().toFU();
		long ftop = fe.getTopDistance().toFU();

		DynamicUnitList columnWidthList = getColumnWidthList(ec);
		DynamicUnitList rowHeightList = getRowHeightList(ec);

		int l = 0, t = 0;

		long totalWidth = 0;
		for(int i=0; ; i++){
			totalWidth += columnWidthList.get(i).toFU();
			if(totalWidth >= fleft){
				l=i; break;
			}
		}

		long totalHeight = 0;
		for(int i=0; ; i++){
			totalHeight += rowHeightList.get(i).toFU();
			if(totalHeight >= ftop){
				t=i; break;
			}
		}

		return new Point(l, t);
	}

	/**
	 * A null case gives zero. Otherwise the widths of columns 0 to getColumnCount()-1 are added
	 * up.
	 */
	public static UNIT getTotalColumnWidth(ElementCase ec){
		if (ec == null) {
			return UNIT.ZERO;
		}
		int column = ec.getColumnCount();
		int row = ec.getRowCount();

		UNIT width = UNIT.ZERO;
		for (int i = 0; i < column; i++) {
			width = width.add(ec.getColumnWidth(i));
		}

		return width;
	}

	public static UNIT getTotalRowHeight(ElementCase ec){
		if (ec == null) {
			return UNIT.ZERO;
		}
		int row = ec.getRowCount();
		UNIT height = UNIT.ZERO;
		for (int i = 0; i < row; i++) {
			height = height.add(ec.getRowHeight(i));
		}
		return height;
	}


	/**
	 * 获得行高集合
	 * @param ec	报表
	 * @return 行高集合
	 */
	public static DynamicUnitList getRowHeightList(ElementCase ec){
		// For a null case a new list with the default height is returned; it belongs to no case,
		// so changes to it are not kept.
		if (ec == null) {
			return new DynamicUnitList(UNITConstants.DEFAULT_ROW_HEIGHT);
		}
		return ec.getRowHeightList_DEC();
	}

	/**
	 * 创建新的行高集合
	 * @param cellCaseGetter	行列单元格举例获取器
	 * @return	创建新的行高集合
	 */
	public static DynamicUnitList createRowHeightList(CellElementCaseGetter cellCaseGetter){
		// Copies the getter's height for each row from 0 to rowCount-1; rows past that range take
		// the list's default.
		int rowCount = cellCaseGetter.getRowCount();
		DynamicUnitList drl = new DynamicUnitList(UNITConstants.DEFAULT_ROW_HEIGHT, rowCount);
		for(int i=0; i<rowCount; i++){
			drl.set(i, cellCaseGetter.getRowHeight(i));
		}
		return drl;
	}

	/**
	 * 获取列宽
	 * @param ec	报表
	 * @return	列宽集合
	 */
	public static DynamicUnitList getColumnWidthList(ElementCase ec){
		if (ec == null) {
			return new DynamicUnitList(UNITConstants.DEFAULT_COL_WIDTH);
		}
		return ec.getColumnWidthList_DEC();
	}

	/**
	 * 创建列宽集
	 * @param cellCaseGetter	行列单元格举例获取器
	 * @return	列宽集合
	 */
	public static DynamicUnitList createColumnWidthList(CellElementCaseGetter cellCaseGetter){
		int columnCount = cellCaseGetter.getColumnCount();
		DynamicUnitList dcl = new DynamicUnitList(UNITConstants.DEFAULT_COL_WIDTH, columnCount);
		for( int i=0; i<columnCount; i++){
			dcl.set(i, cellCaseGetter.getColumnWidth(i));
		}
		return dcl;
	}

	/**
	 * 清除书中所有公式的结果
	 * @param workbook
	 */
	public static void clearFormulaResult(FineBook workbook) {
		// Goes through every report in the book and every element case each report yields.
		int reportCount = workbook.getReportCount();
		for (int i = 0; i < reportCount; i++) {
			Iterator iterator = workbook.getReport(i).iteratorOfElementCase();
			while(iterator.hasNext()){
				clearFormulaResult((ElementCase)iterator.next());
			}
		}
	}

	/**
	 * 清除报表所有公式的结果
	 * @param ec
	 */
	public static void clearFormulaResult(ElementCase ec) {
		Iterator iterator = ec.cellIterator();
		while (iterator.hasNext()) {
			CellElement ce = (CellElement) iterator.next();
			// Only Formula values are touched; setting the result to null leaves the expression
			// and drops the cached value.
			if (ce.getValue() instanceof Formula) {
				((Formula) ce.getValue()).setResult(null);
			}
		}
	}

	//思路是先看看能不能处理成数值，跟公式中取字符串时用的是同一方法，同时符合查询描述文件中的用法规范
	public static Object convertGeneralStringAccordingToExcel(Object value){
		// Values that are not strings, null included, come back unchanged.
		if(value == null || !(value instanceof String)){
			return value;
		}
		String v = (String)value;
		if(v.startsWith("=")){
			//EXCEL中把=转换为双引号包裹的字符串，直接输入=号是久久显示不出来的,但是如果超过两个=,EXCEL中还是显示成两个,如果输入一个=,那么单选中后面插入一个=,
			//很费解,那就既然这样把,两个以上的等号包裹一下.这里需要后面再确定下,否则执行过程中总是报错,这里最后是用EXCEL来把关
			if(v.matches("^\\=[\\=]+$")){
				// A string made only of two or more '=' stays text. A single "=" or any other text
				// starting with '=' becomes a Formula.
				return v;
			}
			return new Formula(v);
		}
		if(v.length() > 0){
			//(2106.3) 这种形式EXCEL中理解为负数, (中千万不能加转义符,否则matches对完全不匹配.
			if(v.matches("\\(\\d+(\\.\\d+)*\\)")){
				// "(2106.3)" becomes "-2106.3" before parsing. The pattern also accepts more than
				// one dotted part, such as "(1.2.3)".
				v = new StringBuffer("-").append(v.substring(1,v.length()-1)).toString();
		}
			Number num = Utils.string2Number(v);
			if(num != null){
				return num;
			}
		}
		// When no number is parsed, the original value is returned, not the rewritten string.
		return value;
	}

	public static UNIT[] getPaperPaintWidthAndHeight(PaperSetting paperSetting , ReportSettings reportSettings){
		long paperPaintWidth, paperPaintHeight;
		// Without paper settings both sides are Integer.MAX_VALUE FU, so the area has in effect no
		// limit.
		if (paperSetting == null) {
			paperPaintWidth = (long)Integer.MAX_VALUE;
			paperPaintHeight = (long)Integer.MAX_VALUE;
		} else {
			PaperSize size = paperSetting.getPaperSize();
			Margin margin = paperSetting.getMargin();
			UNIT width = size.getWidth();
			UNIT height = size.getHeight();
			// 横向纸张时交换宽高
			if (paperSetting.getOrientation() == PaperSetting.LANDSCAPE) {
				// In landscape, width and height are swapped before the margins are subtracted.
				width = size.getHeight();
				height = size.getWidth();
			}

			// Example: a width of 1000 FU with left and right margins of 50 each gives 900. The
			// height also loses the header and footer heights, so reportSettings must not be null
			// here.
			paperPaintWidth = width.toFU() - margin.getLeft().toFU() - margin.getRight().toFU();
			paperPaintHeight = height.toFU() - margin.getTop().toFU() - margin.getBottom().toFU()
					- reportSettings.getHeaderHeight().toFU() - reportSettings.getFooterHeight().toFU();
		}
		return new UNIT[]{FU.getInstance(paperPaintWidth) , FU.getInstance(paperPaintHeight)};
	}
}
