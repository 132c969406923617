/*
 * Lays out a chart's parts by narrowing one rectangle, the chart glyph's bounds, in place. The
 * steps run in a fixed order: border, padding, title at the top, a strip for the data sheet at the
 * bottom, the legend, then the plot in what is left. Last, the data sheet is moved against the
 * plot's final left edge and laid out. The static gap fields are set by the padding step and read
 * by the title and legend steps, so padding must run before them. Each later step sees only the
 * space that earlier steps left.
 */
package com.fr.chart.chartglyph;

import com.fr.base.GraphHelper;
import com.fr.chart.base.ChartBaseUtils;
import com.fr.stable.StringUtils;

import java.awt.geom.Dimension2D;
import java.awt.geom.Rectangle2D;

public class ChartGlyphLayout {

    /**
     * Reference chart size at which both gaps equal DEFAULT_GAP. Each INCRE_ONE_PIX pixels above
     * or below it moves the gap by one pixel, within MIN_GAP and MAX_GAP.
     */
    private static final double DEFAULT_WIDTH = 507;
    private static final double DEFAULT_HEIGHT = 340;

    private static final double DEFAULT_GAP = 8;
    private static final double MIN_GAP = 4;
    private static final double MAX_GAP = 16;
    private static final double INCRE_ONE_PIX = 100;

    /**
     * Hold the gaps from the latest preGap4ChartInPadding call, shared by every chart laid out
     * through this class.
     */
    private static double WIDTH_GAP = DEFAULT_GAP;
    private static double HEIGHT_GAP = DEFAULT_GAP;

    /**
     * 对图表进行布局.
     */
    public static void doLayout(ChartGlyph chartGlyph, int option_id) {
        if (chartGlyph == null || chartGlyph.getBounds() == null) {
            return;
        }

        // Every later step shrinks this same rectangle, so the call order decides which part gets
        // its space first.
        Rectangle2D chartBounds = chartGlyph.getBounds();
        ChartGlyphLayout.preGap4ChartBorder(chartGlyph, chartBounds);
        ChartGlyphLayout.preGap4ChartInPadding(chartBounds);
        ChartGlyphLayout.titleGlyphDoLayout(chartBounds, chartGlyph.getTitleGlyph(), option_id);
        // The data sheet strip is taken from the bottom before the legend runs, so the legend is
        // placed in the space above it.
        ChartGlyphLayout.prefferDataSheetToLeftPlotBounds(chartBounds, chartGlyph, option_id);
        //先对LegendGlyph进行布局
        ChartGlyphLayout.legendDoLayoutWithLeftBounds(chartBounds, chartGlyph, option_id);
        // 获取Legend后得到PlotGlyph的Bounds
        ChartGlyphLayout.plotDoLayout(chartBounds, chartGlyph, option_id);
        // 刷新数据表格的Bounds
        ChartGlyphLayout.resetDataSheetBoundsWithPlotBounds(chartGlyph, option_id);
        //绘制数据表
        ChartGlyphLayout.dataSheetDoLayoutWithPlotGlyph(chartGlyph, option_id);
    }

    /*
     * 预留出图表的边框
     */
    private static void preGap4ChartBorder(ChartGlyph chartGlyph, Rectangle2D chartBounds) {
        // The border width is removed from all four sides: a 2 px line moves x and y by 2 and cuts
        // 4 from width and height.
        double borderPiexlSize = GraphHelper.getLineStyleSize(chartGlyph.getBorderStyle());
        chartBounds.setFrame(
                chartBounds.getX() + borderPiexlSize, chartBounds.getY() + borderPiexlSize,
                chartBounds.getWidth() - borderPiexlSize * 2,
                chartBounds.getHeight() - borderPiexlSize * 2);
    }

