/*
 * Toolbar button with a localised forced submit label and the submit icon; clicking it runs the
 * forced submit script that WebContentUtils builds for the given repository.
 */
package com.fr.report.web.button.write;

import com.fr.base.IconManager;
import com.fr.base.TemplateUtils;
import com.fr.form.ui.ToolBarButton;
import com.fr.form.ui.WebContentUtils;
import com.fr.js.JavaScriptImpl;
import com.fr.stable.web.Repository;

/**
 * 强制提交: 不校验直接提交报表
 */
public class SubmitForcibly extends ToolBarButton {

    public SubmitForcibly() {
        super(TemplateUtils.i18nTpl("Utils-Submit_Forcibly"), IconManager.SUBMIT.getName());
    }

    public JavaScriptImpl clickAction(Repository repository) {
        return new JavaScriptImpl(WebContentUtils.getSubmitReportFociblyAction(repository));
    }

    /**
     * Equal only to another SubmitForcibly that the button base also finds equal.
     */
    public boolean equals(Object obj) {
        return obj instanceof SubmitForcibly && super.equals(obj);
    }
}
