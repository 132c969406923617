/*
 * Toolbar button that appends rows or columns through the content panel's appendReportRC, passing
 * count. count defaults to 1 and is persisted as a Count element only when it differs from 1.
 */
package com.fr.report.web.button.write;

import com.fr.base.IconManager;
import com.fr.base.TemplateUtils;
import com.fr.form.ui.ToolBarButton;
import com.fr.form.ui.WebContentUtils;
import com.fr.js.JavaScriptImpl;
import com.fr.stable.web.Repository;
import com.fr.stable.xml.XMLPrintWriter;
import com.fr.stable.xml.XMLableReader;

/**
 * 插入一行,一列
 */
public class AppendColumnRow extends ToolBarButton {
    private int count = 1;

    public AppendColumnRow() {
        super(TemplateUtils.i18nTpl("Add") + TemplateUtils.i18nTpl("Record"), IconManager.APPENDCOLUMN.getName());
    }

    /**
     * 获取count
     *
     * @return 追加行的数量
     */
    public int getCount() {
        return this.count;
    }

    /**
     * 设置count
     *
     * @param count 追加行的数量
     */
    public void setCount(int count) {
        this.count = count;
    }

    protected JavaScriptImpl clickAction(Repository ui) {
        // The count is fixed into the script when it is built, e.g. count 3 yields
        // appendReportRC(3) on the content panel, so a later setCount needs a rebuilt action.
        return new JavaScriptImpl(WebContentUtils.getContentPanel(ui) + ".appendReportRC(" + count + ")");
    }

    public void writeXML(XMLPrintWriter writer) {
        super.writeXML(writer);
        if (this.count == 1) {
            return;
        }
        writer.startTAG("Count")
                .textNode(String.valueOf(this.count))
                .end();
    }

    public void readXML(XMLableReader reader) {
        super.readXML(reader);
        if (reader.isChildNode()) {
            String tagName = reader.getTagName();
            if (tagName.equals("Count")) {
                String tmpCount = reader.getElementValue();
                if (tmpCount != null) {
                    // Non-numeric Count text makes Integer.valueOf throw NumberFormatException. A
                    // missing element leaves the default of 1, which is why writeXML omits it.
                    this.setCount(Integer.valueOf(tmpCount).intValue());
                }
            }
        }
    }
}
