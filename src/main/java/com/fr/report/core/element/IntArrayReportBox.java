/*
 * Report box whose index groups are created as IntArrayValueBox instances.
 */
package com.fr.report.core.element;

public class IntArrayReportBox extends ReportBox {
	IntArrayReportBox(ParentElement leftPE, ParentElement upPE) {
		super(leftPE,upPE);
	}

	protected IndexedBox createIntArrayBox(int[] indexes, Object owner,ReportBox parent) {
		return new IntArrayValueBox(indexes, owner,parent);
	}
}
