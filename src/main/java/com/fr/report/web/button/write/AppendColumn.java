/*
 * Toolbar button that inserts a report column by calling appendReportColumn on the content panel,
 * and sets its own enabled state on each cell selection.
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

/**
 * 向报表中插入列
 * 
 */
public class AppendColumn extends ToolBarButton {
	public AppendColumn() {
		super(TemplateUtils.i18nTpl("Utils-Insert_Column"), IconManager.APPENDCOLUMN.getName());
	}

	/**
	 * Enabled only when the selected cell element has ap="column"; any other value, or a missing
	 * attribute, disables it.
	 */
	public Listener[] createListeners(Repository ui) {
		return ArrayUtils.addAll(super.createListeners(ui), new Listener[]{
				new Listener(WebContentUtils.getContentPanel(ui), "cellselect", new JavaScriptImpl("($(arguments[0]).attr('ap') == 'column') ? this.enable() : this.disable();"))
		});
	}
	
	protected JavaScriptImpl clickAction(Repository ui) {
		return new JavaScriptImpl(WebContentUtils.getContentPanel(ui) + ".appendReportColumn()");
	}
}
