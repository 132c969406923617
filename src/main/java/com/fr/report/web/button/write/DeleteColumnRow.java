/*
 * Toolbar button captioned from the localized delete-column and row texts that calls
 * deleteReportRC on the content panel when clicked, with no enable toggling of its own.
 */
package com.fr.report.web.button.write;

import com.fr.base.IconManager;
import com.fr.base.TemplateUtils;
import com.fr.form.ui.ToolBarButton;
import com.fr.form.ui.WebContentUtils;
import com.fr.js.JavaScriptImpl;
import com.fr.stable.web.Repository;

/**
 * 删除报表中的行或列
 * 
 */
public class DeleteColumnRow extends ToolBarButton {
	public DeleteColumnRow() {
		super(TemplateUtils.i18nTpl("Utils-Delete_Column") + TemplateUtils.i18nTpl("Row"), IconManager.DELETECOLUMN.getName());
	}

	protected JavaScriptImpl clickAction(Repository ui) {
		return new JavaScriptImpl(WebContentUtils.getContentPanel(ui) + ".deleteReportRC();");
	}
}
