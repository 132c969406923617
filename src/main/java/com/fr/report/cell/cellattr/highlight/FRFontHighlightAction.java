/*
 * Style highlight action that swaps the font of the targeted cells, within the parent's cell, row
 * or column scope, for one stored FRFont. The font is read from any child whose tag BaseXMLUtils
 * accepts as a font tag, and it is written only when it is not the default instance.
 */
package com.fr.report.cell.cellattr.highlight;

import com.fr.base.BaseXMLUtils;
import com.fr.base.Style;
import com.fr.general.ComparatorUtils;
import com.fr.general.FRFont;
import com.fr.stable.xml.XMLPrintWriter;
import com.fr.stable.xml.XMLableReader;

/**
 * 实现HighlightAction
 */
public class FRFontHighlightAction extends AbstractStyleHighlightAction {
    private FRFont font = FRFont.getInstance();

    public FRFontHighlightAction() {
    }

    public FRFontHighlightAction(FRFont font, int scope) {
        super(scope);
        this.font = font;
    }

    /**
     * 得到字型
     *
     * @return 字型
     */
    public FRFont getFRFont() {
        return font;
    }

    /**
     * 注入FRFont
     *
     * @param font FRFont
     */
    public void setFRFont(FRFont font) {
        this.font = font;
    }

    /**
     * 修改Style
     *
     * @param style 待修改的格式对象
     * @return 修改后的格式对象
     */
    protected Style modStyle(Style style) {
        // The whole font is replaced, unlike the foreground action, which keeps the cell's font
        // and changes only its color.
        return style.deriveFRFont(font);
    }

    /**
     * 读取XML
     *
     * @param reader XML读取流
     */
    public void readXML(XMLableReader reader) {
        super.readXML(reader);
        // 文件中读取
        if (reader.isChildNode()) {
            String tagName = reader.getTagName();
            if (BaseXMLUtils.isFRFontTagName(tagName)) {
                this.font = BaseXMLUtils.readFRFont(reader);
            }
        }
    }

    /**
     * 写入XML文件
     *
     * @param writer xml 写入流
     */
    public void writeXML(XMLPrintWriter writer) {
        super.writeXML(writer);
        // 写入文件
        if (font != null && font != FRFont.getInstance()) {
            BaseXMLUtils.writeFRFont(writer, this.font);
        }
    }

    /**
     * 重载equals, 做必要的详尽比较.
     *
     * @param object 对象
     */
    public boolean equals(Object object) {
        return object instanceof FRFontHighlightAction && super.equals(object) &&
                ComparatorUtils.equals(this.font, ((FRFontHighlightAction) object).font);
    }
}
