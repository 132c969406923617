/*
 * Excel export menu button whose submenu holds up to three export variants. The no-argument
 * constructor enables all three, and the three-flag constructor switches individual ones off
 * before createMenuItems builds the list.
 */
package com.fr.report.web.button;

import com.fr.base.IconManager;
import com.fr.base.TemplateUtils;
import com.fr.form.ui.Button;
import com.fr.form.ui.ToolBarMenuButton;

import java.util.ArrayList;
import java.util.List;

/**
 * For internal use
 */
public final class Excel
    extends ToolBarMenuButton {
    private boolean excelPAvailable = true;
    private boolean excelOAvailable = true;
    private boolean excelSAvailable = true;

    public Excel() {
        super(TemplateUtils.i18nTpl("Excel"),
                IconManager.EXCEL.getName());
    }

    public Excel(boolean p, boolean o, boolean s) {
        this();
        excelPAvailable = p;
        excelOAvailable = o;
        excelSAvailable = s;
    }

    /**
     * Items appear in the fixed order ExcelP, ExcelO, ExcelS, and disabled ones are skipped; with
     * all flags false the result is an empty array.
     */
    public Button[] createMenuItems() {
        List list = new ArrayList();
        if (excelPAvailable) {
            list.add(new ExcelP());
        }
        if (excelOAvailable) {
            list.add(new ExcelO());
        }
        if (excelSAvailable) {
            list.add(new ExcelS());
        }
        return (Button[])list.toArray(new Button[list.size()]);
    }

}
