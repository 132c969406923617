/*
 * Toolbar button with a localised print preview label and the print icon; clicking it runs the
 * preview script that WebContentUtils builds for the given repository.
 */
package com.fr.report.web.button;

import com.fr.base.IconManager;
import com.fr.base.TemplateUtils;
import com.fr.form.ui.ToolBarButton;
import com.fr.form.ui.WebContentUtils;
import com.fr.js.JavaScriptImpl;
import com.fr.stable.web.Repository;

/**
 * 打印预览
 */
public class PrintPreview extends ToolBarButton {

    public PrintPreview() {
        super(TemplateUtils.i18nTpl("PrintP-Print_Preview"), IconManager.PRINT.getName());
    }

    protected JavaScriptImpl clickAction(Repository repository) {
        return new JavaScriptImpl(WebContentUtils.getPrintPreviewAction(repository));
    }

    public boolean equals(Object obj) {
        // Equal only to another PrintPreview that the button base also finds equal.
        return obj instanceof PrintPreview && super.equals(obj);
    }
}
