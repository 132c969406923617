/*
 * Builds a toolbar button that restores a deleted report column. On each cellselect event from the
 * content panel, its client-side script enables the button only when the selected cell has class
 * del and a del attribute equal to column, and disables it otherwise. A click calls
 * undeleteReportColumn on that same panel.
 */
package com.fr.report.web.button.write;

import com.fr.base.IconManager;
import com.fr.base.TemplateUtils;
import com.fr.form.base.Listener;
import com.fr.form.ui.ToolBarButton;
import com.fr.form.ui.WebContentUtils;
import com.fr.js.JavaScriptImpl;
import com.fr.stable.ArrayUtils;
import com.fr.stable.web.Repository;

public class UnDeleteColumn extends ToolBarButton {

	public UnDeleteColumn() {
		super(TemplateUtils.i18nTpl("Utils_UnDelete_Column"),IconManager.DELETECOLUMN.getName());
	}

    public Listener[] createListeners(Repository repository) {
        // The enabling listener goes after whatever listeners the superclass creates, so those
        // keep working too.
        return ArrayUtils.addAll(super.createListeners(repository), new Listener[]{

        	// 当前如果选中的列被删过，这个按钮才点亮
        	new Listener(WebContentUtils.getContentPanel(repository), "cellselect",
                            new JavaScriptImpl("($(arguments[0]).is(\'.del\') && $(arguments[0]).attr(\'del\') == \'column\') ? this.enable() : this.disable();"))
            

        });
    }

    protected JavaScriptImpl clickAction(Repository repository) {

        return new JavaScriptImpl(WebContentUtils.getContentPanel(repository) + ".undeleteReportColumn()");
    }

}
