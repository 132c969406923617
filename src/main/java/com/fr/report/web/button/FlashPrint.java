/*
 * Client-side Flash print toolbar button. Its label is the i18n Utils-Print[Client] text, which
 * PDFPrint also uses, so the two differ only by icon and by click script, here WebContentUtils'
 * Flash print action.
 */
package com.fr.report.web.button;

import com.fr.base.IconManager;
import com.fr.base.TemplateUtils;
import com.fr.form.ui.ToolBarButton;
import com.fr.form.ui.WebContentUtils;
import com.fr.js.JavaScriptImpl;
import com.fr.stable.web.Repository;

/**
 * FR Report Server专用Flash打印
 */
public final class FlashPrint
    extends ToolBarButton {
    public FlashPrint() {
        super(
                //"Flsah打印(客户端)"
                TemplateUtils.i18nTpl("Utils-Print[Client]"),
                IconManager.FLASHPRINT.getName()
        );
    }

    /**
     * 返回JS动作。
     * @reutrn  JS动作
     */
    protected JavaScriptImpl clickAction(Repository req) {
        return new JavaScriptImpl(WebContentUtils.getFlashPrintAction(req));
    }
}
