/*
 * Chart block for the analysis view. It renders as an absolutely positioned div holding a one-cell
 * table with the painted chart. writeHtml appends that div to the container tag and sizes the
 * container so it reaches 5 px past the block's right and bottom edges.
 */
package com.fr.report.poly;

import com.fr.chart.chartattr.ChartPainter;
import com.fr.report.block.AnalyPolyBlock;
import com.fr.report.core.PaintUtils;
import com.fr.stable.html.Tag;
import com.fr.stable.unit.UnitRectangle;
import com.fr.stable.web.Repository;
import com.fr.web.core.HTMLWriter;
import com.fr.web.core.chwriter.CellHtmlWriter;

public class AnalyChartBlock extends ResultChartBlock implements AnalyPolyBlock{
    public AnalyChartBlock(ChartPainter chartPainter) {
        super();
        this.chartPainter = chartPainter;
    }

    /**
     * 将用于显示的HTML拼到html的后面。
     */
    public void writeHtml(Tag html, HTMLWriter writer, CellHtmlWriter cellHtmlWriter, int row, Repository fun) {
        // Example: at x 100 px with an effective width of 300 px, the container gets a width of
        // 405 px.
        UnitRectangle bounds = this.getBounds();
        int resolution = fun.getResolution();
        int realLeft = bounds.x.toPixI(resolution);
        int realTop = bounds.y.toPixI(resolution);
        int realWidth = this.getEffectiveWidth().toPixI(resolution);
        int realHeight = this.getEffectiveHeight().toPixI(resolution);
        html.sub(getTag(writer, cellHtmlWriter, row, fun));
        html.css("width",realLeft+realWidth+5+"px")
            .css("height",realTop+realHeight+5+"px");
    }

    /**
     * 返回图表对应的tag
     * @return 当前tag
     */
    public Tag getTag(HTMLWriter writer, CellHtmlWriter cellHtmlWriter, int row, Repository fun){
        UnitRectangle bounds = this.getBounds();
        int resolution = fun.getResolution();
        // Left and top come from the bounds origin. The painted size uses the effective width and
        // height rather than the bounds size.
        int realLeft = bounds.x.toPixI(resolution);
        int realTop = bounds.y.toPixI(resolution);
        Tag chartCell = new Tag("td");
        Tag node = new Tag("div").attr("blockName", blockName).cls("fr_ploy_block");
        node.css("position" , "absolute").css("left",realLeft+"px").css("top",realTop+"px");
        int realWidth = this.getEffectiveWidth().toPixI(resolution);
        int realHeight = this.getEffectiveHeight().toPixI(resolution);
        // The chart is painted into the td at that pixel size, then nested as div > table > tr >
        // td.
        PaintUtils.paintTag(this.chartPainter, fun, realWidth, realHeight, null, chartCell);

        return node.sub(new Tag("table").cls("x-chart-table").sub(new Tag("tr").sub(chartCell)));
    }
}
