/*
 * Callback that receives a whole array of expandable cells at once.
 */
package com.fr.report.core.element;

public abstract class CellArrayVisitor {

	public abstract void visit(ExpandableCell[] ces);

}
