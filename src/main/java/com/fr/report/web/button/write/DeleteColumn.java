/*
 * Toolbar button that deletes a report column via the content panel's deleteReportColumn, and is
 * enabled or disabled on every cell selection.
 */
package com.fr.report.web.button.write;

import com.fr.base.IconManager;
import com.fr.base.TemplateUtils;
import com.fr.form.base.Listener;
import com.fr.form.ui.ToolBarButton;
import com.fr.form.ui.WebContentUtils;
import com.fr.js.JavaScriptImpl;
import com.fr.stable.ArrayUtils;
import com.fr.stable.web.Repository;

/**
 * 删除报表中的列
 *
 */
public class DeleteColumn extends ToolBarButton {

	public DeleteColumn() {
		super(TemplateUtils.i18nTpl("Utils-Delete_Column"), IconManager.DELETECOLUMN.getName());
	}

	/**
	 * Enabled only when the selected cell element's del attribute equals "column"; any other
	 * value, including an absent attribute, disables it.
	 */
	public Listener[] createListeners(Repository ui) {
		return ArrayUtils.addAll(super.createListeners(ui), new Listener[]{
				new Listener(WebContentUtils.getContentPanel(ui), "cellselect", new JavaScriptImpl(
						"($(arguments[0]).attr('del') == 'column') ? this.enable() : this.disable();"))
		});
	}

	protected JavaScriptImpl clickAction(Repository ui) {
		return new JavaScriptImpl(WebContentUtils.getContentPanel(ui) + ".deleteReportColumn();");
	}

}
