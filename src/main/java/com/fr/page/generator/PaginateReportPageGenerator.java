/*
 * Splits a report result into page segments along columns and rows. It adds up widths or heights
 * until the usable page size is passed, while honoring forced breaks and cells that must not be
 * split. Each direction produces an ordered list of IdxHeaderFooter boundaries that starts at 0
 * and ends at the count. A boundary can also carry repeated header and footer indices for the page
 * that opens there. When the report's page attribute is in use, paginate_according_to_repeat
 * reserves room for those repeats on each page. Each direction then calls dealWithFloatElement to
 * re-offset floating elements, and calc_FT_each_page later turns the boundaries into FT runs per
 * page.
 */
package com.fr.page.generator;

import com.fr.base.DeathCycleException;
import com.fr.base.DynamicUnitList;
import com.fr.cache.list.IntList;
import com.fr.general.Inter;
import com.fr.page.stable.PaperSetting;
import com.fr.page.stable.ReportPageAttr;
import com.fr.report.ReportHelper;
import com.fr.report.ResultECReport;
import com.fr.report.cell.FloatElement;
import com.fr.stable.FT;
import com.fr.stable.unit.FU;
import com.fr.stable.unit.UNIT;
import com.fr.stable.unit.UNITConstants;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Iterator;
import java.util.List;

/**
 * 分页生成器.
 */
public class PaginateReportPageGenerator extends PageGenerator {
    /**
     * Boundaries of column pages. Neighbouring entries delimit one page, so n pages take n + 1
     * entries. Filled during calcPageCount and read by get_page_column_ft_LL.
     */
    private List pageColumnIndexList = new ArrayList();
    /**
     * Row counterpart of pageColumnIndexList, filled either by dealWithRowBreak or by the row pass
     * of paginate_according_to_repeat.
     */
    private List pageRowIndexList = new ArrayList();

    public PaginateReportPageGenerator(ResultECReport report, PaperSetting setting) {
        super(report, setting);
    }


    /**
     * 计算分页点和总页数
     */
    protected void calcPageCount(int rowCount, int columnCount, UNIT printPageUpperSky, UNIT printPageBottomSky) {
        /** 分页宽度不能超过纸张宽度 **/
        // 分页行列
        IntList columnPageBreaks = new IntList();
        IntList rowPageBreaks = new IntList();
        // 不可跨页行
        IntList rowSpanBreaks = new IntList();
        // 不可跨页列
        IntList colSpanBreaks = new IntList();

        //找出需要在分页时考虑的值(包括分页和不可跨页)，并放入相应的表中
        collectBreaks(columnPageBreaks, rowPageBreaks, rowSpanBreaks, colSpanBreaks);

        // With no page attribute, or an unused one, the simple break routines run. Otherwise both
        // directions go through the repeat-aware routine, which reads the attribute's repeat
        // ranges.
        ReportPageAttr attr = showReport.getReportPageAttr();
        // The second UNIT is the usable width and the first is the usable height. Both are
        // converted to FU so they can be compared with the summed sizes.
        long pageWidthPix = printPageBottomSky.toFU();
        long pageHeightPix = printPageUpperSky.toFU();

        if (attr == null || attr.isUnUsed()) {
            dealWithColumnBreak(columnCount, colSpanBreaks, pageWidthPix, columnPageBreaks);

            dealWithRowBreak(rowCount, rowSpanBreaks, pageHeightPix, rowPageBreaks);
        } else {
            paginate_according_to_repeat(columnCount, printPageBottomSky, columnPageBreaks, colSpanBreaks, true);
            paginate_according_to_repeat(rowCount, printPageUpperSky, rowPageBreaks, rowSpanBreaks, false);
        }

        // Each list holds one more boundary than pages. For example, 3 column boundaries and 4 row
        // boundaries give 2 × 3 = 6 pages.
        pageCount = (pageColumnIndexList.size() - 1) * (pageRowIndexList.size() - 1);
    }

