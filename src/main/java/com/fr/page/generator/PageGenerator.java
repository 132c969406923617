/*
 * Turns a computed report result into printable pages. Subclasses work out where rows and columns
 * split into page segments, and this base class builds one page for each pairing of a row segment
 * with a column segment. dealWithPageInforByPaperSize sizes the grid, counting floating elements,
 * and passes it to calcPageCount, which fills the segment lists. generatePages reads those segment
 * lists through the abstract getters, so it belongs after that step. collectBreaks turns each
 * cell's page attributes into forced-break and keep-together index lists for the subclass. Column
 * widths and row heights are read once in the constructor and shared with subclasses.
 */
package com.fr.page.generator;

import com.fr.base.DynamicUnitList;
import com.fr.base.FRContext;
import com.fr.cache.list.IntList;
import com.fr.general.Inter;
import com.fr.page.ClippedECPage;
import com.fr.page.PG;
import com.fr.page.ReportPage;
import com.fr.page.stable.PaperSetting;
import com.fr.report.ReportHelper;
import com.fr.report.ResultECReport;
import com.fr.report.cell.CellElement;
import com.fr.report.cell.FloatElement;
import com.fr.report.cell.cellattr.CellPageAttr;
import com.fr.report.stable.ReportSettings;
import com.fr.stable.FT;
import com.fr.stable.unit.UNIT;

import java.awt.Point;
import java.util.Iterator;
import java.util.List;

/**
 * 分页后的纸张生成器基类
 */
public abstract class PageGenerator extends PG {
    protected ResultECReport showReport;
    protected DynamicUnitList columnWidthList;
    protected DynamicUnitList rowHeightList;

    /**
     * Subclasses sum these per-index sizes to decide where a page fills up. The lists must stay
     * aligned with the report's row and column indices.
     */
    public PageGenerator(ResultECReport report, PaperSetting setting) {
        super(report, setting);
        this.showReport = report;
        //得到ResultECReport的列宽和行高系统列表
        this.columnWidthList = ReportHelper.getColumnWidthList(showReport);
        this.rowHeightList = ReportHelper.getRowHeightList(showReport);
    }

    /**
     * 找出需要在分页时考虑的值,包含分页和不可跨页，并放入相应的表中
     *
     * @param columnPageBreaks 分页列的下标
     * @param rowPageBreaks    分页行的下标
     * @param rowSpanBreaks    不能跨页行的下标
     * @param colSpanBreaks    不可跨页列的下标
     */
    protected void collectBreaks(IntList columnPageBreaks, IntList rowPageBreaks,
                                 IntList rowSpanBreaks, IntList colSpanBreaks) {
        // Every cell is visited, and indices are appended to the caller's lists in visiting order.
        // Nothing here sorts the lists or removes duplicates.
        Iterator iter = showReport.cellIterator();

        while (iter.hasNext()) {
            CellElement cellElement = (CellElement) iter.next();
            CellPageAttr cp = cellElement.getCellPageAttr();

            // Cells with no page attribute, or only the default one, add nothing.
            if (cp == null
                    || cp.equals(CellPageAttr.DEFAULT_CELLPAGEATTR)) {
                continue;
            } else {
                if (!cp.isCanBreakOnPaginate()) {
                    // An unsplittable cell marks its interior indices but not its first one. For
                    // example, a cell at row 3 spanning 3 rows adds rows 4 and 5, so no break may
                    // fall before them. A single-row cell adds nothing here.
                    for (int i = cellElement.getRow() + 1, ii = cellElement.getRow() + cellElement.getRowSpan(); i < ii; i++) {
                        rowSpanBreaks.add(i);
                    }
                    for (int i = cellElement.getColumn() + 1, ii = cellElement.getColumn() + cellElement.getColumnSpan(); i < ii; i++) {
                        colSpanBreaks.add(i);
                    }
                } else {
                    // A forced break is recorded as the index where the new page starts. A
                    // position of 0 is dropped, because the first page already starts there.
                    int pos;

                    // Breaking after a cell uses the index just past its span. For example, a cell
                    // at column 2 spanning 2 columns gives a break at column 4.
                    if (cp.isPageAfterColumn()
                            && (pos = cellElement.getColumn() + cellElement.getColumnSpan()) > 0) {
                        columnPageBreaks.add(pos);
                    }
                    if (cp.isPageBeforeColumn()
                            && (pos = cellElement.getColumn()) > 0) {
                        columnPageBreaks.add(pos);
                    }
                    if (cp.isPageAfterRow()
                            && (pos = cellElement.getRow() + cellElement.getRowSpan()) > 0) {
                        rowPageBreaks.add(pos);
                    }
                    if (cp.isPageBeforeRow()
                            && (pos = cellElement.getRow()) > 0) {
                        rowPageBreaks.add(pos);
                    }
                }
            }
        }
    }

