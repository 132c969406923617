/*
 * Sets all four borders of one cell from stored line styles and colors, with no scope. Values come
 * from a CellBorderStyle given to the constructor or from the Border element's attributes, and
 * getColor is applied on every use so a missing color becomes black. action derives a new style
 * with those borders and stores it on the cell, while getCellBorder packs the same values into a
 * fresh CellBorderStyle.
 */
package com.fr.report.cell.cellattr.highlight;

import com.fr.base.CellBorderStyle;
import com.fr.base.Style;
import com.fr.general.ComparatorUtils;
import com.fr.report.cell.CellElement;
import com.fr.script.Calculator;
import com.fr.stable.xml.XMLPrintWriter;
import com.fr.stable.xml.XMLableReader;

import java.awt.Color;

/**
 * 实现HighlightAction
 */
public class BorderHighlightAction extends AbstractHighlightAction {
    //border
    private int topLine;
    private int bottomLine;
    private int leftLine;
    private int rightLine;
    private Color topColor;
    private Color bottomColor;
    private Color leftColor;
    private Color rightColor;

    public BorderHighlightAction() {
    }

    public BorderHighlightAction(CellBorderStyle cb) {
        //CellBorderStyle必须存在
        if (cb == null) {
            // A null border leaves every line at 0 and every color null, which getColor later
            // turns into black.
            return;
        }
        topLine = cb.getTopStyle();
        topColor = cb.getTopColor();
        bottomLine = cb.getBottomStyle();
        bottomColor = cb.getBottomColor();
        leftLine = cb.getLeftStyle();
        leftColor = cb.getLeftColor();
        rightLine = cb.getRightStyle();
        rightColor = cb.getRightColor();
    }

    /**
     * 得到边框
     *
     * @return 边框
     */
    public CellBorderStyle getCellBorder() {
        // Builds a new object on each call, so changes to the result do not flow back into this
        // action.
        CellBorderStyle cb = new CellBorderStyle();
        cb.setTopStyle(getLine(topLine));
        cb.setBottomStyle(getLine(bottomLine));
        cb.setLeftStyle(getLine(leftLine));
        cb.setRightStyle(getLine(rightLine));
        cb.setTopColor(getColor(topColor));
        cb.setBottomColor(getColor(bottomColor));
        cb.setLeftColor(getColor(leftColor));
        cb.setRightColor(getColor(rightColor));
        return cb;
    }

    /**
     * 执行注册的事件。
     *
     * @param ce 正在执行的CellElement需要调用这个接口进行处理的对象
     * @param c  用于传递使用的计算环境
     */
    public void action(CellElement ce, Calculator c) {
        if (ce == null) {
            return;
        }
        // Only the triggering cell changes; the calculator is not consulted.
        Style style = ce.getStyle();
        // Each side is passed as a line style and a color, with null colors turned into black
        // first.
        style = style.deriveBorder(getLine(topLine), getColor(topColor),
                getLine(bottomLine), getColor(bottomColor),
                getLine(leftLine), getColor(leftColor),
                getLine(rightLine), getColor(rightColor));
        ce.setStyle(style);
    }

    public int getLine(int line) {
        // Returns the line style as given, 0 included.
        return line == 0 ? 0 : line;
    }

    public Color getColor(Color color) {
        // A null color stands for black, both when the border is applied and when it is written.
        return color == null ? Color.black : color;
    }

    /**
     * 读取XML
     *
     * @param reader XML读取流
     */
    public void readXML(XMLableReader reader) {
        if (reader.isChildNode() && "Border".equals(reader.getTagName())) {
            topLine = reader.getAttrAsInt("topLine", 0);
            topColor = reader.getAttrAsColor("topColor", Color.black);
            bottomLine = reader.getAttrAsInt("bottomLine", 0);
            bottomColor = reader.getAttrAsColor("bottomColor", Color.black);
            leftLine = reader.getAttrAsInt("leftLine", 0);
            leftColor = reader.getAttrAsColor("leftColor", Color.black);
            rightLine = reader.getAttrAsInt("rightLine", 0);
            rightColor = reader.getAttrAsColor("rightColor", Color.black);
        }
    }

    /**
     * 写入XML文件
     *
     * @param writer xml 写入流
     */
    public void writeXML(XMLPrintWriter writer) {
        // Colors are written as packed ARGB integers from getRGB, and every attribute is always
        // written, so a null color is stored as black.
        writer.startTAG("Border").
        		attr("topLine", getLine(topLine)).
        		attr("topColor", getColor(topColor).getRGB()).
                attr("bottomLine", getLine(bottomLine)).
                attr("bottomColor", getColor(bottomColor).getRGB()).
                attr("leftLine", getLine(leftLine)).
                attr("leftColor", getColor(leftColor).getRGB()).
                attr("rightLine", getLine(rightLine)).
                attr("rightColor", getColor(rightColor).getRGB()).
                end();
        StringBuffer sb= new StringBuffer();
        sb.append("<Border")
        .append(" topLine=\""  ).append(getLine(topLine))
        .append("\" topColor=\"").append(getColor(topColor).getRGB())
        .append("\" bottomLine=\"").append(getLine(bottomLine))
        .append("\" bottomColor=\"").append(getColor(bottomColor).getRGB())
        .append("\" leftLine=\"").append(getLine(leftLine))
        .append("\" leftColor=\"").append(getColor(leftColor).getRGB())
        .append("\" rightLine=\"").append(getLine(rightLine))
        .append("\" rightColor=\"").append(getColor(rightColor).getRGB())
        .append("\">")
        .append("</Border>"); 

    }

    /**
     * 重载equals, 做必要的详尽比较.
     *
     * @param object 对象
     */
    public boolean equals(Object object) {
        // Colors are compared as stored, so a null color and an explicit black differ here even
        // though both apply as black.
        return object instanceof BorderHighlightAction && super.equals(object) &&
                this.topLine == ((BorderHighlightAction) object).topLine &&
                this.bottomLine == ((BorderHighlightAction) object).bottomLine &&
                this.leftLine == ((BorderHighlightAction) object).leftLine &&
                this.rightLine == ((BorderHighlightAction) object).rightLine &&
                ComparatorUtils.equals(this.topColor, ((BorderHighlightAction) object).topColor) &&
                ComparatorUtils.equals(this.bottomColor, ((BorderHighlightAction) object).bottomColor) &&
                ComparatorUtils.equals(this.leftColor, ((BorderHighlightAction) object).leftColor) &&
                ComparatorUtils.equals(this.rightColor, ((BorderHighlightAction) object).rightColor);
    }
}
