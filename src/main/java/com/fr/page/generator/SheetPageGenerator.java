/*
 * Paginates a cell report by paper size. It splits rows and columns into repeat header, detail and
 * repeat footer ranges, then chooses cut indexes along each axis. calcPageCount fills those FT
 * fields and the cut lists that both get_page_*_ft_LL methods read. paginateAxis sums sizes along
 * an axis and records each index where a new page starts, keeping forced breaks, indexes in the
 * unbreakable list and the space the header and footer take. toFTLL turns consecutive cuts into
 * per-page FT lists.
 */
package com.fr.page.generator;

import com.fr.base.DeathCycleException;
import com.fr.base.DynamicUnitList;
import com.fr.cache.list.IntList;
import com.fr.page.stable.PaperSetting;
import com.fr.page.stable.ReportPageAttr;
import com.fr.report.ResultECReport;
import com.fr.stable.FT;
import com.fr.stable.unit.UNIT;

import java.util.ArrayList;
import java.util.List;

/*
 * 此类用于处理绝对分页，即按照物理纸张的大小进行分页。
 */
public class SheetPageGenerator extends PageGenerator {

    //行方向上的重复标题、数据区和重复结尾
    private FT repeatrowheader;

    private FT detailrows;

    private FT repeatrowfooter;

    //列方向上的重复标题、数据区和重复结尾
    private FT repeatcolumnheader;

    private FT detailcolumns;

    private FT repeatcolumnfooter;

    /**
     * Starts with 0 and ends with the column count; each index in between starts a new page
     * column.
     */
    private IntList pageColumnIndexList = new IntList();

    private IntList pageRowIndexList = new IntList();

    public SheetPageGenerator(ResultECReport result_report, PaperSetting paperSetting){
        super(result_report, paperSetting);
    }

    /*
     * 计算行列的切割位置和页面数目。
     */
    protected void calcPageCount(int endRow, int endColumn, UNIT pageHeight, UNIT pageWidth) {
        // Defaults are an empty header and footer, with every index counted as detail.
        repeatrowheader = new FT(0, 0);
        detailrows = new FT(0, endRow);
        repeatrowfooter = new FT(endRow, endRow);

        repeatcolumnheader = new FT(0, 0);
        detailcolumns = new FT(0, endColumn);
        repeatcolumnfooter = new FT(endColumn, endColumn);

        //分别给每一页得到其重复列、表格数据区和尾
        ReportPageAttr pageattr = showReport.getReportPageAttr();
        if(pageattr != null){
            //水平方向
            int s = pageattr.getRepeatHeaderRowFrom();
            int e = pageattr.getRepeatHeaderRowTo() + 1; //e与e=10,s与s=9是等效,却把10列的考虑到重复头中去了,所以这边+1

            // The range replaces the default only when s and e are both non-negative; min and max
            // accept the ends in either order. Example: header rows 0 to 1 give FT(0, 2), with the
            // to end exclusive.
            if((s >= 0) && (e >= 0)) {
                repeatrowheader.setFrom(Math.min(s, e));
                repeatrowheader.setTo(Math.max(s, e));
            }

            s = pageattr.getRepeatFooterRowFrom();
            e = pageattr.getRepeatFooterRowTo() + 1;
            if((s >= 0) && (e >= 0)) {
                repeatrowfooter.setFrom(Math.min(s, e));
                repeatrowfooter.setTo(Math.max(s, e));
            }
            // Example: header FT(0, 2) and footer FT(18, 20) give detail FT(2, 18).
            detailrows.setFrom(repeatrowheader.getTo());
            detailrows.setTo(repeatrowfooter.getFrom());

            //竖直方向 同上同上.
            s = pageattr.getRepeatHeaderColumnFrom();
            e = pageattr.getRepeatHeaderColumnTo() + 1;

            if(s >= 0 && e >= 0) {
                repeatcolumnheader.setFrom(Math.min(s, e));
                repeatcolumnheader.setTo(Math.max(s, e));
            }

            s = pageattr.getRepeatFooterColumnFrom();
            e = pageattr.getRepeatFooterColumnTo() + 1;
            if(s >= 0 && e >= 0) {
                repeatcolumnfooter.setFrom(Math.min(s, e));
                repeatcolumnfooter.setTo(Math.max(s, e));
            }

            detailcolumns.setFrom(repeatcolumnheader.getTo());
            detailcolumns.setTo(repeatcolumnfooter.getFrom());
        }



        IntList columnforces = new IntList();

        IntList rowforces = new IntList();

        IntList rowunbreakable = new IntList();

        IntList columnunbreakable = new IntList();

        // paginateAxis uses these lists as forced cut indexes and as indexes where no cut is made.
        collectBreaks(columnforces, rowforces, rowunbreakable, columnunbreakable);

        //初始化竖直方向上的所有横向竖向切割处.列切割.
        paginateAxis(pageColumnIndexList, endColumn, repeatcolumnheader.getFrom(), repeatcolumnheader.getTo(), repeatcolumnfooter.getFrom(), repeatcolumnfooter.getTo(), detailcolumns, columnforces, columnWidthList, pageWidth,
                "repeated column width is larger than paper width.", "Death cycle exist in paginating　dealing with columnIndex: ", columnunbreakable);

        //初始化水平方向上的所有横向切割处.行切割.
        paginateAxis(pageRowIndexList, endRow, repeatrowheader.getFrom(), repeatrowheader.getTo(), repeatrowfooter.getFrom(), repeatrowfooter.getTo(), detailrows, rowforces, rowHeightList, pageHeight,
                "repeated row height is larger than paper height.", "Death cycle exist in paginating　dealing with rowIndex: ", rowunbreakable);

       //计算页面数目
       pageCount = (pageColumnIndexList.size() - 1) * (pageRowIndexList.size() - 1);
    }


