/*
 * Toolbar button for client-side applet printing: the label comes from an i18n template key, the
 * icon from IconManager, and a click runs the JavaScript that WebContentUtils builds for the
 * request.
 */
package com.fr.report.web.button;

import com.fr.base.IconManager;
import com.fr.base.TemplateUtils;
import com.fr.form.ui.ToolBarButton;
import com.fr.form.ui.WebContentUtils;
import com.fr.js.JavaScriptImpl;
import com.fr.stable.web.Repository;

/**
 * 客户端Applet打印
 */
public class AppletPrint extends ToolBarButton {
    public AppletPrint() {
        super(
                TemplateUtils.i18nTpl("Applet_Print"),  //"Applet打印"
                IconManager.APPLETPRINT.getName()
        );
    }

    /**
     * 返回JS动作。
     * @reutrn  JS动作
     */
    protected JavaScriptImpl clickAction(Repository req) {
        return new JavaScriptImpl(WebContentUtils.getAPPLETPrintAction(req));
    }
}
