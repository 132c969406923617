/*
 * Toolbar button with a localised server print label and the print icon; clicking it runs the
 * server print script that WebContentUtils builds for the given repository.
 */
package com.fr.report.web.button;

import com.fr.base.IconManager;
import com.fr.base.TemplateUtils;
import com.fr.form.ui.ToolBarButton;
import com.fr.form.ui.WebContentUtils;
import com.fr.js.JavaScriptImpl;
import com.fr.stable.web.Repository;

/**
 * 服务器端打印: 在服务器的打印机上打印报表
 */
public class ServerPrint extends ToolBarButton {

    public ServerPrint() {
        super(TemplateUtils.i18nTpl("Server_Print"), IconManager.PRINT.getName());
    }

    protected JavaScriptImpl clickAction(Repository repository) {
        // A new script object is returned on every call.
        return new JavaScriptImpl(WebContentUtils.getServerPrintAction(repository));
    }

    public boolean equals(Object obj) {
        return obj instanceof ServerPrint && super.equals(obj);
    }
}