    /**
     * 列分页情况的处理
     *
     * @param columnCount       总列数
     * @param columnCannotBreak 不可跨页的列
     * @param pageWidthPix      可用的页宽
     * @param colPageBreaks     列分页
     */
    private void dealWithColumnBreak(int columnCount, IntList columnCannotBreak, long pageWidthPix, IntList colPageBreaks) {
        // The first column page starts at column 0.
        pageColumnIndexList.add(new IdxHeaderFooter(0));
        long columnWidth = 0;//列宽
        long preColumnWidth = 0;
        ArrayList floatBreakList = new ArrayList();
        // preColumnWidth keeps the current column's own width. After a break at i, the running
        // total restarts from it, because column i opens the new page.
        for (int i = 0; i < columnCount; i++) {
            //得到第i列的宽度
            columnWidth += preColumnWidth = columnWidthList.get(i).toFU();

            // An index in columnCannotBreak lies inside an unsplittable cell, so no page may start
            // there.
            if (columnCannotBreak.contain(i)) {//当前列处于不可跨页的单元格内，不能在此断页
                continue;
            } else if (columnCannotBreak.contain(i + 1) && i < columnCount - 1) {    //下列不可跨页
                // Column i is the top of an unsplittable cell whose next column is interior. If
                // that next column will not fit, the page breaks at i so the cell moves over
                // whole. Only one following column is measured here, unlike the row pass.
                long nextColumnWidth = columnWidthList.get(i + 1).toFU();
                if (columnWidth + nextColumnWidth > pageWidthPix) {
                    pageColumnIndexList.add(new IdxHeaderFooter(i));
                    columnWidth = preColumnWidth;
                    continue;
                }
            }

            //当前列宽超过了页宽,添加当前列的断页
            if (columnWidth > pageWidthPix || colPageBreaks.contain(i)) {
                //两列都超过可用页宽或处理同一列出现两次就抛出异常
                if (((IdxHeaderFooter) pageColumnIndexList.get(pageColumnIndexList.size() - 1)).getIndex() == i || preColumnWidth > pageWidthPix) {
                    // A second break at the same index, or a single column wider than the page,
                    // can never fit. Rather than loop, a DeathCycleException naming the 1-based
                    // column is thrown.
                    String str = new StringBuffer().append(Inter.getLocText("NS_exception_ps")).append(" ").append(Inter.getLocText("Column")).append(i + 1).toString();
                    throw new DeathCycleException(str);
                }
                // Worked example: page width 100 and column widths 40, 40, 40. After column 2 the
                // total is 120, so a break at 2 is added and the total restarts at 40. The
                // boundaries end up as 0, 2, 3.
                pageColumnIndexList.add(new IdxHeaderFooter(i));
                floatBreakList.add(new Integer(i));
                columnWidth = preColumnWidth;
            }
        }

        /**
         * 按列方向处理浮动元素在拖出区域时的断页情况，根据断页情况修改浮动元素的leftDistance_InClippedPage
         * 目前的处理方式（和行分页断页时的处理比较）：如果浮动元素在某两个分页中间时，将其沿着起始列沿着分页小的列起始位置递增找到离此位置
         *   最近的一列，比如浮动元素水平方向从第4列（从0计数）的某水平点开始，下面的方法判断到第8列和第10列中间分页，于是将浮动元素在
         *   水平方向的起始位置设为第8列和第10列中间分页相对第8列也就是小的那列起始位置的值，此值大于等于0，因为是相对第8列而言。
         */
        dealWithFloatElement(floatBreakList, false);
        // The closing boundary equals the column count, so the last page runs through the final
        // column.
        pageColumnIndexList.add(new IdxHeaderFooter(columnCount));
    }

