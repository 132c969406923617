/*
 * Renders one report page onto a Java 2D graphics context at a given resolution. convert first
 * paints the paper, header and footer. It then swaps the shared graphics field for a copy moved to
 * the content area, optionally centred, and hands this painter to each clipped page before
 * disposing the graphics. prepareCell and prepareFloat draw a clipped page's cells and floating
 * elements at a base point, using the column and row pixel lists for cell bounds. Cells get
 * backgrounds and contents in one pass and borders in a second.
 */
package com.fr.page;

import com.fr.base.BaseUtils;
import com.fr.base.DynamicNumberList;
import com.fr.base.Formula;
import com.fr.base.GraphHelper;
import com.fr.base.Style;
import com.fr.base.Utils;
import com.fr.base.background.ColorBackground;
import com.fr.general.Background;
import com.fr.general.FRFont;
import com.fr.main.headerfooter.ReportHF;
import com.fr.report.ReportHelper;
import com.fr.report.cell.CellElement;
import com.fr.report.cell.FloatElement;
import com.fr.report.cell.cellattr.BrokenCellInfo;
import com.fr.report.cell.cellattr.CellGUIAttr;
import com.fr.report.cell.cellattr.CellPageAttr;
import com.fr.report.cell.cellattr.PageExportCellElement;
import com.fr.report.core.PaintUtils;
import com.fr.report.stable.ReportSettings;
import com.fr.stable.StringUtils;
import com.fr.stable.core.Converter;
import com.fr.stable.unit.FU;
import com.fr.stable.unit.UNIT;

import java.awt.Color;
import java.awt.Graphics2D;
import java.awt.Rectangle;
import java.awt.geom.Rectangle2D;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

/**
 * 
 * 负责将ReportPage的内容绘制于画布上
 * 
 */
public class PagePainter implements Converter {

    /**
     * Shared drawing target; after preparePaint it refers to the translated copy made in
     * prepareContentArea, so later cell and float drawing, and the dispose in convert, use that
     * copy.
     */
    protected Graphics2D g2d;

    /**
     * Dots per inch used for every unit-to-pixel conversion here; autoLineHeight only acts when it
     * is 96.
     */
    protected int resolution;

    /**
     * Holds the page returned by deriveResolution for this resolution, not the page passed to the
     * constructor.
     */
    private ReportPage reportPage; // 真正用于绘制的page

    /**
     * True when output goes to a printer; the white paper fill is then skipped.
     */
    private boolean isPrint;

    public PagePainter(ReportPage reportPage, Graphics2D g2d, int resolution, boolean isPrint) {
        this.reportPage = reportPage.deriveResolution(resolution);
        this.g2d = g2d;
        this.resolution = resolution;
        this.isPrint = isPrint;
    }


    /**
     * Order matters: preparePaint must run first because it replaces g2d with the content-area
     * copy the pages draw on, and dispose comes last and releases that copy rather than the
     * context given to the constructor.
     */
    public void convert() {
        preparePaint();
        paintPages();
        this.g2d.dispose();
    }

    private void paintPages() {
        ClippedPage[] cps = reportPage.getPages();

        for (int i = 0; i < cps.length; i++) {
            cps[i].paintPage(this, this.g2d, this.resolution);
        }
    }

    /**
     * 准备工作,子类也可以做个性处理
     */
    protected void preparePaint() {
        ReportSettings repoSettings = reportPage.getReportSettings();
        // Paper size and margins are converted to whole pixels once here; header and footer
        // heights are converted again where they are used.
        int paperWidth = reportPage.getPaperWidth().toPixI(resolution);
        int paperHeight = reportPage.getPaperHeight().toPixI(resolution);

        int marginTop = reportPage.getMarginTop().toPixI(resolution);
        int marginLeft = reportPage.getMarginLeft().toPixI(resolution);
        int marginBottom = reportPage.getMarginBottom().toPixI(resolution);
        int marginRight = reportPage.getMarginRight().toPixI(resolution);

        // 填充背景色
        if (!isPrint) {
            ColorBackground.getInstance(Color.white).paint(g2d, new Rectangle2D.Double(0, 0, paperWidth, paperHeight));
        }

        // Header, footer and content all share this width between the left and right margins.
        int headerWidth = paperWidth - marginLeft - marginRight;

        prepareHF(headerWidth, repoSettings);

        // The content rectangle starts below the top margin plus header and loses both header and
        // footer heights; e.g. paper height 1123, margins 96 and 96, header 48 and footer 48 give
        // y 144 and height 835.
        Rectangle2D r2d = new Rectangle2D.Double(marginLeft,
                marginTop + repoSettings.getHeaderHeight().toPixI(resolution),
                headerWidth,
                paperHeight - marginTop - marginBottom - (repoSettings.getHeaderHeight().toPixI(resolution) + repoSettings.getFooterHeight().toPixI(resolution)));
        prepareContentArea(g2d, r2d, repoSettings, isPrint);
    }

