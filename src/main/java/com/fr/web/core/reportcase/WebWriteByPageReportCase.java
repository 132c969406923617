/*
 * Presents a chosen subset of an element case's rows, given as an IntList of original row indices,
 * as a compact sheet numbered from 0. The constructor copies each selected row's height and every
 * column's width into new unit lists and converts them to pixel lists. getRow, getRowCount and the
 * size methods then work in the compact numbering, translating through rowList only when fetching
 * cells. shouldChangeRow returns true so callers know the indices differ from the wrapped case.
 */
package com.fr.web.core.reportcase;

import com.fr.base.DynamicPixList;
import com.fr.base.DynamicUnitList;
import com.fr.cache.list.IntList;
import com.fr.report.elementcase.ElementCase;
import com.fr.stable.unit.UNITConstants;
import com.fr.stable.web.Repository;

import java.util.Iterator;

/**
 * Web端按页写的ReportCase
 */
public class WebWriteByPageReportCase extends AbstractWebReportCase {
    private DynamicPixList colPixList;
    /** 当前行的高数据 */
    private DynamicPixList rowPixList;

    private int resolution;

    /**
     * Entry k holds the original row index shown at compact row k; for example, rowList [4, 9]
     * makes compact row 1 read original row 9.
     */
    private IntList rowList;

    public WebWriteByPageReportCase(ElementCase ec, Repository repository, IntList rowList) {
        super(ec);
        this.rowList = rowList;
        int rowHSize = rowList.size();
        int colWSize = ec.getColumnCount();
        DynamicUnitList columnWidthList = new DynamicUnitList(UNITConstants.DEFAULT_ROW_HEIGHT, colWSize);
        // Both lists start filled with the default row height, the column list included, and are
        // sized to the column count and the selection; the loops below overwrite each slot.
        DynamicUnitList rowHeightList = new DynamicUnitList(UNITConstants.DEFAULT_ROW_HEIGHT, rowHSize);
        for (int row = 0; row < rowHSize; row++) {
        	// The height of compact row row comes from original row rowList.get(row) in the
        	// source's height list.
        	rowHeightList.set(row, ec.getRowHeightList_DEC().get(rowList.get(row)));
        }
        for (int col = 0; col < colWSize; col++) {
        	columnWidthList.set(col, ec.getColumnWidthList_DEC().get(col));
        }
        colPixList = columnWidthList.toDynamicPixList();
        rowPixList = rowHeightList.toDynamicPixList();
        resolution = repository.getResolution();
    }

    public IntList getRowList() {
        return rowList;
    }

    /**
     * Sums each selected row's pixel height on every call instead of caching it; with no selected
     * rows the result is 0.
     */
    public int getRowHeight() {
        int wholeHeight = 0;
        for (int i = 0; i < rowPixList.getElementSize(); i++) {
        	wholeHeight += rowPixList.get(i, resolution);
        }
        return wholeHeight;
    }

    public int getColWidth() {
        int wholeWidth=0;
        for (int i = 0; i < colPixList.getElementSize(); i++) {
            wholeWidth += colPixList.get(i, resolution);
        }
        return wholeWidth;
    }

    /**
     * 第i列的像素宽度
     */
    public int getColumnPixWidth(int i) {
        return colPixList.get(i, resolution);
    }

    /**
     * 第j行的像素高度
     */
    public int getRowPixHeight(int j) {
        return rowPixList.get(j, resolution);
    }

    public int getRowCount() {
        return rowList.size();
    }

    public boolean shouldChangeRow() {
        return true;
    }

    /**
     * 返回rowlist中第i个元素对应的Iterator
     */
    public Iterator getRow(int rowIndex) {
        // Translates the compact index to the original row before asking the wrapped case, so
        // rowIndex must be below rowList.size().
        return packee.getRow(rowList.get(rowIndex));
    }
}