    /**
     * 根据断页点调整浮动元素的位置,根据分页点设置浮动元素在clippedPage中的位置,segmentBreaks会先从小到大排序
     *
     * @param segmentBreaks 断页点
     * @param isNewArea     是否按行处理
     */
    private void dealWithFloatElement(ArrayList segmentBreaks, boolean isNewArea) {
        /** 浮动元素距离上边界或左边界的距离 **/
        long floatLocationHalfDone;

        // The segment lookup below assumes ascending breaks. The caller's list is sorted in place.
        Collections.sort(segmentBreaks);//在计算浮动元素的clippedPage中的位置时需要先执行该方法。
        // Float offsets and row or column sizes are both converted to pixels at a fixed 96 dpi, so
        // they are compared on one scale.
        int dpi = 96;//固定使用96的dpi

        //按行处理时重新设置浮动元素的topDistance_inClippedPage属性；
        //按列处理时重新设置浮动元素的leftDistance_inClippedPage属性
        boolean shouldReSetTopDistanceOfFloatEle = isNewArea;
        //创建一维的行高或列宽数组
        DynamicUnitList newAreaUnitListCrossPage = null;
        if (isNewArea) {
            // Sizes are rebuilt from the report here instead of reusing the cached rowHeightList
            // or columnWidthList.
            newAreaUnitListCrossPage = ReportHelper.createRowHeightList(showReport);
        } else {
            newAreaUnitListCrossPage = ReportHelper.createColumnWidthList(showReport);
        }

        Iterator floatIter = showReport.floatIterator();
        // With no breaks there is only one page in this direction, so the loop does not run and no
        // float is changed.
        while (floatIter.hasNext() && segmentBreaks.size() > 0) {
            FloatElement tmpFloat = (FloatElement) floatIter.next();

            //浮动元素在垂直或水平方向的起始坐标
            floatLocationHalfDone = shouldReSetTopDistanceOfFloatEle ?
                    (long) tmpFloat.getTopDistance().toPixI(dpi) : tmpFloat.getLeftDistance().toPixI(dpi);
            //浮动元素在水平方向起始列或在垂直方向的起始行
            int tempColumns = 0;

            long total = 0;
            int segmentStart = 0;
            // Finds the first index whose cumulative end exceeds the float's start minus one
            // default row height or column width. If no index qualifies, segmentStart stays 0.
            for (int i = 0, lengthOfColumn = newAreaUnitListCrossPage.size(); i < lengthOfColumn; i++) {
                total += (long) newAreaUnitListCrossPage.get(i).toPixI(dpi);
                if (floatLocationHalfDone - total < (shouldReSetTopDistanceOfFloatEle ?
                        UNITConstants.DEFAULT_ROW_HEIGHT.toPixD(dpi) : UNITConstants.DEFAULT_COL_WIDTH.toPixD(dpi))) {
                    segmentStart = i;
                    break;
                }
            }

            // Mapping the index to a break, with sorted breaks 8 and 10: an index of 12 maps to
            // 10; an index of 9 maps to 8, since 8 <= 9 < 10; an index of 4 or 8 maps to -1.
            int segmentStartTemp = segmentStart;
            //如果超出了最后一次分页的范围
            if (segmentStart >= Integer.parseInt(segmentBreaks.get(segmentBreaks.size() - 1).toString())) {
                segmentStart = Integer.parseInt(segmentBreaks.get(segmentBreaks.size() - 1).toString());
            } else if (segmentStart > Integer.parseInt(segmentBreaks.get(0).toString())) {
                //如果大小在两个分页之间需要进一步处理
                for (int i = 0, size = segmentBreaks.size(); i < size; i++) {
                    // The i + 1 lookup stays in range. This branch runs only when the index is
                    // below the last break, so a match is found before the final entry.
                    if (segmentStartTemp >= Integer.parseInt(segmentBreaks.get(i).toString())
                            && segmentStartTemp < Integer.parseInt(segmentBreaks.get(i + 1).toString())) {
                        segmentStart = Integer.parseInt(segmentBreaks.get(i).toString());
                        break;
                    }
                }
            } else {
                //如果不大于第一个分页，则说明不用处理。
                segmentStart = -1;
            }


            /**
             * 计算在clippedPage中的偏移,减去这个值就可以了
             */
            tempColumns = segmentStart;
            // Row breaks arrive as the last row of the earlier page (i - 1), so the row branch
            // passes tempColumns + 1 to getRangeValue. Column breaks arrive as the first column of
            // the new page. The leading extent is subtracted from the float's distance and stored
            // as its offset inside the clipped page.
            if (shouldReSetTopDistanceOfFloatEle) {
                tmpFloat.setTopDistance_inClippedPage(FU.getInstance(tmpFloat.getTopDistance().toFU()
                        - newAreaUnitListCrossPage.getRangeValue(0, tempColumns + 1).toFU()));
            } else {
                tmpFloat.setLeftDistance_inClippedPage(FU.getInstance(tmpFloat.getLeftDistance().toFU()
                        - newAreaUnitListCrossPage.getRangeValue(0, tempColumns).toFU()));
            }
        }
    }

