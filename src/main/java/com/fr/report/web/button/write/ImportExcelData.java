/*
 * Toolbar button that imports Excel data via the content panel's importExcelData on click. At
 * initialization it runs the parent's init script followed by initExcelButton(this) on the content
 * panel.
 */
package com.fr.report.web.button.write;

import com.fr.base.IconManager;
import com.fr.base.TemplateUtils;
import com.fr.form.ui.ToolBarButton;
import com.fr.form.ui.WebContentUtils;
import com.fr.js.JavaScriptImpl;
import com.fr.stable.web.Repository;

/**
 * 导入Excel数据
 */
public class ImportExcelData extends ToolBarButton {
    public ImportExcelData() {
        super(TemplateUtils.i18nTpl("Utils-Import_Excel_Data"), IconManager.EXCEL.getName());
    }

    protected JavaScriptImpl initAction(Repository ui) {
        String excelButtonInitScript = WebContentUtils.getContentPanel(ui) + ".initExcelButton(this);";
        // The hook is concatenated after the parent's script, so the button's normal
        // initialization runs before initExcelButton.
        return new JavaScriptImpl(super.initAction(ui).getContent() + excelButtonInitScript);
    }

    protected JavaScriptImpl clickAction(Repository ui) {
        return new JavaScriptImpl(WebContentUtils.getContentPanel(ui) + ".importExcelData()");
    }
}
