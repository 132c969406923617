/*
 * Sets the width of every column that a triggered cell covers to one stored UNIT, acting on the
 * ElementCase the calculator carries. The width is written to XML in FU, and readXML reads it
 * either as FU or as the old pixel unit depending on the file's version.
 */
package com.fr.report.cell.cellattr.highlight;

import com.fr.base.FRContext;
import com.fr.general.Inter;
import com.fr.report.Report;
import com.fr.report.cell.CellElement;
import com.fr.report.elementcase.ElementCase;
import com.fr.script.Calculator;
import com.fr.stable.unit.FU;
import com.fr.stable.unit.OLDPIX;
import com.fr.stable.unit.UNIT;
import com.fr.stable.xml.XMLPrintWriter;
import com.fr.stable.xml.XMLableReader;

/**
 * 实现高亮效果.
 * 设置单元格所在列的列宽.
 */
public class ColWidthHighlightAction extends AbstractHighlightAction {
    private UNIT columnWidth = UNIT.ZERO;

    public ColWidthHighlightAction() {
    }

    public ColWidthHighlightAction(UNIT columnWidth) {
        this.columnWidth = columnWidth;
    }

    /**
     * 获得列宽.
     *
     * @return 列宽.
     */
    public UNIT getColumnWidth() {
        return columnWidth;
    }

    /**
     * 设置列宽.
     *
     * @param columnWidth columnWidth.
     */
    public void setColumnWidth(UNIT columnWidth) {
        this.columnWidth = columnWidth;
    }

    /**
     * 执行注册的事件。
     *
     * @param ce 正在执行的CellElement需要调用这个接口进行处理的对象
     * @param c  用于传递使用的计算环境
     */
    public void action(CellElement ce, Calculator c) {
        // Nothing happens unless a Report is also set on the calculator, even though only the
        // ElementCase is used below.
        if (ce == null || c == null || c.getAttribute(Report.class) == null) {
            return;
        }
        ElementCase ec = (ElementCase) c.getAttribute(ElementCase.class);
        if (ec == null) {
            // A missing ElementCase is logged through the localized message key rather than
            // thrown.
            FRContext.getLogger().error(Inter.getLocText("NS_LayerReport_RowCol"));
            return;
        }
        int col = ce.getColumn();
        // colSpan is the exclusive end column: a cell at column 3 spanning 2 sets columns 3 and 4.
        int colSpan = col + ce.getColumnSpan();
        while (col < colSpan) {
            ec.setColumnWidth(col, columnWidth);
            col++;
        }
    }

    /**
     * 读取XML
     *
     * @param reader XML读取流
     */
    public void readXML(XMLableReader reader) {
        if (reader.isChildNode() && "ColumnWidth".equals(reader.getTagName())) {
            // Newer files store FU as a long; older ones store an int in the old pixel unit.
            if (reader.getXMLVersion().isAfterREPORT_REFECT_FOR65_4_XML_VERSION()) {
                this.setColumnWidth(FU.getInstance(reader.getAttrAsLong("i", 0L)));
            } else {
                this.setColumnWidth(new OLDPIX(reader.getAttrAsInt("i", 0)));
            }
        }
    }

    /**
     * 写入XML文件
     *
     * @param writer xml 写入流
     */
    public void writeXML(XMLPrintWriter writer) {
        // A zero width is not written, and it reads back as a zero-length unit from the 0 default.
        if (this.columnWidth.more_than_zero()) {
            writer.startTAG("ColumnWidth").attr("i", this.columnWidth.toFU()).end();
        }
    }

    /**
     * 重载equals, 做必要的详尽比较.
     *
     * @param object 对象
     */
    public boolean equals(Object object) {
        return object instanceof ColWidthHighlightAction && super.equals(object) &&
                (this.columnWidth == null ? ((ColWidthHighlightAction) object).columnWidth == null
                        : this.columnWidth.equals(((ColWidthHighlightAction) object).columnWidth));
    }
}
