package com.fr.report.core.element;

/**
 * Makes buildResultBoxes pad with IndexedReportBox elements instead of the default
 * IntArrayCellBox.
 */
public class IntArrayBoxElement extends ReportBox {

	IntArrayBoxElement(ParentElement parent, ParentElement son) {
		super(parent, son);
	}

	protected IndexedBox createIntArrayBox(int[] int_array, Object obj, ReportBox eb) {
		return new IndexedReportBox(int_array, obj, eb);
	}
}
