/*
 * Static helpers shared by result reports. recalculate sets up a calculator with the report, its
 * book as the table data source, fresh tracking lists, and parameter and cell-value name spaces.
 * It then hands each result formula not yet executed to an adapter, marks it executed, and undoes
 * the setup in finally. writeFloatElement turns float elements into absolutely positioned divs and
 * returns the area they cover together with the grid.
 */
package com.fr.report.analysis.core;

import com.fr.base.ParameterMapNameSpace;
import com.fr.base.ResultFormula;
import com.fr.data.TableDataSource;
import com.fr.main.FineBook;
import com.fr.report.Report;
import com.fr.report.cell.FloatElement;
import com.fr.report.cell.ResultCellElement;
import com.fr.report.core.namespace.CellValue4ReCalculateNameSpace;
import com.fr.report.core.utils.ScriptUtils;
import com.fr.script.Calculator;
import com.fr.stable.html.Tag;
import com.fr.stable.web.Repository;
import com.fr.stable.script.NameSpace;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Iterator;
import java.util.LinkedList;
import java.util.Map;

/**
 * 结果报表(分析, 编辑)的公共处理: 重算结果公式, 在网页上写出悬浮元素.
 */
public class AnalyUtils {

	private AnalyUtils() {
	}

	/**
	 * 重算单元格中还没有算过的结果公式. 公式里引用的单元格若也是没算过的结果公式, 先算它.
	 *
	 * @param adapter    每个结果公式交给它算
	 * @param contextRpt 单元格所在的报表
	 * @param cal        计算器
	 * @param rptParams  参数
	 * @param cellIt     要重算的单元格
	 */
	public static void recalculate(AnalyCellElementExecuteAdapter adapter, Report contextRpt, Calculator cal, Map rptParams, Iterator cellIt) {
		// A null report gives a null book, and that null is still stored as the TableDataSource
		// attribute.
		FineBook book = contextRpt == null ? null : contextRpt.getBook();
		cal.setAttribute(Report.class, contextRpt);
		cal.setAttribute(TableDataSource.class, book);
		// New lists on every call, so nothing carries over from an earlier run on the same
		// calculator.
		cal.setAttribute(ScriptUtils.REC_CE_LIST, new LinkedList());
		cal.setAttribute(ScriptUtils.RES_FM_LIST, new ArrayList());
		// A null parameter map becomes an empty one.
		NameSpace params = ParameterMapNameSpace.create(rptParams == null ? Collections.EMPTY_MAP : rptParams);
		NameSpace cells = CellValue4ReCalculateNameSpace.getInstance();
		// The cell name space is pushed after the parameters; finally removes them in reverse
		// order.
		cal.pushNameSpace(params);
		cal.pushNameSpace(cells);
		try {
			while (cellIt.hasNext()) {
				// Every element of cellIt must be a ResultCellElement, or the cast throws.
				ResultCellElement ce = (ResultCellElement) cellIt.next();
				Object value = ce.getValue();
				// The executed flag turns a second visit to the same formula into a no-op. It is
				// set only after the adapter returns, so a formula whose adapter throws stays
				// unexecuted.
				if (value instanceof ResultFormula && !((ResultFormula) value).isExecuted()) {
					adapter.executeCellElementResultFormula(cal, (ResultFormula) value, contextRpt, book, ce);
					((ResultFormula) value).setExecuted();
				}
			}
		} finally {
			// Runs even when an adapter throws, so a reused Calculator is not left holding these
			// name spaces.
			ScriptUtils.resetResultFormulaState(cal);
			cal.removeNameSpace(cells);
			cal.removeNameSpace(params);
		}
	}

	/**
	 * 把悬浮元素按位置写进html, 每个是一个绝对定位的div.
	 *
	 * @param floatIt 悬浮元素
	 * @param width   单元格区域的宽(像素)
	 * @param height  单元格区域的高(像素)
	 * @param html    写入的标签
	 * @param top     区域的上边距
	 * @param left    区域的左边距
	 * @param repo    网页资源
	 * @return 包括悬浮元素在内的宽和高
	 */
	public static int[] writeFloatElement(Iterator floatIt, int width, int height, Tag html, int top, int left, Repository repo) {
		int resolution = repo.getResolution();
		int maxWidth = width;
		int maxHeight = height;
		while (floatIt.hasNext()) {
			FloatElement fe = (FloatElement) floatIt.next();
			// Distances and sizes are converted to whole pixels at the repository's resolution.
			int x = fe.getLeftDistance().toPixI(resolution);
			int y = fe.getTopDistance().toPixI(resolution);
			int w = fe.getWidth().toPixI(resolution);
			int h = fe.getHeight().toPixI(resolution);
			Tag div = new Tag("div");
			// Hidden overflow clips each float's content to its own box.
			div.css("position", "absolute").css("overflow", "hidden")
					.css("left", (left + x) + "px").css("top", (top + y) + "px")
					.css("width", w + "px").css("height", h + "px");
			div.sub(fe.toTag(repo));
			html.sub(div);
			// The extent uses x and y without the top and left offsets. Example: width 200 and a
			// float at x 150 with w 100 give maxWidth 250.
			maxWidth = Math.max(maxWidth, x + w);
			maxHeight = Math.max(maxHeight, y + h);
		}
		return new int[]{maxWidth, maxHeight};
	}
}
