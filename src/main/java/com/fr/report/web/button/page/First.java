/*
 * Page button that runs the first-page script on click and reruns its enable check after the
 * content panel loads and after a tab change.
 */
package com.fr.report.web.button.page;

import com.fr.base.TemplateUtils;
import com.fr.form.ui.WebContentUtils;
import com.fr.js.JavaScriptImpl;
import com.fr.stable.web.Repository;

/**
 * Goes to the first page.
 */
public class First extends TabRelatedToolBarButton {

    public First() {
        super(TemplateUtils.i18nTpl("ReportServerP-First"), "first");
    }

    protected JavaScriptImpl clickAction(Repository repository) {
        return new JavaScriptImpl(WebContentUtils.getFirstPageAction(repository));
    }

    /**
     * Disabled on the first page, enabled elsewhere.
     */
    private String refreshState(Repository repository) {
        // Builds a script test on the current page number in the browser, e.g. page 1 disables the
        // button and page 2 enables it.
        return "if(" + WebContentUtils.getCurrentPageNumberAction(repository) + " <= 1" + "){this.disable();}else{this.enable();}";
    }

    protected String onContentPanelAfterLoad(Repository repository) {
        return refreshState(repository);
    }

    protected String onTabChange(Repository repository) {
        return refreshState(repository);
    }

    public boolean equals(Object obj) {
        return obj instanceof First && super.equals(obj);
    }
}
