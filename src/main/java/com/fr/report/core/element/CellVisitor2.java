/*
 * Array visitor that passes each cell of the array to visitCell in index order.
 */
package com.fr.report.core.element;

public abstract class CellVisitor2 extends CellArrayVisitor {

	public void visit(ExpandableCell[] ces) {
		for (int i = 0; i < ces.length; i++) {
			visitCell(ces[i]);
		}
	}

	protected abstract void visitCell(ExpandableCell ce);

}