    /**
     * 行分页情况的处理
     *
     * @param rowCount       总行数
     * @param rowCannotBreak 不可跨页的行
     * @param pageHeightFU   可用的页高
     * @param rowPageBreaks  行分页
     */
    private void dealWithRowBreak(int rowCount, IntList rowCannotBreak, long pageHeightFU, IntList rowPageBreaks) {
        // Same accumulation as the column pass, except that before breaking ahead of an
        // unsplittable cell it measures the whole run of that cell's interior rows.
        pageRowIndexList.add(new IdxHeaderFooter(0));

        long rowHeight = 0;    //行高
        long preRowHeight = 0;
        int preRows = 0;
        ArrayList floatBreakList = new ArrayList();
        for (int i = 0; i < rowCount; i++) {
            // As in the column pass, preRowHeight holds row i's own height so the total can
            // restart from it after a break at i.
            rowHeight += preRowHeight = rowHeightList.get(i).toFU();
            if (rowCannotBreak.contain(i)) {
                //当前行处于不可跨页的单元格内，不能在此断页
                continue;
            } else if (rowCannotBreak.contain(i + 1) && i < rowCount - 1) {
                long nextRowsHeight = 0;
                // Example: at row 5, with rows 6, 7 and 8 interior to one cell, the run length is
                // 3, so the heights of rows 6 to 8 are summed.
                int fromIndex = calCannotBreakRowLength(i, rowCannotBreak);
                for (int j = 1; j <= fromIndex; j++) {
                    nextRowsHeight += rowHeightList.get(i + j).toFU();
                }

                // Row i is not interior but row i + 1 is, so row i is that cell's top row.
                // Breaking at i moves the whole cell to the new page.
                if (rowHeight + nextRowsHeight > pageHeightFU) {
                    pageRowIndexList.add(new IdxHeaderFooter(i));
                    rowHeight = preRowHeight;
                    continue;
                }
            }

            if (rowHeight > pageHeightFU
                    || rowPageBreaks.contain(i)) {
                //上一断页和现在断页仍然有相同的行，抛出异常（死循环）
                if (((IdxHeaderFooter) pageRowIndexList.get(pageRowIndexList.size() - 1)).getIndex() == i
                        || preRowHeight > pageHeightFU) {
                    // Same guard as the column pass: a repeated break index, or a single row
                    // taller than the page, throws instead of looping. The message reports the
                    // 1-based row.
                    String str = new StringBuffer().append(Inter.getLocText("NS_exception_ps")).append(" ").append(Inter.getLocText("Row")).append(i + 1).toString();
                    throw new DeathCycleException(str);
                }
                pageRowIndexList.add(new IdxHeaderFooter(i));
                // Row breaks are recorded as i - 1, the last row of the page that just ended;
                // dealWithFloatElement adds the one back.
                floatBreakList.add(new Integer(i - 1));
                rowHeight = preRowHeight;
            }
        }

        /**
         * 按行方向处理浮动元素在拖出区域时的断页情况，根据断页情况修改浮动元素的topDisTance_InClippedPage
         * 目前的处理方式（和列分页断页时的处理比较）：如果浮动元素在某两个分页中间时，将其沿着起始行沿着分页小的行起始位置递增找到离此位置
         *   最近的一行，比如浮动元素垂直方向从第5行（从0计数）的某垂直点开始，下面的方法判断到第12行和第19行中间分页，于是将浮动元素在
         *   垂直方向的起始位置设为第12行和第19行中间分页相对第12行，也就是小的那列起始位置的值，此值大于等于0，因为是相对第12列而言。
         */
        dealWithFloatElement(floatBreakList, true);
        pageRowIndexList.add(new IdxHeaderFooter(rowCount));
    }


    //计算第i行之后连续不可跨页的行数
    private int calCannotBreakRowLength(int i, IntList rowCannotBreak) {
        //i 从0计数，不会是-1
        if (i == 0) {
            // No look-ahead is done for row 0, so the caller adds no extra height there.
            return i;
        }

        int length = 0;
        int preRow = i;
        // Counts entries from i onward that follow one another with no gap, stopping at the first
        // gap in list order. The count is a run length only if those entries appear in ascending
        // order. Example: i = 5 and entries 6, 7, 8, 12 give 3.
        for (int x = 0; x < rowCannotBreak.size(); x++) {
            int row = rowCannotBreak.get(x);
            if (row >= i) {
                if (row - preRow > 1) {
                    break;
                } else {
                    length++;
                    preRow = row;
                }
            }
        }
        return length;
    }