    /**
     * 准备HF
     */
    protected void prepareHF(int headerWidth, ReportSettings repoSettings) {
        // 绘制页眉.
        ReportHF header = reportPage.getHeader();
        if (header != null) {
            header.paint(g2d, new Rectangle2D.Double(
                            reportPage.getMarginLeft().toPixI(resolution),
                            reportPage.getMarginTop().toPixI(resolution), headerWidth,
                            repoSettings.getHeaderHeight().toPixI(resolution)),
                    headerWidth, reportPage.getCurrentPageNumber(),
                    reportPage.getTotalPages(), reportPage.getFirstPage(), isPrint, resolution);
        }

        // 绘制页脚
        ReportHF footer = reportPage.getFooter();
        if (footer != null) {
            // Footer top is paper height minus bottom margin minus footer height, computed in
            // fractional pixels and truncated once, so rounding errors of the three parts do not
            // add up.
            footer.paint(g2d, new Rectangle2D.Double(
                    reportPage.getMarginLeft().toPixI(resolution),
                    (int) (reportPage.getPaperHeight().toPixF(resolution)
                            - reportPage.getMarginBottom().toPixF(resolution) - repoSettings.getFooterHeight().toPixF(resolution)),
                    headerWidth, repoSettings.getFooterHeight().toPixI(resolution)),
                    headerWidth, reportPage.getCurrentPageNumber(),
                    reportPage.getTotalPages(), reportPage.getFirstPage(), isPrint, resolution);
        }
    }

    /**
     * 准备内容区域
     */
    private void prepareContentArea(Graphics2D g, Rectangle2D r2d,
                                    ReportSettings repoSettings,
                                    boolean isPrint) {
        // Works on a copy so the translations below leave the caller's graphics untouched; the
        // field keeps the copy for all later drawing.
        g2d = (Graphics2D) g.create();
        // 移到内容区域左上角
        g2d.translate(r2d.getX(), r2d.getY());

        Background background = repoSettings.getBackground();
        // The background is drawn at the content origin before the centring shift, so it covers
        // the whole content area rather than following the report.
        if (background != null && repoSettings.isPrintBackground()) {
            background.paint(g2d, new Rectangle2D.Double(0, 0, r2d
                    .getWidth(), r2d.getHeight()));
        }

        UNIT[] dim = ReportHelper.getReportPageContentSize(reportPage);
        long reportWidth = dim[0].toFU(); // 报表页的实际宽&高
        long reportHeight = dim[1].toFU();
        double pageCenterWidth;
        double pageCenterHeight;
        // A zero or negative content size is treated as one pixel.
        if (reportWidth <= 0) {
            pageCenterWidth = 1;
        } else {
            pageCenterWidth = FU.getInstance(reportWidth).toPixD(resolution);
        }
        if (reportHeight <= 0) {
            pageCenterHeight = 1;
        } else {
            pageCenterHeight = FU.getInstance(reportHeight).toPixD(resolution);
        }

        int dx = 0, dy = 0;

        if (repoSettings.isHorizontalCenterOnPage()) {
            // The cast truncates the difference before integer division by 2; e.g. area 600 and
            // content 401.5 give (int) 198.5 = 198, then 99. Content wider than the area gives a
            // negative shift.
            dx = (int) (r2d.getWidth() - pageCenterWidth) / 2;
        }
        if (repoSettings.isVerticalCenterOnPage()) {
            dy = (int) (r2d.getHeight() - pageCenterHeight) / 2;

        }
        // 居中显示报表区域
        g2d.translate(dx, dy);
    }


