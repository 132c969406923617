/*
 * Style highlight action that changes only the text color of the targeted cells and keeps the rest
 * of each cell's font. The color is black by default; it is stored in XML as the signed ARGB
 * integer from getRGB in a Foreground element's color attribute and rebuilt with its alpha on
 * read.
 */
package com.fr.report.cell.cellattr.highlight;

import com.fr.base.Style;
import com.fr.general.ComparatorUtils;
import com.fr.stable.xml.XMLPrintWriter;
import com.fr.stable.xml.XMLableReader;

import java.awt.Color;

/**
 * 实现HighlightAction
 */
public class ForegroundHighlightAction extends AbstractStyleHighlightAction {

    private Color foregroundColor = Color.black;

    public ForegroundHighlightAction() {
    }

    public ForegroundHighlightAction(Color fgColor, int scope) {
        super(scope);
        this.foregroundColor = fgColor;
    }

    /**
     * 得到前景颜色
     *
     * @return 前景颜色
     */
    public Color getForegroundColor() {
        return this.foregroundColor;
    }

    /**
     * 注入前景颜色
     *
     * @param background 前景颜色
     */
    public void setForegroundColor(Color background) {
        this.foregroundColor = background;
    }

    /**
     * 修改style.
     *
     * @param style 待修改的格式对象
     * @return 修改后的格式对象
     */
    protected Style modStyle(Style style) {

        // The cell's current font is recolored and put back, so the size and face set by the style
        // or by other actions stay.
        return style.deriveFRFont(style.getFRFont().applyForeground(this.foregroundColor));
    }

    /**
     * 重载equals, 做必要的详尽比较.
     *
     * @param object 对象
     */
    public boolean equals(Object object) {
        return object instanceof ForegroundHighlightAction && super.equals(object) &&
                ComparatorUtils.equals(this.foregroundColor, ((ForegroundHighlightAction) object).foregroundColor);
    }

    /**
     * 克隆.
     *
     * @throws CloneNotSupportedException 克隆异常
     * @return 克隆后的对象
     */
    public Object clone() throws CloneNotSupportedException {
        ForegroundHighlightAction fha = (ForegroundHighlightAction) super.clone();
        // Builds a new Color with the same ARGB value; alpha is kept because the constructor is
        // told the value includes it.
        fha.setForegroundColor(new Color(this.getForegroundColor().getRGB(), true));

        return fha;
    }

    /**
     * 读取XML
     *
     * @param reader XML读取流
     */
    public void readXML(XMLableReader reader) {

        super.readXML(reader);

        if (reader.isChildNode()) {
            String tagName = reader.getTagName();
            if ("Foreground".equals(tagName)) {
                // A missing attribute keeps the current color; a value that is not a decimal
                // integer makes parseInt throw NumberFormatException.
                String coStr = reader.getAttrAsString("color", null);
                if (coStr != null) {
                    this.setForegroundColor(new Color(Integer.parseInt(coStr), true));
                }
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

        // Skipped when the color is null or is the Color.black object itself; readXML then keeps
        // the black default.
        if (this.foregroundColor != null && this.foregroundColor != Color.black) {
            writer.startTAG("Foreground")
                    .attr("color", this.getForegroundColor().getRGB())
                    .end();
        }
    }
}