    /**
     * 根据重复打印表格头尾的属性进行分页，每一页都加上需要重复的表头和表尾。
     *
     * @param length          总行数或列数
     * @param mumberPrintPage 可用的页高或页宽
     * @param pageBreaks      分页点
     * @param keepInOneLine   不可跨页的行或列
     * @param isColumnFature  是否按列处理
     */
    private void paginate_according_to_repeat(int length, UNIT mumberPrintPage, IntList pageBreaks, IntList keepInOneLine, boolean isColumnFature) {
        // attr is read without a null check. calcPageCount calls this method only when the
        // attribute is present and in use.
        ReportPageAttr attr = showReport.getReportPageAttr();
        List indexList = null;
        int[] mappingArray;
        DynamicUnitList unitList;
        int repeatHeaderFrom;
        int repeatHeaderTo;
        int repeatFooterFrom;
        int repeatFooterTo;
        String errorMessage;

        if (isColumnFature) {
            indexList = pageColumnIndexList;
            // Repeat ranges are compared with mappingArray values, not result indices. A result
            // index counts as a header or footer when its mapped value lies within the range.
            mappingArray = showReport.getColumnMappingArray();
            unitList = columnWidthList;
            repeatHeaderFrom = attr.getRepeatHeaderColumnFrom();
            repeatHeaderTo = attr.getRepeatHeaderColumnTo();
            repeatFooterFrom = attr.getRepeatFooterColumnFrom();
            repeatFooterTo = attr.getRepeatFooterColumnTo();
            errorMessage = Inter.getLocText(new String[]{"NS_exception_ps",
                    "Column"});
        } else {
            indexList = pageRowIndexList;
            mappingArray = showReport.getRowMappingArray();
            unitList = rowHeightList;
            repeatHeaderFrom = attr.getRepeatHeaderRowFrom();
            repeatHeaderTo = attr.getRepeatHeaderRowTo();
            repeatFooterFrom = attr.getRepeatFooterRowFrom();
            repeatFooterTo = attr.getRepeatFooterRowTo();
            errorMessage = Inter.getLocText(new String[]{"NS_exception_ps",
                    "Row"});
        }

        IntList headerList = new IntList();
        IntList footerList = new IntList();
        long length2 = 0;
        int startIdx = 0;
        //表格索引肯定是从0开始的，
        // leftIdx:在表格分页点之前的表格索引
        // rightIdx:在表格分页点之后的表格索引
        // headerHeight:表格页头部分的高度
        // thisPageHeight:当前分页后的表格高度
        int leftIdx = 0, rightIdx = 0;
        long headerHeight = 0, thisPageHeight = 0;
        //转换为FU
        long mumberPrintPageHeightPix = mumberPrintPage.toFU();
        //第一页表尾的索引表
        IntList indexOfZeroFoots = new IntList();
        //第一页没有表头，只有表尾
        length2 = dealWithZeroFooter(repeatFooterFrom, repeatFooterTo, length, mappingArray, length2, unitList, indexOfZeroFoots, footerList);
        indexList.add(new IdxHeaderFooter(0, null, indexOfZeroFoots));
        // 第一页表尾的高度已经超过可用打印高度，抛出异常。
        if (length2 > mumberPrintPageHeightPix) {
            // If the footer alone exceeds the page, no data can fit, so pagination stops with an
            // error.
            throw new RuntimeException(errorMessage);
        }
        //普通分页点list
        ArrayList segmentBreaks = new ArrayList();
        for (int i = 0; i < length; i++) {
            //当前是已加上的页脚行，跳过
            if (dealWithFooterList(footerList, mappingArray, pageBreaks, i, indexList)) {
                // This index was already counted as a repeated footer, so it is not measured
                // again. It is also dropped from the open page's footer repeat list, so it is not
                // listed twice on that page.
                continue;
            }

            //当前打印高度
            length2 += unitList.get(i).toFU();
            if (keepInOneLine.contain(i)) {
                //当前行处于不可跨页的单元格内，不能在此断页
                continue;
            }

            //当前行高加上表尾部份，超出可用打印高度,或当前行是在分页点上，则进行断页
            boolean isPaicontainateNeedDoAfterSetGap = shouldDoPainateWhenBreak(keepInOneLine, i, length, leftIdx, rightIdx, unitList, length2, mumberPrintPageHeightPix);
            if (!isPaicontainateNeedDoAfterSetGap && (length2 > mumberPrintPageHeightPix || pageBreaks.contain(i))) {
                //如果放不开的索引已经在打印区了，这个是不能允许的 报错
                if (((IdxHeaderFooter) indexList.get(indexList.size() - 1)).getIndex() == i) {
                    String str = new StringBuffer().append(Inter.getLocText("NS_exception_ps")).append(" ").append(Inter.getLocText("HF-The_Page_Number")).append(i + 1).toString();
                    throw new DeathCycleException(str);
                }

                isPaicontainateNeedDoAfterSetGap = true;
            }

            if (isPaicontainateNeedDoAfterSetGap) {
                //检查剩下的是不是都是表尾，如果是则终止分页；
                if (dealWithPaginateOmit(i, length, footerList, mappingArray, indexList)) {
                    // When every remaining index is a footer, no new page is opened. The loop
                    // ends, and the last page runs to length.
                    break;
                }
                headerList.clear();
                footerList.clear();
                //计算页头占用的高度
                headerHeight = 0;

                startIdx = leftIdx = i;
                IntList headerForThisPageList = new IntList();
                IntList footerForThisPageList = new IntList();
                // Header indices that sit at the new page start are kept in place and counted.
                // They are added to headerList so dealAfterHeader does not repeat them.
                while (i < length) {
                    if (repeatHeaderFrom <= mappingArray[i] && mappingArray[i] <= repeatHeaderTo) {
                        headerHeight += unitList.get(i).toFU();
                        headerList.add(mappingArray[i]);
                        i++;
                    } else {
                        break;
                    }
                }
                // If headers run to the end, the new page holds only headers. It is added with
                // empty repeat lists and pagination ends.
                if (i >= length) {
                    // 表头出界，直接报错
                    if (headerHeight > mumberPrintPageHeightPix) {
                        throw new RuntimeException(errorMessage);
                    }
                    indexList.add(new IdxHeaderFooter(startIdx, headerForThisPageList, footerForThisPageList));
                    segmentBreaks.add(new Integer(i - 1));
                    break;
                }

                // For each header value not already on this page, dealAfterHeader adds the nearest
                // earlier run of indices with that value, along with their size.
                long headerHeight2 = dealAfterHeader(repeatHeaderFrom, repeatHeaderTo, startIdx, mappingArray, headerList, headerHeight, unitList, headerForThisPageList);
                //数据有效索引
                rightIdx = i;
                //加上表尾部份的高度
                thisPageHeight = dealAfterFooter(repeatFooterFrom, repeatFooterTo, rightIdx, length, mappingArray, footerList, headerHeight2, unitList, footerForThisPageList);
                indexList.add(new IdxHeaderFooter(startIdx, headerForThisPageList, footerForThisPageList));
                // The running total restarts at headers plus footers plus index i. If even that
                // does not fit, no layout is possible and an error is thrown.
                length2 = thisPageHeight + unitList.get(i).toFU();
                if (length2 > mumberPrintPageHeightPix) {
                    // 当前行已经放不下，直接报错
                    throw new RuntimeException(errorMessage);
                }
                // Recorded for floating elements as one before the first non-header index of the
                // new page.
                segmentBreaks.add(new Integer(i - 1));
            }
        }
        //几种不同情况下的浮动元素位置处理;
        dealWithFloatElement(segmentBreaks, !isColumnFature);
        indexList.add(new IdxHeaderFooter(length));
    }

