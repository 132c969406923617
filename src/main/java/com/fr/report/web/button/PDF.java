/*
 * PDF export toolbar button with an i18n label and the PDF icon; its click script is
 * WebContentUtils' PDF export action called with the mode ori, while PDF2 passes rs.
 */
package com.fr.report.web.button;

import com.fr.base.IconManager;
import com.fr.base.TemplateUtils;
import com.fr.form.ui.ToolBarButton;
import com.fr.form.ui.WebContentUtils;
import com.fr.js.JavaScriptImpl;
import com.fr.stable.web.Repository;

/**
 * FR Report Server专用PDF导出
 */
public final class PDF
    extends ToolBarButton {
    public PDF() {
        super(
                TemplateUtils.i18nTpl("ReportServerP-PDF"),
                IconManager.PDF.getName()
        );
    }

    /**
     * 返回JS动作。
     * @reutrn  JS动作
     */
    protected JavaScriptImpl clickAction(Repository req) {
        return new JavaScriptImpl(WebContentUtils.getPDFExportAction(req, "ori"));
    }
}