    /**
     * 按纸张大小分页：先算出包含浮动元素在内的最大行数和列数，再计算页数。
     */
    protected void dealWithPageInforByPaperSize(UNIT printPageUpSky, UNIT printPageBottomSky) {
        int floatEx_Co_Max = 0;
        int floatEx_Ro_Max = 0;
        Iterator fi = showReport.floatIterator();
        while (fi.hasNext()) {
            FloatElement floatElement = (FloatElement) fi.next();
            // Element zero is treated as a point whose x and y are zero-based column and row
            // indices, so one is added to turn them into counts.
            Object[] floatAndSpan = ReportHelper.calculateLastColumnAndRowOfFloatElement(showReport, floatElement);
            floatEx_Co_Max = Math.max(floatEx_Co_Max, ((Point) floatAndSpan[0]).x + 1);
            floatEx_Ro_Max = Math.max(floatEx_Ro_Max, ((Point) floatAndSpan[0]).y + 1);
        }

        // The grid size is the larger of the cell grid and the area floating elements reach. For
        // example, 5 cell columns and a float ending in column index 6 give 7 columns.
        int co_Max = Math.max(floatEx_Co_Max, showReport.getColumnCount());
        int ro_Max = Math.max(floatEx_Ro_Max, showReport.getRowCount());

        // The subclass reads the first UNIT as the usable page height and the second as the usable
        // width.
        calcPageCount(ro_Max, co_Max, printPageUpSky, printPageBottomSky);
    }

    protected abstract void calcPageCount(int ro_Max, int co_Max, UNIT printPageUpSky, UNIT printPageBottomSky);

    /**
     * 生成页面.
     */
    protected void generatePages() {
        int pageIndex = 0;


        List page_column_ft_LL = get_page_column_ft_LL();
        List page_row_ft_LL = get_page_row_ft_LL();
        List ft_columns = null;
        List ft_rows = null;

        // Page order 0 makes every page down one column strip before moving right; any other value
        // fills each row strip left to right first. In both branches, pageIndex counts up in
        // creation order, and the column-segment index is passed before the row-segment index.
        switch (reportSettings.getPageOrder()) {
            case 0:
                for (int j = 0; j < page_column_ft_LL.size(); j++) {
                    ft_columns = (List) page_column_ft_LL.get(j);

                    for (int k = 0; k < page_row_ft_LL.size(); k++) {
                        ft_rows = (List) page_row_ft_LL.get(k);

                        dealWithReportPage(ft_rows, ft_columns, pageIndex, j, k);
                        pageIndex++;
                    }
                }
                break;
            default:
                for (int j = 0; j < page_row_ft_LL.size(); j++) {
                    ft_rows = (List) page_row_ft_LL.get(j);

                    for (int k = 0; k < page_column_ft_LL.size(); k++) {
                        ft_columns = (List) page_column_ft_LL.get(k);

                        dealWithReportPage(ft_rows, ft_columns, pageIndex, k, j);
                        pageIndex++;
                    }
                }
        }

        FRContext.getLogger().info(Inter.getLocText("INFO-Page_is_Generated"));
    }

    protected abstract List get_page_column_ft_LL();

    protected abstract List get_page_row_ft_LL();

    /**
     * 根据行和列的FT列表生成一个分页并加入页面列表.
     */
    private void dealWithReportPage(List rowFtList, List columnFtList, int pageIndex, int column, int row) {
        ReportPage reportPage;
        ReportSettings reportSet;
        try {
            // Each page gets its own clone of the settings carrying the paper setting, instead of
            // writing the paper into the shared reportSettings.
            reportSet = (ReportSettings) reportSettings.clone();
            reportSet.setPaperSetting(paperSetting);
            reportPage = new ReportPage(showReport, 1, column, row, reportSet);
            // The FT lists become arrays of index runs for the clipped page to draw, with repeated
            // header and footer runs included.
            ClippedECPage clippedPage = new ClippedECPage(showReport, showReport, 1, paperSetting,
                    (FT[]) rowFtList.toArray(new FT[rowFtList.size()]), (FT[]) columnFtList.toArray(new FT[columnFtList.size()]), column, row);
            reportPage.addClippedPage(clippedPage);

            addReportPage2List(reportPage, pageIndex);
        } catch (CloneNotSupportedException e) {
            // If cloning fails, the error is logged and no page is stored for this pageIndex,
            // while the caller still moves on to the next index.
            FRContext.getLogger().error(e.getMessage(), e);
        }
    }
}
