package com.fr.bi.report.poly;

import com.fr.bi.report.core.cal.BIPolyGEModelBlockExecuter;
import com.fr.main.impl.WorkBook;
import com.fr.report.TemplateReport;
import com.fr.report.core.element.executer.PolySheetExecuter;
import com.fr.report.core.expand.DataSourceCalculator;
import com.fr.report.poly.AbstractPolyECBlock;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

/**
 * A block that shows several BI workbooks together (组合多表): each workbook is computed as an
 * analysis and the first block of its first sheet is put into one result block.
 */
public class BIPolyGEModelBlock extends AbstractPolyECBlock {

	private static final long serialVersionUID = 3865912350283361428L;
	/**
	 * Workbooks are kept in the order they were added, and getWBIterator returns them in that
	 * order.
	 */
	private List workBooks = new ArrayList();

	public void addWorkBook(WorkBook book) {
		workBooks.add(book);
	}

	/**
	 * The iterator runs over the live list. Adding a workbook while iterating makes next() throw
	 * ConcurrentModificationException.
	 */
	public Iterator getWBIterator() {
		return workBooks.iterator();
	}

	protected DataSourceCalculator createSheetExecuter(TemplateReport tplReport, AbstractPolyECBlock templateECBlock, Map parameterMap, PolySheetExecuter polySrcExecuter) {
		// The executer is built on this block together with the given report, parameters and poly
		// executer.
		return new BIPolyGEModelBlockExecuter(tplReport, this, parameterMap, polySrcExecuter);
	}
}
