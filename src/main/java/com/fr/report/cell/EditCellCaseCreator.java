/*
 * Singleton factory whose cells are EditCellELement instances. These page cells carry edited
 * content back and merge it into an analysis report through checkDirtyValueAndStyle.
 */
package com.fr.report.cell;

import com.fr.base.Formula;
import com.fr.base.Style;
import com.fr.general.ComparatorUtils;
import com.fr.report.AnalyECReport;

/**
 * 在线编辑: 编辑后交回的报表里的单元格.
 */
public class EditCellCaseCreator implements CellElementCaseCreator {

	private static final EditCellCaseCreator INSTANCE = new EditCellCaseCreator();

	public static EditCellCaseCreator getInstance() {
		return INSTANCE;
	}

	private EditCellCaseCreator() {
	}

	public CellElement createDefaultCellElementCase() {
		return new EditCellELement();
	}

	/**
	 * 编辑后的单元格, 用来更新会话中分析报表里同一位置的单元格.
	 */
	public static class EditCellELement extends DefaultPageCellElement {

		private static final long serialVersionUID = 1L;

		public EditCellELement() {
			super();
		}

		/**
		 * 值或样式与报表中的单元格不同时改过去; 报表中没有这个单元格时新加一个.
		 *
		 * @param target 报表中同一位置的单元格, 可为null
		 * @param report 会话中的分析报表
		 */
		public void checkDirtyValueAndStyle(AnalyCellElement target, AnalyECReport report) {
			Object editValue = this.getValue();
			if (target == null) {
				// A missing target becomes a new view cell copying this cell's position, spans,
				// value and style. It is added to the report with false as the second argument.
				DefaultViewCellElement ce = new DefaultViewCellElement(getColumn(), getRow(), getColumnSpan(), getRowSpan(), editValue);
				ce.setStyle(this.getStyle());
				report.addCellElement(ce, false);
				return;
			}
			Object oldValue = target.getValue();
			// A stored formula is compared by its result unless the edit is itself a formula. For
			// example, entering 10 over a formula that evaluates to 10 leaves the formula in
			// place. The style is compared and copied on its own, independently of the value.
			if (oldValue instanceof Formula && !(editValue instanceof Formula)) {
				oldValue = ((Formula) oldValue).getResult();
			}
			if (!ComparatorUtils.equals(oldValue, editValue)) {
				target.setValue(editValue);
			}
			Style style = this.getStyle();
			if (!ComparatorUtils.equals(target.getStyle(), style)) {
				target.setStyle(style);
			}
		}
	}
}
