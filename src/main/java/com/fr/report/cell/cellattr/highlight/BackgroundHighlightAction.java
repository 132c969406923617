/*
 * Style highlight action that replaces the background of the targeted cells with a stored
 * Background, white by default. It reuses the parent's scope handling, so one rule can recolor a
 * cell, its row or its column, and it adds a Background child to the XML alongside Scope.
 */
package com.fr.report.cell.cellattr.highlight;

import com.fr.base.BaseXMLUtils;
import com.fr.base.Style;
import com.fr.base.background.ColorBackground;
import com.fr.general.Background;
import com.fr.general.ComparatorUtils;
import com.fr.stable.xml.XMLPrintWriter;
import com.fr.stable.xml.XMLableReader;

import java.awt.Color;

/**
 * 实现HighlightAction
 */
public class BackgroundHighlightAction extends AbstractStyleHighlightAction {

    //背景,默认设置为白色.
    private Background background = ColorBackground.getInstance(Color.white);

    public BackgroundHighlightAction() {
    }

    public BackgroundHighlightAction(Background bd, int scope) {
        super(scope);
        this.background = bd;
    }

    /**
     * 得到背景
     *
     * @return 背景
     */
    public Background getBackground() {
        return this.background;
    }

    /**
     * 注入Background
     *
     * @param background Background
     */
    public void setBackground(Background background) {
        this.background = background;
    }

    /**
     * 修改Style
     *
     * @param style 待修改的格式对象
     * @return 修改后的格式对象
     */
    protected Style modStyle(Style style) {
        // The derived style is what applyModification stores on the cell.
        return style.deriveBackground(this.background);
    }

    /**
     * 重载equals, 做必要的详尽比较.
     *
     * @param object 对象
     */
    public boolean equals(Object object) {
        return object instanceof BackgroundHighlightAction && super.equals(object) &&
                ComparatorUtils.equals(this.background, ((BackgroundHighlightAction) object).background);
    }

    /**
     * 克隆.
     *
     * @throws CloneNotSupportedException 克隆异常
     * @return 克隆后的对象
     */
    public Object clone() throws CloneNotSupportedException {
        BackgroundHighlightAction bha = (BackgroundHighlightAction) super.clone();
        // Requires a non-null background; the copy lets the clone's background be changed without
        // touching this action's.
        bha.setBackground((Background) this.getBackground().clone());
        return bha;
    }

    /**
     * 读取XML
     *
     * @param reader XML读取流
     */
    public void readXML(XMLableReader reader) {
        // The parent reads Scope first; both checks run on every child element, and each acts only
        // on its own tag.
        super.readXML(reader);
        // 文件中读取
        if (reader.isChildNode()) {
            String tagName = reader.getTagName();
            if ("Background".equals(tagName)) {
                this.setBackground(BaseXMLUtils.readBackground(reader));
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
        BaseXMLUtils.writeBackground(writer, this.getBackground());

    }
}