    /*
     * 预留出图表的四边空隙
     */
    private static void preGap4ChartInPadding(Rectangle2D chartBounds) {
        // Example: a width of 707 gives 8 + 200/100 = 10; a width of 2000 gives 22.93, clamped to
        // 16; a width of 100 gives 3.93, raised to 4.
        WIDTH_GAP = Math.min(MAX_GAP, Math.max(MIN_GAP, DEFAULT_GAP + (chartBounds.getWidth() - DEFAULT_WIDTH) / INCRE_ONE_PIX));
        HEIGHT_GAP = Math.min(MAX_GAP, Math.max(MIN_GAP, DEFAULT_GAP + (chartBounds.getHeight() - DEFAULT_HEIGHT) / INCRE_ONE_PIX));

        chartBounds.setFrame(
                chartBounds.getX() + WIDTH_GAP, chartBounds.getY() + HEIGHT_GAP,
                chartBounds.getWidth() - WIDTH_GAP * 2,
                chartBounds.getHeight() - HEIGHT_GAP * 2);
    }


    /*
     * TitleGlyph进行布局
     */
    private static void titleGlyphDoLayout(Rectangle2D chartBounds, TitleGlyph titleGlyph, int option_id) {
        if (titleGlyph == null || StringUtils.isEmpty(titleGlyph.getText()) || titleGlyph.isVisible() == false) {
            return;
        }

        Dimension2D titleSize = titleGlyph.preferredDimensionWithNoRotation(option_id, chartBounds.getWidth(), chartBounds.getHeight());
        double positionX;
        // Position code 2 puts the title on the left edge, 4 on the right edge, and any other code
        // centres it.
        if (titleGlyph.getPosition() == 2) {
            positionX = chartBounds.getX();
        } else if (titleGlyph.getPosition() == 4) {
            positionX = chartBounds.getX() + chartBounds.getWidth() - titleSize.getWidth();
        } else {
            positionX = chartBounds.getX() + (chartBounds.getWidth() - titleSize.getWidth()) / 2;
        }
        titleGlyph.setBounds(ChartBaseUtils.rectangle2RoundRectangle(new Rectangle2D.Double(
                positionX,
                chartBounds.getY(),
                titleSize.getWidth(),
                titleSize.getHeight()), titleGlyph.isRoundBorder()));
        // The remaining area starts below the title plus one height gap.
        chartBounds.setRect(
                chartBounds.getX(), chartBounds.getY() + titleSize.getHeight() + HEIGHT_GAP,
                chartBounds.getWidth(), chartBounds.getHeight() - titleSize.getHeight() - HEIGHT_GAP);
    }

    /**
     * LegendGlyph进行布局.
     */
    private static void legendDoLayoutWithLeftBounds(Rectangle2D chartBounds, ChartGlyph chartGlyph, int option_id) {

        LegendGlyph legendGlyph = chartGlyph.getLegendGlyph();
        if (legendGlyph == null || legendGlyph.isVisible() == false) {
            return;
        }

        // The legend gets the shared rectangle itself together with the current gaps.
        legendGlyph.layoutLegendAndRefreshChartBounds(chartBounds, WIDTH_GAP, HEIGHT_GAP, option_id);
    }

    private static void prefferDataSheetToLeftPlotBounds(Rectangle2D chartBounds, ChartGlyph chartGlyph, int option_id) {
        DataSheetGlyph dataSheetGlyph = chartGlyph.getDataSheetGlyph();
        if (dataSheetGlyph == null) {
            return;
        }

        // The strip spans the full width at the bottom, with the data sheet's preferred height;
        // the plot area loses that height.
        double dataSheetHeight = dataSheetGlyph.getPrefferedSize(option_id).getHeight();
        Rectangle2D.Double dataSheetBounds = new Rectangle2D.Double(
                chartBounds.getX(), chartBounds.getY() + chartBounds.getHeight() - dataSheetHeight,
                chartBounds.getWidth(),
                dataSheetHeight);
        chartBounds.setRect(
                chartBounds.getX(), chartBounds.getY(),
                chartBounds.getWidth(), chartBounds.getHeight() - dataSheetHeight);

        dataSheetGlyph.setBounds(dataSheetBounds);
    }

