/*
 * Page button that runs the next-page script on click and reruns its enable check after the
 * content panel loads and after a tab change.
 */
package com.fr.report.web.button.page;

import com.fr.base.TemplateUtils;
import com.fr.form.ui.WebContentUtils;
import com.fr.js.JavaScriptImpl;
import com.fr.stable.web.Repository;

/**
 * Goes to the page after.
 */
public class Next extends TabRelatedToolBarButton {

    public Next() {
        super(TemplateUtils.i18nTpl("ReportServerP-Next"), "next");
    }

    protected JavaScriptImpl clickAction(Repository repository) {
        return new JavaScriptImpl(WebContentUtils.getNextPageAction(repository));
    }

    /**
     * Disabled on the last page, enabled elsewhere.
     */
    private String refreshState(Repository repository) {
        // Compares the current page number with the total in the browser, e.g. page 2 of 3 enables
        // the button, page 3 of 3 disables it, and a one-page report always disables it.
        return "if(" + WebContentUtils.getCurrentPageNumberAction(repository) + " >= " + WebContentUtils.getTotalPageNumberAction(repository) + "){this.disable();}else{this.enable();}";
    }

    protected String onContentPanelAfterLoad(Repository repository) {
        return refreshState(repository);
    }

    protected String onTabChange(Repository repository) {
        return refreshState(repository);
    }

    public boolean equals(Object obj) {
        return obj instanceof Next && super.equals(obj);
    }
}
