/*
 * Chooses the concrete types for the ElementFactory hooks: regions become IntArrayReportBox,
 * single cells become FormulaAnalysisCell, and index-carrying groups become IntArrayValueBox.
 */
package com.fr.report.core.element;

public class BoxElementFactory extends ElementFactory {

    public ReportBox createRegion(ParentElement parent, ParentElement son) {
        return new IntArrayReportBox(parent, son);
    }

	public ExpandableCell createCellElement(Object obj, ReportBox expandElement) {
		return new FormulaAnalysisCell(obj, expandElement);
	}

    public IndexedBox createElementGroup(int[] intArray, Object obj, ReportBox expandElement) {
    	return new IntArrayValueBox(intArray, obj, expandElement);
    }
}
