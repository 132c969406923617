/*
 * Toolbar button for exact per-page Excel export: it has an i18n label and the Excel icon, and a
 * click runs WebContentUtils' Excel export script with the mode page.
 */
package com.fr.report.web.button;

import com.fr.base.IconManager;
import com.fr.base.TemplateUtils;
import com.fr.form.ui.ToolBarButton;
import com.fr.form.ui.WebContentUtils;
import com.fr.js.JavaScriptImpl;
import com.fr.stable.web.Repository;

/**
 * FR Report Server专用Excel导出
 */
public final class ExcelP
    extends ToolBarButton {
    public ExcelP() {
        super(
			/*按页精确显示，提供单元格设置*/
                TemplateUtils.i18nTpl("Export-Excel-Page"),
                IconManager.EXCEL.getName()
        );
    }

    /**
     * 返回JS动作。
     * @reutrn  JS动作
     */
    protected JavaScriptImpl clickAction(Repository req) {
        return new JavaScriptImpl(WebContentUtils.getExcelExportAction(req, "page"));
    }
}
