/*
 * Report box for analysis sheets that takes its analysis and sort types from the box returned by
 * getBEB, and treats its left and up parent elements as NeighbourElement instances. writeXML
 * records the left and up neighbours as column and row positions, while readXML reads nothing.
 * Result cells are exposed as an iterator or a count, and a null result array counts as empty.
 */
package com.fr.report.core.element;

import com.fr.report.cell.AnalyCellElement;
import com.fr.stable.xml.XMLPrintWriter;
import com.fr.stable.xml.XMLableReader;

import java.util.Arrays;
import java.util.Iterator;

/**
 * <p/>
 * 分析表元素父类
 */
public class AnalysisBoxBase extends ReportBox {

    /**
     * Stays -1 unless a subclass assigns it; getBEIndex returns it unchanged.
     */
    protected int beIndex = -1;

    public int getAnalysisType() {
        return getBEB().getAnalysisType();
    }
    
    /**
     * 各维度的排序方式
     */
    public int getSortType() {
        return getBEB().getSortType();
    }
    
    AnalysisBoxBase(ParentElement leftPE, ParentElement upPE) {
        super(leftPE, upPE);
    }

    public void readXML(XMLableReader reader) {
    }

    public void writeXML(XMLPrintWriter writer) {
        // The cast requires any left neighbour to be an AnalyCellElement, otherwise
        // ClassCastException is thrown.
        AnalyCellElement lne = (AnalyCellElement) getLeftNE();
        if (lne != null) {
            writer.startTAG("LN").attr("col", lne.getColumn())
                    .attr("row", lne.getRow()).end();
        }
        AnalyCellElement une = (AnalyCellElement) getUpNE();
        if (une != null) {
            writer.startTAG("UN").attr("col", une.getColumn())
                    .attr("row", une.getRow()).end();
        }
    }

    public Iterator getResultBoxIterator() {
        ExpandableCell[] r = this.getResultBoxCE();
        // A null result array yields an empty iterator instead of failing.
        return Arrays.asList(r == null ? new Object[0] : r).iterator();
    }

    public int getResultBoxSize() {
        ExpandableCell[] r = this.getResultBoxCE();
        return r == null ? 0 : r.length;
    }

    public Object clone() throws CloneNotSupportedException {
        return super.clone();
    }

    /**
     * Index groups created by this box are IndexedCellBox instances.
     */
    protected IndexedBox createIntArrayBox(int[] indexes, Object resFlag,
            ReportBox parent) {
        return new IndexedCellBox(indexes, resFlag, parent);
    }
    
    public NeighbourElement getLeftNE() {
        return (NeighbourElement) getLeftPE();
    }

    public NeighbourElement getUpNE() {
        return (NeighbourElement) getUpPE();
    }
    
    /**
     * 获取BEBIndex
     * @return BEBIndex
     */
    public int getBEIndex() {
        return beIndex;
    }
    
}