    /**
     * 计算第一页重复表尾的高度并记录其索引
     */
    private long dealWithZeroFooter(int repeatHeaderFrom, int repeatHeaderTo,
                                    int length, int[] mappingArray, long length2, DynamicUnitList unitList, IntList indexOfZeroFoots, IntList footerList) {
        // For each mapped value in the range, takes the first run of consecutive indices with that
        // value, then moves to the next value. Example: mappings 0, 1, 1, 2, 5, 5 with range 5 to
        // 5 add indices 4 and 5 and sum their sizes.
        for (int j = repeatHeaderFrom; j <= repeatHeaderTo; j++) {
            for (int i = 0; i < length; i++) {
                if (mappingArray[i] == j) {
                    length2 += unitList.get(i).toFU();
                    indexOfZeroFoots.add(i);
                    footerList.add(j);
                    if (i + 1 < mappingArray.length && mappingArray[i + 1] == j) {
                        continue;
                    } else {
                        break;
                    }
                }
            }
        }
        return length2;
    }

    /**
     * Same run search as dealWithZeroFooter, but starting after rightIdx. The values also go into
     * footerList, so the main loop skips those indices when it reaches them.
     */
    private long dealAfterFooter(int repeatHeaderFrom, int repeatHeaderTo,
                                 int rightIdx, int length, int[] mappingArray, IntList footerList, long height, DynamicUnitList unitList, IntList footerForThisPageList) {
        for (int j = repeatHeaderFrom; j <= repeatHeaderTo; j++) {
            for (int i = rightIdx + 1; i < length; i++) {
                if (mappingArray[i] == j) {
                    height += unitList.get(i).toFU();
                    footerForThisPageList.add(i);
                    footerList.add(j);
                    if (i + 1 < mappingArray.length && mappingArray[i + 1] == j) {
                        continue;
                    } else {
                        break;
                    }
                }
            }
        }
        return height;
    }

