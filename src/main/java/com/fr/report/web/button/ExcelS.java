/*
 * Toolbar button that exports Excel with each page on its own sheet: it has an i18n label and the
 * Excel icon, and a click runs WebContentUtils' export script with the mode sheet.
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
public final class ExcelS
    extends ToolBarButton {
    public ExcelS() {
        super(
			/*分页分sheet导出*/
                TemplateUtils.i18nTpl("Export-Excel-PageToSheet"),
                IconManager.EXCEL.getName()
        );
    }

    /**
     * 返回JS动作。
     * @reutrn  JS动作
     */
    protected JavaScriptImpl clickAction(Repository req) {
        return new JavaScriptImpl(WebContentUtils.getExcelExportAction(req, "sheet"));
    }
}
