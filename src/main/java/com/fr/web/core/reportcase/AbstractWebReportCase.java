/*
 * Base for the web-side report cases: it wraps an ElementGetter and forwards cell, float-element,
 * row and column queries to it, while each subclass supplies pixel sizes. The whole-sheet width
 * and height default to 0 and shouldChangeRow defaults to false. Subclasses override these when
 * they compute real totals or renumber rows.
 */
package com.fr.web.core.reportcase;

import com.fr.page.stable.ReportPageAttr;
import com.fr.report.elementcase.ElementGetter;
import com.fr.stable.unit.FU;

import java.util.Iterator;

/**
 * JSP文件操作的ReportCase
 */
public abstract class AbstractWebReportCase implements WebReportCase {

	/**
	 * Wrapped source of cells and sizes; subclasses read it directly, as the write-by-page case
	 * does when it translates row indices in getRow.
	 */
	protected ElementGetter packee;

    public AbstractWebReportCase(ElementGetter packee) {
        this.packee = packee;
    }

	public Iterator cellIterator() {
		return packee.cellIterator();
	}

	public int getColumnCount() {
		return packee.getColumnCount();
	}

	public FU getColumnWidth(int index) {
		return packee.getColumnWidth(index);
	}

	public ReportPageAttr getReportPageAttr() {
		return packee.getReportPageAttr();
	}

	public Iterator getRow(int rowIndex) {
		return packee.getRow(rowIndex);
	}

	public int getRowCount() {
		return packee.getRowCount();
	}

	public FU getRowHeight(int index) {
		return packee.getRowHeight(index);
	}

	public Iterator floatIterator() {
		return packee.floatIterator();
	}

	/**
	 * False means row indices passed in are the wrapped case's own indices; the write-by-page case
	 * returns true because it renumbers rows from 0.
	 */
	public boolean shouldChangeRow() {
		return false;
	}

	public int getColWidth() {
		return 0;
	}

	public int getRowHeight() {
		return 0;
	}
}
