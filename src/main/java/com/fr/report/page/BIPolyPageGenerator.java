package com.fr.report.page;

import com.fr.base.FRContext;
import com.fr.page.ClippedECPage;
import com.fr.page.ReportPage;
import com.fr.page.stable.PaperSetting;
import com.fr.report.BIAnalyReport;
import com.fr.report.core.ReportUtils;
import com.fr.report.elementcase.ResultElementCase;
import com.fr.report.stable.ReportSettings;
import com.fr.stable.FT;

import java.util.logging.Level;

/**
 * Splits a BI analysis report into a grid of pages, each clipped to a block of rows and columns,
 * built lazily on first request.
 */
public class BIPolyPageGenerator{
    /**
     * Target number of cells per page; the shorter dimension is widened until a page holds about
     * this many.
     */
    private static final int ALLCELLS = 500;
    
    private static final int COL = 10;
    
    private static final int ROW = 50;
    
    private BIAnalyReport br = null;
    
    private ReportPage[][] reportPages = null;
    
    public BIPolyPageGenerator(BIAnalyReport br){
        this.br = br;
    };
    
    /**
     * 获取页面数组
     * @return 页面数组
     */
    public ReportPage[][] getReportPages(){
        // Pages are built once and cached; if cloning the settings fails, the warning is logged
        // and this can return null or a partly filled array.
        if (reportPages == null){
            try {
                generatePages();
            } catch (CloneNotSupportedException e) {
                FRContext.getLogger().log(Level.WARNING, e.getMessage(), e);
            }
        }
        return reportPages;
    }
    
    /**
     * Returns {columns per page, rows per page}. With 30 columns and 200 rows: col 10, row 50,
     * then row becomes max(50, 500/10) = 50. With 200 columns and 30 rows: row 30, col becomes
     * max(10, 500/30 = 16) = 16.
     */
    private int[] exeColRow(){
        int[] array = new int[2];
        //单页的列数与行数上限
        int col = br.getColumnCount() > COL ? COL : br.getColumnCount();
        int row = br.getRowCount() > ROW ? ROW : br.getRowCount();
        //按总格数扩大行数或列数
        if (br.getColumnCount() < br.getRowCount()){
            // The integer division runs before the Double wrap, so the result is already
            // truncated; a zero column count here divides by zero.
            row = Math.max(row, new Double(ALLCELLS / col).intValue());
        } else{
            col = row > 0 ? Math.max(col, new Double(ALLCELLS / row).intValue()) : col;
        }
        array[0] = col;
        array[1] = row;
        return array;
    }
    
    /**
     * 获取页面的总数，行*列
     * @return int 页面总数
     */
    public int getPageCount(){
        // Assumes every row of the array has the same length, which generatePages guarantees.
        return reportPages == null ? 0 : reportPages.length * reportPages[0].length;
    }
    
    /**
     * 创建分页
     */
    private void generatePages() throws CloneNotSupportedException {
        ReportSettings settings = ReportUtils.getReportSettings(br);
        //获得一个固定行列
        int[] array = exeColRow();
        //列、行方向的页数
        int maxColPage = new Double(Math.ceil((double) br.getColumnCount()
                / array[0])).intValue();
        // For example, 120 rows at 50 per page gives ceil(2.4) = 3 row pages, and the last one
        // holds 120 - 2*50 = 20 rows.
        int maxRowPage = new Double(Math.ceil((double) br.getRowCount()
                / array[1])).intValue();
        //最后一个扩列页的行列数
        int nLastColPage = br.getColumnCount() - (maxColPage - 1) * array[0];
        //下面的扩列页行数
        int nLastRowPage = br.getRowCount() - (maxRowPage - 1) * array[1];
        //如果出现只有一页的情况
        int colPageCount = maxColPage - 1 > 0 ? maxColPage - 1 : 1;
        // Creates one page fewer than the computed count in each direction but never fewer than
        // one, so each page takes the next page's span as well, as the FT ranges below show.
        maxRowPage = maxRowPage - 1 > 0 ? maxRowPage - 1 : 1;
        reportPages = new ReportPage[colPageCount][maxRowPage];
        for (int i = 0; i < colPageCount; i++) {
            for (int j = 0; j < maxRowPage; j++) {
                // Each page gets its own cloned settings and its own paper setting, so changing
                // one page's paper leaves the others unchanged.
                ReportSettings reportSet = (ReportSettings) settings.clone();
                PaperSetting ps = new PaperSetting();
                reportSet.setPaperSetting(ps);
                ReportPage rp = new ReportPage(br, 1, i, j, reportSet);
                // The row range for page j runs from rows*j to rows*(j+2); the final page instead
                // ends at rows*(j+1) plus the remainder, or at the remainder alone when everything
                // fits on one page. Columns follow the same rule, with the final range chosen by
                // comparing against colPageCount - 1.
                ClippedECPage cp = new ClippedECPage(br, (ResultElementCase) br
                        .getBlock(0), 1, ps, new FT[] { new FT(array[1] * j,
                        (j == maxRowPage - 1) ? ((nLastRowPage == br
                                .getRowCount()) ? nLastRowPage
                                : (array[1] * (j + 1)) + nLastRowPage)
                                : ((j + 2) * array[1]))}, // 行分页
                        new FT[] { new FT(
                                array[0] * i,
                                i == colPageCount - 1 ? (nLastColPage == br
                                        .getColumnCount() ? nLastColPage : (array[0] * (i + 1))
                                        + nLastColPage) : ((i + 2)
                                        * array[0])) }//列分页
                        , i, j);
                rp.addClippedPage(cp);
                reportPages[i][j] = rp;
            }
        }
    }
}