   /**
     *对坐标轴的分页助记方法.
     */
   private static void paginateAxis(IntList pageIndexList, int totalRecord, int repeatHeaderfrom, int repeatHeaderTo, int repeatFooterfrom,
										int repeatFooterTo, FT detailTo, IntList forcepageindexes, DynamicUnitList dgRef,
										UNIT currentPageHeightWidth, String errorInfo, String deathCycleInfo, IntList unbreakablelist) {
		// Header and footer together must leave room on the page, or no detail could fit.
		long repeatHeaderWidth = dgRef.getRangeValue(repeatHeaderfrom, repeatHeaderTo).toFU();
		long repeatFooterHeightWidth = dgRef.getRangeValue(repeatFooterfrom, repeatFooterTo).toFU();
		long currentwidth = currentPageHeightWidth.toFU();
		if(repeatHeaderWidth + repeatFooterHeightWidth >= currentwidth) {
			// repeated column 的width 应该小于paper width.
			throw new RuntimeException(errorInfo);
		}
		// Indexes before and after the detail range go through calTT, which reserves no footer
		// space.
		pageIndexList.add(0);
		long accumulated_width = 0;
		long sizeNow = 0;
		int from = 0, index;
		for(index = from; index < detailTo.getFrom(); index++) {
			accumulated_width = calTT(accumulated_width, pageIndexList, sizeNow, index, dgRef, unbreakablelist, totalRecord, currentwidth, forcepageindexes, deathCycleInfo);
		}

		//数据区,需要考虑重复结尾的尺寸和断不断开的问题.
		for(index = detailTo.getFrom(); index < detailTo.getTo(); index++) {
			// Example: page 100, header 10, footer 10, and a total of 75 before an index of size
			// 20. The total becomes 95, and 95 plus the footer is 105, which is more than 100, so
			// a cut goes at this index. The new page then starts at 10 + 20 = 30.
			sizeNow = dgRef.get(index).toFU();
			accumulated_width += sizeNow;
			// An unbreakable index is only added to the total. When the next index is unbreakable
			// and would not fit, the cut moves here so the two stay together.
			if(!unbreakablelist.contain(index)) {
				if(unbreakablelist.contain(index + 1) && index < totalRecord - 1 &&
					   (accumulated_width + dgRef.get(index + 1).toFU() + repeatFooterHeightWidth > currentwidth)) {
					pageIndexList.add(index);
					accumulated_width = sizeNow;
				} else if(accumulated_width + repeatFooterHeightWidth > currentwidth || forcepageindexes.contain(index)) {
					// A second cut at the last recorded index would make an empty page. Example:
					// index 0 wider than the page meets the initial 0 and throws.
					if(pageIndexList.get(pageIndexList.size() - 1) == index) {
						// repeatfooter 硬断的时候 Throw 异常.
						throw new DeathCycleException(deathCycleInfo + index);
					}
					pageIndexList.add(index);
					accumulated_width = repeatHeaderWidth + sizeNow;
				}
			}
		}
		//从数据区结束到最后.
		for(index = detailTo.getTo(); index < totalRecord; index++) {
			accumulated_width = calTT(accumulated_width, pageIndexList, sizeNow, index, dgRef, unbreakablelist, totalRecord, currentwidth, forcepageindexes, deathCycleInfo);
		}
		pageIndexList.add(totalRecord);
    }

