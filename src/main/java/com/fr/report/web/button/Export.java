/*
 * Export menu button configured by seven boolean flags, all true by default. createMenuItems turns
 * the flags into submenu buttons and folds the three Excel flags into one nested Excel menu.
 * readXML and writeXML store the flags as attributes of a Buttons child element, and equals
 * compares every flag along with the inherited widget state.
 */
package com.fr.report.web.button;

import com.fr.base.IconManager;
import com.fr.base.TemplateUtils;
import com.fr.form.ui.Button;
import com.fr.form.ui.ToolBarMenuButton;
import com.fr.stable.xml.XMLPrintWriter;
import com.fr.stable.xml.XMLableReader;

import java.util.ArrayList;
import java.util.List;

/**
 * 输出类型
 */
public final class Export
    extends ToolBarMenuButton {
    public Export() {
        super(TemplateUtils.i18nTpl("Export"),
                IconManager.EXPORT.getName());
    }

    /**
     * The three Excel flags are passed unchanged to the nested Excel menu, where each one enables
     * one of its variants.
     */
    private boolean pdfAvailable = true;
    private boolean excelPAvailable = true;
    private boolean excelOAvailable = true;
    private boolean excelSAvailable = true;
    private boolean wordAvailable = true;

    private boolean imageAvailable = true;
    /**
     * The field, its accessors and equals use the spelling htmlAvailabel; the XML attribute for it
     * is named html.
     */
    private boolean htmlAvailabel = true;

    public boolean isPdfAvailable() {
        return pdfAvailable;
    }

    public void setPdfAvailable(boolean pdfAvailable) {
        this.pdfAvailable = pdfAvailable;
    }

    public boolean isWordAvailable() {
        return wordAvailable;
    }

    public void setWordAvailable(boolean wordAvailable) {
        this.wordAvailable = wordAvailable;
    }

    public boolean isExcelPAvailable() {
        return excelPAvailable;
    }

    public void setExcelPAvailable(boolean excelPAvailable) {
        this.excelPAvailable = excelPAvailable;
    }

    public boolean isExcelOAvailable() {
        return excelOAvailable;
    }

    public void setExcelOAvailable(boolean excelOAvailable) {
        this.excelOAvailable = excelOAvailable;
    }

    public boolean isExcelSAvailable() {
        return excelSAvailable;
    }

    public void setExcelSAvailable(boolean excelSAvailable) {
        this.excelSAvailable = excelSAvailable;
    }

    /**
     * True when at least one Excel variant is enabled; the Excel submenu is added only in that
     * case, so it never appears empty. Example: P false, O false, S true gives true and a submenu
     * holding only ExcelS.
     */
    public boolean isExcelAvailable() {
        return excelPAvailable || excelOAvailable || excelSAvailable;
    }

    public void setImageAvailable(boolean imageAvailable) {
        this.imageAvailable = imageAvailable;
    }

    public boolean isImageAvailable() {
        return imageAvailable;
    }

    public boolean isHtmlAvailabel() {

        return htmlAvailabel;
    }

    public void setHtmlAvailabel(boolean htmlAvailabel) {

        this.htmlAvailabel = htmlAvailabel;
    }

    /**
     * 按钮
     * @return 子按钮
     */
    public Button[] createMenuItems() {
        // Menu order is fixed as PDF, Excel submenu, Word, Image, and each one is skipped when its
        // flag is false.
        List list = new ArrayList();

        if (pdfAvailable) {
            list.add(new PDF());
        }

        if (isExcelAvailable()) {
            list.add(new Excel(excelPAvailable, excelOAvailable, excelSAvailable));
        }

        if (wordAvailable) {
            list.add(new Word());
        }

        if (imageAvailable) {
            list.add(new Image());
        }

        return (Button[]) list.toArray(new Button[list.size()]);
    }

    public void readXML(XMLableReader reader) {
        super.readXML(reader);

        // Only a child element named Buttons is read. Its attribute defaults of true match the
        // field defaults, so an absent attribute leaves that button enabled.
        if (reader.isChildNode()) {
            if (reader.getTagName().equals("Buttons")) {
                setPdfAvailable(reader.getAttrAsBoolean("pdf", true));
                setWordAvailable(reader.getAttrAsBoolean("word", true));
                setExcelPAvailable(reader.getAttrAsBoolean("excelP", true));
                setExcelOAvailable(reader.getAttrAsBoolean("excelO", true));
                setExcelSAvailable(reader.getAttrAsBoolean("excelS", true));
                //添加对图片导出的支持
                setImageAvailable(reader.getAttrAsBoolean("image", true));
                setHtmlAvailabel(reader.getAttrAsBoolean("html", true));
            }
        }
    }

    public void writeXML(XMLPrintWriter writer) {
        super.writeXML(writer);

        // All seven flags are written every time, even when they hold their defaults, using the
        // same attribute names that readXML reads.
        writer.startTAG("Buttons")
                .attr("pdf", pdfAvailable)
                .attr("excelP", excelPAvailable)
                .attr("excelO", excelOAvailable)
                .attr("excelS", excelSAvailable)
                .attr("word", wordAvailable)
                .attr("image", imageAvailable)
                .attr("html", htmlAvailabel)
                .end();

    }

    public boolean equals(Object obj) {
        // instanceof also rules out null; two exports are equal only when Widget-level equality
        // holds and all seven flags match.
        return obj instanceof Export && super.equals(obj) &&
                ((Export) obj).excelPAvailable == excelPAvailable &&
                ((Export) obj).excelOAvailable == excelOAvailable &&
                ((Export) obj).excelSAvailable == excelSAvailable &&
                ((Export) obj).imageAvailable == imageAvailable &&
                ((Export) obj).pdfAvailable == pdfAvailable &&
                ((Export) obj).wordAvailable == wordAvailable &&
                ((Export) obj).htmlAvailabel == htmlAvailabel;
    }
}
