/*
 * Builds a toolbar button that restores a deleted report row. On each cellselect event from the
 * content panel, the script enables the button only for a selected cell with class del and a del
 * attribute equal to row, and disables it otherwise. A click calls undeleteReportRow on that
 * panel.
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

public class UnDeleteRow extends ToolBarButton {

	public UnDeleteRow() {
		super(TemplateUtils.i18nTpl("Utils_UnDelete_Row"),IconManager.DELETEROW.getName());
	}


    public Listener[] createListeners(Repository repository) {
        return ArrayUtils.addAll(super.createListeners(repository), new Listener[]{
        	// 当前如果选中的行被删过，这个按钮才点亮
        	
        	new Listener(WebContentUtils.getContentPanel(repository), "cellselect",
                            new JavaScriptImpl("($(arguments[0]).is(\'.del\') && $(arguments[0]).attr(\'del\') == \'row\') ? this.enable() : this.disable();"))
        });
    }

    protected JavaScriptImpl clickAction(Repository repository) {
        return new JavaScriptImpl(WebContentUtils.getContentPanel(repository) + ".undeleteReportRow();");
    }


}
