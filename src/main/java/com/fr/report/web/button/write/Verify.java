/*
 * Builds a toolbar button labelled from an i18n template key with the verify icon. A click runs
 * verifyReport on the content panel and passes the button itself as this.
 */
package com.fr.report.web.button.write;

import com.fr.base.IconManager;
import com.fr.base.TemplateUtils;
import com.fr.form.ui.ToolBarButton;
import com.fr.form.ui.WebContentUtils;
import com.fr.js.JavaScriptImpl;
import com.fr.stable.web.Repository;

public class Verify extends ToolBarButton {

    /**
     * 校验数据
     */
    public Verify() {
         super(TemplateUtils.i18nTpl("Verify-Data_Verify"),IconManager.VERIFY.getName());
    }

    protected JavaScriptImpl clickAction(Repository repository) {
        return new JavaScriptImpl(WebContentUtils.getContentPanel(repository) + ".verifyReport(this)");
    }

}