    /**
     * 打印拉通块中所有的CellElement
     *
     * @param p      page
     * @param colPxs   列边界
     * @param rowPxs   行边界
     * @param stdX   基准x
     * @param stdY   基准y
     */
    public void prepareCell(ClippedECPage p,
                            DynamicNumberList colPxs,
                            DynamicNumberList rowPxs,
                            int stdX,
                            int stdY) {
        // The four lists stay index-aligned so the second loop paints borders for exactly the
        // cells handled in the first loop.
        List<CellElement> cellArray = new ArrayList<CellElement>();
        List<CellGUIAttr> cellGUIArray = new ArrayList<CellGUIAttr>();
        List<Rectangle> boundArray = new ArrayList<Rectangle>();
        List<Rectangle> clipInforArray = new ArrayList<Rectangle>();

        Iterator iter = p.cellIterator();
        // Vertical shift found by autoLineHeight on a cell at y 0 and applied to later cells in
        // this call; it restarts at 0 for each call.
        long offsetCellHeight = 0;
        while (iter.hasNext()) {
            PageExportCellElement cellEle = new PageExportCellElement((CellElement) iter.next());
            CellGUIAttr cellGUI = cellEle.getCellGUIAttr();
            if (cellGUI == null) {
                cellGUI = CellGUIAttr.DEFAULT_CELLGUIATTR;
            }
            Rectangle cellRec = new Rectangle(
                    cellEle.getColumn(),
                    cellEle.getRow(),
                    cellEle.getColumnSpan(),
                    cellEle.getRowSpan());
            CellPageAttr attr = cellEle.getCellPageAttr();
            if (attr == null) {
                attr = CellPageAttr.DEFAULT_CELLPAGEATTR;
            }
            // Pixel bounds come from the cumulative lists: x is the range of colPxs from index 0
            // to the cell's column, and width is the range across its column span; rows work the
            // same way.
            Rectangle cellBounds = new Rectangle(
                    colPxs.getRangeValue(0, cellRec.x),
                    rowPxs.getRangeValue(0, cellRec.y),
                    colPxs.getRangeValue(cellRec.x, cellRec.x + cellRec.width),
                    rowPxs.getRangeValue(cellRec.y, cellRec.y + cellRec.height));

            // Shifts from clipped-page coordinates to the caller's base point; this happens before
            // autoLineHeight, so its y == 0 test sees the shifted value.
            cellBounds.x += stdX;
            cellBounds.y += stdY;
            offsetCellHeight = autoLineHeight(cellEle, cellBounds, offsetCellHeight);

            Rectangle clipInfo = null;
            BrokenCellInfo tmpInfo = cellEle.getBrokenCellInfo();
            // A broken cell may carry a clip rectangle limiting which part of its bounds shows;
            // otherwise the whole cell, at local origin, is visible.
            if (tmpInfo instanceof BrokenCellInfo && tmpInfo.getClipInfo() != null) {
                clipInfo = tmpInfo.getClipInfo();
            } else {
                clipInfo = new Rectangle(0, 0, cellBounds.width, cellBounds.height);
            }
            // Paint info moves the cell by its x and y and replaces its size, after the clip was
            // already chosen from the unmodified size.
            if (tmpInfo != null && (tmpInfo.getPaintInfo()) != null) {
                Rectangle paintInfo = tmpInfo.getPaintInfo();
                cellBounds.x += paintInfo.x;
                cellBounds.y += paintInfo.y;
                cellBounds.width = paintInfo.width;
                cellBounds.height = paintInfo.height;
            }

            cellArray.add(cellEle);
            cellGUIArray.add(cellGUI);
            boundArray.add(cellBounds);
            clipInforArray.add(clipInfo);

            // 根据规则判断是否填充背景.
            if ((isPrint && cellGUI.isPrintBackground())
                    || (!isPrint && cellGUI.isPrintBackground())) {
                Style.paintBackground(g2d, cellEle.getStyle(), cellBounds, clipInfo);
            }

            paintCellContent(cellGUI, isPrint, cellEle, cellBounds, clipInfo);
        }

        // Borders are drawn only after every cell's background and content, so a later cell's
        // background cannot cover an earlier cell's border.
        int cellCount = cellArray.size();
        for (int i = 0; i < cellCount; i++) {
            CellElement cell = cellArray.get(i);
            CellGUIAttr cellGUI = cellGUIArray.get(i);
            Rectangle cellBounds = boundArray.get(i);
            Rectangle clipInfor = clipInforArray.get(i);

            // 填充边框.
            Style.paintBorder(g2d, cell.getStyle(), cellBounds, clipInfor);
        }
    }