    /**
     * Scans backwards from the page start for the nearest run of each header value. A value
     * already in headerList adds nothing, but the scan still stops at the end of that run.
     */
    private long dealAfterHeader(int repeatHeaderFrom, int repeatHeaderTo,
                                 int startIdx, int[] mappingArray, IntList headerList, long height, DynamicUnitList unitList, IntList headerForThisPageList) {
        //从本页之前取出尚未包含的重复表头加到本页中来
        for (int j = repeatHeaderFrom; j <= repeatHeaderTo; j++) {
            for (int i = startIdx - 1; i >= 0; i--) {
                if (mappingArray[i] == j) {
                    if (!headerList.contain(j)) {
                        height += unitList.get(i).toFU();
                        headerForThisPageList.add(i);
                    }
                    if (i - 1 >= 0 && mappingArray[i - 1] == j) {
                        continue;
                    } else {
                        break;
                    }
                }
            }
        }
        // Indices were collected walking backwards, so reversing puts a single run back into
        // ascending order.
        IntList.reverse(headerForThisPageList);
        return height;
    }

    /**
     * Returns true only when index i + 1 exists, lies inside an unsplittable cell, and its size
     * added to height passes the page. leftIdx and rightIdx do not affect the result.
     */
    private boolean shouldDoPainateWhenBreak(IntList keepInOneLine, int i,
                                             int length, int leftIdx, int rightIdx, DynamicUnitList unitList, long height, long mumberPrintPageHeightPix) {
        boolean isPaicontainateNeedDoAfterSetGap = false;
        if (keepInOneLine.contain(i + 1) && i < length - 1) {
            long nextRowsHeight = unitList.get(i + 1).toFU();
            if (height + nextRowsHeight > mumberPrintPageHeightPix) {
                isPaicontainateNeedDoAfterSetGap = true;
            }
        }

        return isPaicontainateNeedDoAfterSetGap;
    }

    /**
     * 如果当前是已加上的页脚行且不是分页点，把它从上一页的表尾重复列表中去掉，并返回true
     */
    private boolean dealWithFooterList(IntList footerList, int[] mappingArray, IntList pageBreaks, int i, List indexList) {
        // A forced break at i takes priority: such an index is measured and may break normally
        // even when its value is a footer.
        if (footerList.contain(mappingArray[i]) && !pageBreaks.contain(i)) {
            IntList footerRepeatList = ((IdxHeaderFooter) indexList.get(indexList.size() - 1)).getFooterRepeatList();
            if (footerRepeatList != null) {
                int indexOf = footerRepeatList.indexOf(i);
                if (indexOf != -1) {
                    footerRepeatList.remove(indexOf);
                }
            }
            return true;
        }

        return false;
    }

    private boolean dealWithPaginateOmit(int i, int length, IntList footerList, int[] mappingArray, List indexList) {
        //检查是否剩下的都是表尾列
        boolean allIsFooterLine = true;
        // The check starts at i itself, so the current index must also be a footer.
        for (int j = i; j < length; j++) {
            if (!footerList.contain(mappingArray[j])) {
                allIsFooterLine = false;
                break;
            }
        }
        //查看是否数据区已经结束，然后检查是否存在已经打印的表尾列。如果存在，则在后续处理中清空表尾列索引表；
        if (allIsFooterLine && indexList.size() > 0) {
            // Removes each remaining index from the last boundary's footer list. Those indices
            // already fall inside the final page's body range, which ends at length.
            for (; i < length; i++) {
                IntList footerRepeatList = ((IdxHeaderFooter) indexList.get(indexList.size() - 1)).getFooterRepeatList();
                if (footerRepeatList != null) {
                    int indexOf = footerRepeatList.indexOf(i);
                    if (indexOf != -1) {
                        footerRepeatList.remove(indexOf);
                    }
                }
            }
            return true;
        }

        return false;
    }

