/*
 * Toolbar button for page-by-page Excel export of large data: it has an i18n label and the Excel
 * icon, and a click runs WebContentUtils' Excel export script with the mode ldpage.
 */
package com.fr.report.web.button;

import com.fr.base.IconManager;
import com.fr.base.TemplateUtils;
import com.fr.form.ui.ToolBarButton;
import com.fr.form.ui.WebContentUtils;
import com.fr.js.JavaScriptImpl;
import com.fr.stable.web.Repository;

/**
 * FR Report Server专用Excel大数据量导出
 */
public class ExcelL
    extends ToolBarButton {
    public ExcelL() {
        super(
        /*如果是大数据量，请选择逐页模式*/
                TemplateUtils.i18nTpl("Export-Excel-LargeData-Page"),
                IconManager.EXCEL.getName()
        );
    }

    /**
     * 返回JS动作。
     * @reutrn  JS动作
     */
    protected JavaScriptImpl clickAction(Repository req) {
        return new JavaScriptImpl(WebContentUtils.getExcelExportAction(req, "ldpage"));
    }
}
