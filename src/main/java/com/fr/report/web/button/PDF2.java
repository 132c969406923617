/*
 * Alternate PDF export button. It shares PDF's icon and base label, appends a second i18n text so
 * the two can be told apart, and calls the same export action with the mode rs instead of ori.
 */
package com.fr.report.web.button;

import com.fr.base.IconManager;
import com.fr.base.TemplateUtils;
import com.fr.form.ui.ToolBarButton;
import com.fr.form.ui.WebContentUtils;
import com.fr.js.JavaScriptImpl;
import com.fr.stable.web.Repository;

/**
 * FR Report Server专用PDF2导出
 */
public final class PDF2
    extends ToolBarButton {
    public PDF2() {
        super(
                TemplateUtils.i18nTpl("ReportServerP-PDF")+TemplateUtils.i18nTpl("ReportServerP-PDF2-INFO"),
                IconManager.PDF.getName()
        );
    }

    /**
     * 返回JS动作。
     * @reutrn  JS动作
     */
    protected JavaScriptImpl clickAction(Repository req) {
        return new JavaScriptImpl(WebContentUtils.getPDFExportAction(req, "rs"));
    }
}
