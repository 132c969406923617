/*
 * Word export toolbar button with a fixed, untranslated label and the Word icon; a click runs
 * WebContentUtils' Word export script for the current request.
 */
package com.fr.report.web.button;

import com.fr.base.IconManager;
import com.fr.form.ui.ToolBarButton;
import com.fr.form.ui.WebContentUtils;
import com.fr.js.JavaScriptImpl;
import com.fr.stable.web.Repository;

/**
 * FR Report Server专用Word导出
 */
public final class Word
    extends ToolBarButton {
    public Word() {
        super(
                "Word",
                IconManager.WORD.getName()
        );
    }

    /**
     * 返回JS动作。
     * @reutrn  JS动作
     */
    protected JavaScriptImpl clickAction(Repository req) {
        return new JavaScriptImpl(WebContentUtils.getWordExportAction(req));
    }
}
