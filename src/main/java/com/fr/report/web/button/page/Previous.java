/*
 * Page button that runs the previous-page script on click and reruns its enable check after the
 * content panel loads and after a tab change.
 */
package com.fr.report.web.button.page;

import com.fr.base.TemplateUtils;
import com.fr.form.ui.WebContentUtils;
import com.fr.js.JavaScriptImpl;
import com.fr.stable.web.Repository;

/**
 * Goes to the page before.
 */
public class Previous extends TabRelatedToolBarButton {

    public Previous() {
        super(TemplateUtils.i18nTpl("ReportServerP-Previous"), "previous");
    }

    protected JavaScriptImpl clickAction(Repository repository) {
        return new JavaScriptImpl(WebContentUtils.getPreviousPageAction(repository));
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
        return obj instanceof Previous && super.equals(obj);
    }
}
