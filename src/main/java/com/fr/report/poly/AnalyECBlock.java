/*
 * Cell block for the analysis view. It adds AnalyCellElement-typed access to cells and renders the
 * block to HTML. writeHtml appends the rendered grid, writes floating elements over it, and sizes
 * the container from the extent that writeFloatElement reports.
 */
package com.fr.report.poly;

import com.fr.base.DynamicUnitList;
import com.fr.report.ReportHelper;
import com.fr.report.analysis.core.AnalyUtils;
import com.fr.report.block.AnalyPolyBlock;
import com.fr.report.cell.AnalyCellElement;
import com.fr.report.cell.CellElement;
import com.fr.report.cell.DefaultViewCellElement;
import com.fr.report.elementcase.AnalyElementCase;
import com.fr.stable.html.Tag;
import com.fr.stable.unit.UnitRectangle;
import com.fr.stable.web.Repository;
import com.fr.web.core.HTMLWriter;
import com.fr.web.core.chwriter.CellHtmlWriter;
import com.fr.web.core.reportcase.WebElementReportCase;

public class AnalyECBlock extends ResultECBlock implements AnalyPolyBlock, AnalyElementCase {

    public AnalyECBlock() {
        super();
    }

    /**
     * 添加单元格
     *
     * @param element 单元格
     */
    public void addCellElement(AnalyCellElement element) {
        super.addCellElement(element);
    }

    /**
     * 添加单元格
     *
     * @param element  单元格
     * @param useCloner 是否用cloner
     */
    public void addCellElement(AnalyCellElement element, boolean useCloner) {
        super.addCellElement(element, useCloner);
    }


    /**
     * 删除指定的CellElement.
     *
     * @param element CellElement
     * @return 是否删除成功.
     */
    public boolean removeCellElement(AnalyCellElement element) {
        return super.removeCellElement(element);
    }

    /**
     * 返回指定的单元格
     *
     * @param col 列
     * @param row 行
     * @return 指定的单元格
     */
    public AnalyCellElement getAnalyCellElement(int col, int row) {
        // The cast relies on every stored cell being an AnalyCellElement.
        return (AnalyCellElement) super.getCellElement(col, row);
    }

    /**
     * 删除指定的单元格
     *
     * @param col 列
     * @param row 行
     * @return 指定的单元格
     */
    public AnalyCellElement removeAnalyCellElement(int col, int row) {
        return (AnalyCellElement) super.removeCellElement(col, row);
    }

    /**
     * 返回缺省格,即小白格.因应用而异,子类决定是否重载.
     *
     * @return 缺省格
     */
    protected CellElement createDefaultCellElementCase() {
        // Empty grid positions in the analysis view use DefaultViewCellElement.
        return new DefaultViewCellElement();
    }

    /**
     * 将用于显示的HTML拼到html的后面。
     */
    public void writeHtml(Tag html, HTMLWriter writer, CellHtmlWriter cellHtmlWriter, int row, Repository fun) {
        UnitRectangle bounds = this.getBounds();
        int resolution = fun.getResolution();
        int realLeft = bounds.x.toPixI(resolution);
        int realTop = bounds.y.toPixI(resolution);
        int realWidth = bounds.width.toPixI(resolution);
        int realHeight = bounds.height.toPixI(resolution);
        html.sub(getTag(writer, cellHtmlWriter, row, fun));
        // The grid size is the sum of widths over getColumnCount columns and of heights over
        // getRowCount rows, not the bounds size, and is at least 1 px each. Example: three 80 px
        // columns give 240 px.
        DynamicUnitList columnrw = ReportHelper.getColumnWidthList(this);
        DynamicUnitList rowrw = ReportHelper.getRowHeightList(this);
        realWidth = Math.max(columnrw.getRangeValueFromZero(this.getColumnCount()).toPixI(resolution), 1);
        realHeight = Math.max(rowrw.getRangeValueFromZero(this.getRowCount()).toPixI(resolution), 1);
        // writeFloatElement receives the grid size and origin, writes floating elements into html,
        // and returns the width and height used below. The container then spans left plus that
        // width plus 5 px.
        int[] floatSize =AnalyUtils.writeFloatElement(floatIterator(),realWidth,realHeight,html,realLeft,realTop,fun);
        int floatWidth = floatSize[0];
        int floatHeight =floatSize[1];
        //浮动元素可能会超出单元格的范围，按浮动元素的范围设置宽高
        html.css("width",realLeft+floatWidth+5+"px")
            .css("height",realTop+floatHeight+5+"px");
    }

    /**
     * 返回报表通过div形式画时候的tag
     * @return 当前tag
     */
    public com.fr.stable.html.Tag getTag(HTMLWriter writer, CellHtmlWriter cellHtmlWriter, int row, Repository fun){
        // HTMLWriter renders the cell grid through a WebElementReportCase, and writeTag then
        // positions the result.
        return this.writeTag(cellHtmlWriter, writer.writeReportToHtml(new WebElementReportCase(this, fun), row, cellHtmlWriter, fun), fun);

    }

    protected Tag writeTag(CellHtmlWriter cellHtmlWriter, Tag writeReportToHtml, Repository fun) {
        UnitRectangle bounds = this.getBounds();
        int resolution = fun.getResolution();
        int realLeft = bounds.x.toPixI(resolution);
        int realTop = bounds.y.toPixI(resolution);
        Tag node = writeReportToHtml;
        // The rendered tag is changed in place: it gets the block name and class, and is placed
        // absolutely at the bounds origin in pixels at the repository's resolution.
        node.attr("blockName", blockName).cls("fr_ploy_block");
        node.css("position" , "absolute").css("left",realLeft+"px").css("top",realTop+"px");
        return node;
    }
}
