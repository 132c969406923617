/*
 * Abstract only: every value, including the int analysis and sort codes and the result iterator,
 * comes from a subclass.
 */
package com.fr.report.core.element;

import java.util.Iterator;

/**
 * 扩展块里的一个子块: 它所属的扩展块与它扩展出的格子.
 */
public abstract class BoxElement {

	public abstract AbstractBox getBEB();

	/**
	 * 子块在所属扩展块中的序号
	 */
	public abstract int getBEIndex();

	public abstract int getAnalysisType();

	public abstract int getSortType();

	public abstract Iterator getResultBoxIterator();
}