    /**
     * At resolution 96 only, grows a cell whose wrapped text needs at least its height up to the
     * next multiple of the line height, and returns the running offset. Example: height 50 and
     * line height 16 leave remainder 2, so height becomes 64; a cell at y 0 sets the offset to 14,
     * and later cells with a nonzero remainder move down by that offset.
     */
    private long autoLineHeight(CellElement cellEle, Rectangle cellBounds, long offsetCellHeight) {

        if (resolution == 96) {

            Style style = cellEle.getStyle();
            FRFont fontDefault = style.getFRFont();
            String cellText = String.valueOf(cellEle.getValue());
            // Cells with empty text, or a value whose string form is NULL in any letter case,
            // leave the offset unchanged.
            if (style == null || StringUtils.isEmpty(cellText) || cellText.equalsIgnoreCase("NULL")) {
                return offsetCellHeight;
            }
            // The wrapping width is converted from pixels at this resolution to 72-per-inch units,
            // e.g. 96 pixels become 72.
            List<String> textList = BaseUtils.getLineTextList(String.valueOf(cellText),
                    style, fontDefault, cellBounds.width * 72 / resolution);
            int lineHeight = style.getLineSpacing()
                    + GraphHelper.getFontMetrics(fontDefault.applyResolutionNP(resolution)).getHeight();
            if (lineHeight * textList.size() >= cellBounds.height) {

                long modCellHeight = (cellBounds.height % lineHeight);
                if (modCellHeight != 0) {
                    cellBounds.height -= modCellHeight;
                    cellBounds.height += lineHeight;
                }

                if (modCellHeight != 0) {
                    if (cellBounds.y == 0) {
                        offsetCellHeight = lineHeight - modCellHeight;
                    } else {
                        cellBounds.y += offsetCellHeight;
                    }
                }
            }
        }
        return offsetCellHeight;
    }

    /**
     * Draws a cell's value when content printing is on, preferring a broken cell's original value,
     * unwrapping formulas to their results and suppressing zero when asked.
     */
    protected void paintCellContent(CellGUIAttr cellGUIAttr, boolean isPrint, PageExportCellElement cellEle, Rectangle cellBounds, Rectangle clipInfor) {
        // 根据GUI属性,判断是否要打印内容.
        if (cellGUIAttr.isPrintContent()) {
            BrokenCellInfo tmpInfo = cellEle.getBrokenCellInfo();
            Object value = null;
            if (tmpInfo == null || (value = tmpInfo.getOriValue()) == null) {
                value = cellEle.getValue();
            }
            // 去掉Formula
            while (value instanceof Formula) {
                value = ((Formula) value).getResult();
            }
            // The zero test is textual: 0, -0, 0., 0.00 and 00 match, while 0.5 or 1 do not.
            if (!cellGUIAttr.isPrintZeroValue()
                    && ((value != null) && value.toString().matches("[\\-]?0[\\.]?[0]*"))) {
                return;
            }
            value = Utils.resolveOtherValue(value, cellGUIAttr.isShowAsImage());
            if (value instanceof java.lang.String && cellGUIAttr.isShowAsHTML()) {
                value = PaintUtils.createHTMLContentBufferedImage((String) value, cellBounds, 0, 0);
            }
            // When a text cell is cut only vertically, the text is trimmed to the visible block
            // and the bounds shrink to the clip; e.g. bounds 100 by 200 at y 40 with clip
            // (0,150,100,50) become 100 by 50 at y 190, with the clip moved to (0,0).
            if ((cellBounds.width == clipInfor.width)
                    && (cellBounds.height != clipInfor.height)
                    && (value instanceof String)) {
                value = PaintUtils.clipBlockValue(value, cellEle.getStyle(),
                        cellBounds, clipInfor, resolution);
                cellBounds.setBounds(cellBounds.x + clipInfor.x, cellBounds.y + clipInfor.y, clipInfor.width, clipInfor.height);
                clipInfor.setLocation(0, 0);
            }
            Style.paintContent(g2d, value, resolution, cellEle.getStyle(), cellBounds, clipInfor);
        }
    }

    /**
     * 打印拉通块中图片浮动元素,两坐标为基准点
     *
     * @param p     page
     * @param colPxs
     * @param rowPxs
     * @param stdX  基准x
     * @param stdY  基准y
     */
    public void prepareFloat(ClippedECPage p, DynamicNumberList colPxs, DynamicNumberList rowPxs, int stdX, int stdY) {
        // Each floating element is placed by its distances inside the clipped page, shifted to the
        // base point, and clipped to its own full size.
        Iterator floatIter = p.floatIterator();
        while (floatIter.hasNext()) {
            FloatElement floatE = (FloatElement) floatIter.next();
            Rectangle cell;
            cell = new Rectangle(
                    (floatE.getLeftDistance_inClippedPage()).toPixI(resolution),
                    (floatE.getTopDistance_inClippedPage()).toPixI(resolution),
                    floatE.getWidth().toPixI(resolution),
                    floatE.getHeight().toPixI(resolution));

            Rectangle clipBound = null;
            Rectangle paintBound = null;
            if (cell != null) {
                paintBound = new Rectangle(cell.x, cell.y, cell.width, cell.height);
                paintBound.x += stdX;
                paintBound.y += stdY;
                clipBound = new Rectangle(0, 0, paintBound.width, paintBound.height);

            }
            if (paintBound != null && clipBound != null) {
                PaintUtils.paintFloatElement(g2d, floatE, paintBound, clipBound, resolution);
            }
        }

    }
}
