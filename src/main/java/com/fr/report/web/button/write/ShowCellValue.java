/*
 * Single-line label that shows the cv attribute of each cell selected in the content panel,
 * replacing the parent's listeners.
 */
package com.fr.report.web.button.write;

import com.fr.form.base.Listener;
import com.fr.form.ui.Label;
import com.fr.form.ui.WebContentUtils;
import com.fr.js.JavaScriptImpl;
import com.fr.stable.web.Repository;

/**
 * 显示格子内容的控件
 */
public class ShowCellValue extends Label {
    public ShowCellValue() {
        this.setAutoLine(false);
    }

    public Listener[] createListeners(Repository ui) {
        // Values containing both 'E' and '.' are treated as scientific notation and passed through
        // parseFloat, e.g. "1.5E3" shows 1500. Any other value is shown as it is, and a missing cv
        // shows ''.
        return new Listener[]{
               new Listener(WebContentUtils.getContentPanel(ui), "cellselect",
                       new JavaScriptImpl(
                               "if($(e).attr('cv') != null && $(e).attr('cv').indexOf('E') != -1 && $(e).attr('cv').indexOf('.') != -1){"
                                       + "this.setValue(parseFloat($(e).attr('cv') ? $(e).attr('cv') : ''));return};this.setValue($(e).attr('cv') ? $(e).attr('cv') : '')"))
        };
    }
}
