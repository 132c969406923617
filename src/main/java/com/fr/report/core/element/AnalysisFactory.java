/*
 * Element factory for analysis reports, creating IntArrayBoxElement regions, WriteCellElement2
 * cells and IndexedReportBox index groups.
 */
package com.fr.report.core.element;

public class AnalysisFactory extends ElementFactory {

    @Override
    public ReportBox createRegion(ParentElement leftPE, ParentElement upPE) {
        return new IntArrayBoxElement(leftPE, upPE);
    }

    @Override
    public ExpandableCell createCellElement(Object result, ReportBox parent) {
        return new WriteCellElement2(result, parent);
    }

    @Override
    public IndexedBox createElementGroup(int[] indexes, Object owner,
            ReportBox region) {
        return new IndexedReportBox(indexes, owner, region);
    }
}
