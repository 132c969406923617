/*
 * HTML export toolbar button with a fixed, untranslated label and the HTML icon; a click runs the
 * HTML export script that WebContentUtils builds for the current request.
 */
package com.fr.report.web.button;

import com.fr.base.IconManager;
import com.fr.form.ui.ToolBarButton;
import com.fr.form.ui.WebContentUtils;
import com.fr.js.JavaScriptImpl;
import com.fr.stable.web.Repository;

/**
 * FR Report Server专用HTML导出
 */
public final class HTML
    extends ToolBarButton {
    public HTML() {
        super(
                "HTML",
                IconManager.HTML.getName()
        );
    }

    /**
     * 返回JS动作。
     * @reutrn  JS动作
     */
    protected JavaScriptImpl clickAction(Repository req) {
        return new JavaScriptImpl(WebContentUtils.getHTMLExportAction(req));
    }
}
