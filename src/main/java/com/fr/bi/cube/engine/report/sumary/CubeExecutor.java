package com.fr.bi.cube.engine.report.sumary;

import com.fr.base.FRContext;
import com.fr.base.Style;
import com.fr.base.background.ColorBackground;
import com.fr.bi.cube.engine.exception.NoneAccessablePrivilegeException;
import com.fr.bi.cube.engine.report.CBCell;
import com.fr.bi.report.data.dimension.BIDimension;
import com.fr.bi.report.widget.TableWidget;
import com.fr.report.TemplateReport;
import com.fr.report.block.ResultBlock;
import com.fr.report.cell.DefaultViewCellElement;
import com.fr.report.cell.cellattr.CellGUIAttr;
import com.fr.report.core.expand.DataSourceCalculator;
import com.fr.report.poly.AbstractPolyECBlock;
import com.fr.report.poly.AnalyECBlock;

import java.awt.Color;
import java.awt.Font;
import java.text.DecimalFormat;
import java.util.Map;

import javax.swing.SwingConstants;

/**
 * Computes the table of a table widget for a session and lays its cells into an analysis block:
 * rows grouped by the row dimensions, the column groups across when it has column dimensions, or a
 * cross table of both when it has both.
 */
public class CubeExecutor extends DataSourceCalculator {

	/**
	 * One style object is shared by every table.
	 */
	private static final BITableStyle TABLE_STYLE = new BITableStyle();

	private TableWidget widget;
	private String sessionID;
	private AbstractPolyECBlock ecBlock;

	public CubeExecutor(TemplateReport tpl, TableWidget widget, String sessionID, AbstractPolyECBlock ecBlock, Map paraMap) {
		super(paraMap);
		this.widget = widget;
		this.sessionID = sessionID;
		this.ecBlock = ecBlock;
	}

	/**
	 * The styles of the cells of BI tables.
	 */
	public static BITableStyle getBITableStyle() {
		return TABLE_STYLE;
	}

	/**
	 * The cells of the widget's table, [column][row]; an empty table when the session may not use
	 * a field of the widget.
	 */
	public CBCell[][] createCells() {
		BIDimension[] rows = widget.getRowDimensions();
		BIDimension[] columns = widget.getColumnDimensions();
		BIEngineExecutor executor;
		// Both kinds of dimension give a cross table, column dimensions alone give a horizontal
		// table, and anything else gives a row-grouped table, including a widget with no
		// dimensions.
		if (columns.length > 0 && rows.length > 0) {
			// Page 0 is passed to every executor.
			executor = new CrossExecutor(0, rows, columns, widget.getDimensions(), widget.getUsedTargets(), widget.getTargets(),
					widget.getFilterMap(), widget.getTargetBind(), sessionID);
		} else if (columns.length > 0) {
			executor = new HorGroupExecutor(0, columns, rows, widget.getUsedTargets(), widget.getTargets(),
					widget.getFilterMap(), widget.getTargetBind(), sessionID);
		} else {
			executor = new GroupExecutor(0, rows, widget.getDimensions(), widget.getUsedTargets(), widget.getTargets(),
					widget.getFilterMap(), widget.getTargetBind(), sessionID);
		}
		try {
			return executor.createCellElement();
		} catch (NoneAccessablePrivilegeException e) {
			FRContext.getLogger().info("no privilege on a field of widget " + widget.getName());
			// With an empty array, execute4Poly lays out no cells but still copies the template
			// block's attributes.
			return new CBCell[0][0];
		}
	}

	public ResultBlock execute4Poly(int mode, long start) {
		AnalyECBlock block = new AnalyECBlock();
		CBCell[][] cells = createCells();
		for (int c = 0; c < cells.length; c++) {
			for (int r = 0; r < cells[c].length; r++) {
				CBCell cell = cells[c][r];
				// Null slots are positions covered by another cell's span or left empty.
				if (cell == null) {
					continue;
				}
				// Only position, spans, value, style and GUI attributes reach the view cell.
				DefaultViewCellElement view = new DefaultViewCellElement(cell.getColumn(), cell.getRow(),
						cell.getColumnSpan(), cell.getRowSpan(), cell.getValue());
				view.setStyle(cell.getStyle());
				view.setCellGUIAttr(cell.getCellGUIAttr());
				block.addCellElement(view);
			}
		}
		// The result takes its attributes, name and bounds from the template block, so it sits
		// where that block was designed.
		block.setBlockAttr(ecBlock.getBlockAttr());
		block.setBlockName(ecBlock.getBlockName());
		block.setBounds(ecBlock.getBounds());
		return block;
	}

	/**
	 * Dimension cells are bold and centred on grey, value cells right aligned with two decimals.
	 */
	public static class BITableStyle {

		private Style dimensionStyle = Style.getInstance()
				.deriveFRFont(Style.getInstance().getFRFont().applyStyle(Font.BOLD))
				.deriveBackground(ColorBackground.getInstance(new Color(0xEEEEEE)))
				.deriveHorizontalAlignment(SwingConstants.CENTER);
		/**
		 * For example, 1234.5 shows as 1,234.50.
		 */
		private Style numberStyle = Style.getInstance()
				.deriveFormat(new DecimalFormat("#,##0.00"))
				.deriveHorizontalAlignment(SwingConstants.RIGHT);
		private Style textStyle = Style.getInstance().deriveHorizontalAlignment(SwingConstants.CENTER);

		public Style getDimensionCellStyle() {
			return dimensionStyle;
		}

		/**
		 * The number style for a number, else a centred text style (as for "--").
		 */
		public Style getNumberCellStyle(Object value) {
			// Null is not a Number, so it also gets the text style.
			return value instanceof Number ? numberStyle : textStyle;
		}

		public CellGUIAttr getCellAttr() {
			// A new object on each call, so a caller's changes don't reach other cells.
			return new CellGUIAttr();
		}
	}
}