    private static void plotDoLayout(Rectangle2D chartBounds, ChartGlyph chartGlyph, int option_id) {
        PlotGlyph plotGlyph = chartGlyph.getPlotGlyph();
        if (plotGlyph == null) {
            return;
        }

        // Right and top reserves come from the plot glyph and are taken off those sides.
        double toRight4DataSheet = plotGlyph.getPreGap4AxisRightUnit();
        double toTop4DataSheet = plotGlyph.getPreGap4AxisTopUnit();
        double toLeft4DataSheet = plotGlyph.getPreLeft4DataSheet(option_id);
        DataSheetGlyph dataSheetGlyph = chartGlyph.getDataSheetGlyph();
        double dataSheetWidth = 0;
        if (dataSheetGlyph != null) {
            dataSheetWidth = dataSheetGlyph.getPrefferedSize(option_id).getWidth();
            // The plot moves right by the sheet's preferred width less the plot's own left
            // reserve, or by 0 when the reserve is larger: a 120 px sheet with a 30 px reserve
            // gives 90; a 150 px reserve gives 0.
            if (toLeft4DataSheet > dataSheetWidth) {
                dataSheetWidth = 0;
            } else {
                dataSheetWidth -= toLeft4DataSheet;
            }
        }

        // plotGlyph的带箭头轴需要增加额外的布局空间
        double xArrowSize = 0;
        double yArrowSize = 0;
        // Arrow allowances apply only to rectangular plots: 10 px off the right for the x axis, 5
        // px off the top for the y axis.
        if (plotGlyph instanceof RectanglePlotGlyph) {
            RectanglePlotGlyph rectanglePlotGlyph = (RectanglePlotGlyph) plotGlyph;
            if (rectanglePlotGlyph.getxAxisGlyph() != null && rectanglePlotGlyph.getxAxisGlyph().isArrowShow()) {
                xArrowSize = 10;
            }
            if (rectanglePlotGlyph.getyAxisGlyph() != null && rectanglePlotGlyph.getyAxisGlyph().isArrowShow()) {
                yArrowSize = 5;
            }
        }

        plotGlyph.setBounds(new Rectangle2D.Double(
                chartBounds.getX() + dataSheetWidth, chartBounds.getY() + toTop4DataSheet + yArrowSize,
                chartBounds.getWidth() - dataSheetWidth - toRight4DataSheet - xArrowSize,
                chartBounds.getHeight() - toTop4DataSheet - yArrowSize));

        // Axes and then series are laid out against the plain rectangle; only after that are the
        // bounds turned into a rounded shape.
        plotGlyph.layoutAxisGlyph(option_id);
        plotGlyph.layoutDataSeriesGlyph(option_id);
        plotGlyph.setBounds(ChartBaseUtils.rectangle2RoundRectangle(plotGlyph.getBounds(), plotGlyph.isRoundBorder()));
    }

    private static void resetDataSheetBoundsWithPlotBounds(ChartGlyph chartGlyph, int option_id) {
        if (chartGlyph.getDataSheetGlyph() == null) {
            return;
        }
        // Expects a plot glyph whenever a data sheet exists, and the sheet bounds set in
        // prefferDataSheetToLeftPlotBounds.
        Rectangle2D plotBounds = chartGlyph.getPlotGlyph().getBounds();
        DataSheetGlyph dataSheetGlyph = chartGlyph.getDataSheetGlyph();
        // 需要是原始的preferredSize
        double dataSheetWidth = dataSheetGlyph.getPrefferedSize(option_id).getWidth();
        Rectangle2D dataSheetBounds = dataSheetGlyph.getBounds();
        // The sheet's x is placed one full preferred width left of the plot: plot x 150 with width
        // 120 gives 30. Its y, width and height stay as reserved earlier.
        dataSheetGlyph.setBounds(new Rectangle2D.Double(
                plotBounds.getX() - dataSheetWidth, dataSheetBounds.getY(),
                dataSheetBounds.getWidth(),
                dataSheetBounds.getHeight()));
    }

    private static void dataSheetDoLayoutWithPlotGlyph(ChartGlyph chartGlyph, int option_id) {

        DataSheetGlyph dataSheetGlyph = chartGlyph.getDataSheetGlyph();
        if (dataSheetGlyph != null) {
            // Runs last so the sheet lays out against the plot's final bounds.
            dataSheetGlyph.doLayout(chartGlyph.getPlotGlyph());
        }
    }


}