    /**
     * 返回每页的水平页ft数组.
     *
     * @return 每页水平页 ft
     */
    protected List get_page_column_ft_LL() {
        return calc_FT_each_page(pageColumnIndexList);
    }

    /**
     * 返回每页的垂直页的ft数组.
     *
     * @return 每页垂直页ft
     */
    protected List get_page_row_ft_LL() {
        return calc_FT_each_page(pageRowIndexList);
    }

    /**
     * 计算每页中的ft数，主要处理 此pageIndexList是否是表头，如果是，则把表头的长的FT也添加进整个FT列表中.
     */
    private static List calc_FT_each_page(List pageIndexList) {
        // Each pair of neighbouring boundaries yields one page list: header runs first, then the
        // body from start to end, then footer runs. Repeat lists are read from the boundary that
        // opens the page. Consecutive indices merge into one FT, so a header list of 0, 1, 3 gives
        // FT(0, 2) and FT(3, 4).
        List page_ft_LL = new ArrayList();

        for (int i = 1, size = pageIndexList.size(); i < size; i++) {
            int start = ((IdxHeaderFooter) pageIndexList.get(i - 1)).getIndex();
            int end = ((IdxHeaderFooter) pageIndexList.get(i)).getIndex();
            List tmp = new ArrayList();
            page_ft_LL.add(tmp);

            if (((IdxHeaderFooter) pageIndexList.get(i - 1)).getHeadRepeatList() != null) {
                //ft_headerRepeat 可被打印的表头列;
                IntList ft_headerRepeat = ((IdxHeaderFooter) pageIndexList.get(i - 1)).getHeadRepeatList();
                int intervalSize = 0;
                int interval = -1;

                for (int p = 0, ssize = ft_headerRepeat.size(); p < ssize; p++) {
                    if (p == 0) {
                        interval = ft_headerRepeat.get(p);
                        intervalSize++;
                    } else {
                        if (ft_headerRepeat.get(p) == (interval + intervalSize)) {
                            intervalSize++;
                        } else {
                            //中间有空列， 拆开
                            tmp.add(new FT(interval, interval + intervalSize));

                            interval = ft_headerRepeat.get(p);
                            intervalSize = 1;
                        }
                    }
                }
                if (interval != -1 && intervalSize > 0) {
                    tmp.add(new FT(interval, interval + intervalSize));
                }
            }

            // A page whose start equals its end gets no body FT, only any repeats.
            if (end > start) {
                tmp.add(new FT(start, end));
            }

            // Footer indices are merged into runs the same way and appended after the body.
            if (((IdxHeaderFooter) pageIndexList.get(i - 1)).getFooterRepeatList() != null) {
                //footerRepeat 可被打印的表尾列;
                IntList footerRepeat = ((IdxHeaderFooter) pageIndexList.get(i - 1)).getFooterRepeatList();
                int intervalSize = 0;
                int interval = -1;

                for (int p = 0, ssize = footerRepeat.size(); p < ssize; p++) {
                    if (p == 0) {
                        interval = footerRepeat.get(p);
                        intervalSize++;
                    } else {
                        if (footerRepeat.get(p) == (interval + intervalSize)) {
                            intervalSize++;
                        } else {
                            //中间有空列， 拆开
                            tmp.add(new FT(interval, interval + intervalSize));

                            interval = footerRepeat.get(p);
                            intervalSize = 1;
                        }
                    }
                }
                if (interval != -1 && intervalSize > 0) {
                    tmp.add(new FT(interval, interval + intervalSize));
                }
            }

        }

        return page_ft_LL;
    }


    /**
     * A page boundary. idx is the first index of the page that opens here, and the lists, when
     * present, hold the result indices repeated as header or footer on that page. The closing
     * boundary carries no lists.
     */
    private static class IdxHeaderFooter {
        private int idx;
        private IntList headerRepeatList, footerRepeatList;

        public IdxHeaderFooter(int idx) {
            this(idx, null, null);
        }

        public IdxHeaderFooter(int idx, IntList headerRepeatList, IntList footerRepeatList) {
            this.idx = idx;
            this.headerRepeatList = headerRepeatList;
            this.footerRepeatList = footerRepeatList;
        }

        public int getIndex() {
            return this.idx;
        }

        public IntList getHeadRepeatList() {
            return this.headerRepeatList;
        }

        public IntList getFooterRepeatList() {
            return this.footerRepeatList;
        }

    }

}