    /**
     * Works like the detail loop for one index, but it reserves no footer and carries no header
     * onto a new page. It returns the updated total, and the sizeNow argument is replaced by the
     * index's own size.
     */
    private static long calTT(long accumulated_width, IntList pageIndexList, long sizeNow, int index, DynamicUnitList dgRef, IntList unbreakablelist, int totalRecord, long currentwidth, IntList forcepageindexes,
											 String deathCycleInfo) {
		sizeNow = dgRef.get(index).toFU();
		accumulated_width += sizeNow;
		if(!unbreakablelist.contain(index)) {
			if(unbreakablelist.contain(index + 1) && index < totalRecord - 1 &&
				   (accumulated_width + dgRef.get(index + 1).toFU() > currentwidth)) {
				pageIndexList.add(index);
				accumulated_width = sizeNow;
			} else if(accumulated_width > currentwidth || forcepageindexes.contain(index)) {

				if(pageIndexList.get(pageIndexList.size() - 1) == index) {
					// 硬断的时候 Throw 异常.
					throw new DeathCycleException(deathCycleInfo + index);
				}
				pageIndexList.add(index);
				accumulated_width = sizeNow;
			}
		}
		return accumulated_width;
	}



      protected List get_page_column_ft_LL() {
      	return toFTLL(pageColumnIndexList, repeatcolumnheader, detailcolumns, repeatcolumnfooter);
      }

      protected List get_page_row_ft_LL() {
      	return toFTLL(pageRowIndexList, repeatrowheader, detailrows, repeatrowfooter);
      }

      //把分页切割位置转换成每页的FT列表(重复头、本页内容、重复尾).
      private static List toFTLL(IntList pageIndexList, FT repeatHeaderft, FT detailft, FT repeatFooterft) {
		// Example: cuts 0, 10, 18 and 20 with header FT(0, 2), detail FT(2, 18) and footer FT(18,
		// 20). Page 0-10 gets (0,10) plus the footer, and page 10-18 gets the header, (10,18) and
		// the footer. Page 18-20 lies inside the footer and is skipped.
		List rowWholeList = new ArrayList();
		int recordLength = pageIndexList.size();
		for(int i = 1; i < recordLength; i++) {
			int loopEnd = pageIndexList.get(i), loopStart = pageIndexList.get(i-1);
			List ftlist = new ArrayList();

			if(loopStart >= repeatFooterft.getFrom() && loopEnd <= repeatFooterft.getTo()) {
				continue;
			}
			rowWholeList.add(ftlist);

			// The header is added only when the page starts inside the detail range and is
			// non-empty. The footer is added when the page ends within or at the end of the detail
			// range.
			if(loopStart >= detailft.getFrom() && loopStart < detailft.getTo() && repeatHeaderft.getTo() > repeatHeaderft.getFrom()) {
				ftlist.add(repeatHeaderft);
			}

			if(loopEnd > loopStart)
				ftlist.add(new FT(loopStart, loopEnd));

			if(loopEnd >= detailft.getFrom() && loopEnd <= detailft.getTo() && repeatFooterft.getTo() > repeatFooterft.getFrom()) {
				ftlist.add(repeatFooterft);
			}
		}

		return rowWholeList;
    }
}
