/*
 * Page button that runs the last-page script on click and reruns its enable check after the
 * content panel loads and after a tab change.
 */
package com.fr.report.web.button.page;

import com.fr.base.TemplateUtils;
import com.fr.form.ui.WebContentUtils;
import com.fr.js.JavaScriptImpl;
import com.fr.stable.web.Repository;

/**
 * Goes to the last page.
 */
public class Last extends TabRelatedToolBarButton {

    public Last() {
        super(TemplateUtils.i18nTpl("ReportServerP-Last"), "last");
    }

    protected JavaScriptImpl clickAction(Repository repository) {
        return new JavaScriptImpl(WebContentUtils.getLastPageAction(repository));
    }

    /**
     * Disabled on the last page, enabled elsewhere.
     */
    private String refreshState(Repository repository) {
        // Compares the current page number with the total in the browser, e.g. page 4 of 5 enables
        // the button, page 5 of 5 disables it, and a one-page report always disables it.
        return "if(" + WebContentUtils.getCurrentPageNumberAction(repository) + " >= " + WebContentUtils.getTotalPageNumberAction(repository) + "){this.disable();}else{this.enable();}";
    }

    protected String onContentPanelAfterLoad(Repository repository) {
        return refreshState(repository);
    }

    protected String onTabChange(Repository repository) {
        return refreshState(repository);
    }

    public boolean equals(Object obj) {
        return obj instanceof Last && super.equals(obj);
    }
}
