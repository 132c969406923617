package com.fr.report.core.element;

import com.fr.report.cell.AnalyCellElement;
import com.fr.stable.xml.XMLPrintWriter;
import com.fr.stable.xml.XMLable;
import com.fr.stable.xml.XMLableReader;

import java.util.Iterator;

/**
 * Defines the abstract base for expanding boxes: the analysis and sort types are read from the box
 * attribute returned by getBEB. XML output records the column and row of the left and up
 * neighbours, which must be AnalyCellElement.
 */
public abstract class SonBox extends BoxElement implements NeighbourElement, XMLable, Cloneable {

    public abstract int getBEIndex();

    public abstract AbstractBox getBEB();

    public int getAnalysisType() {
        return getBEB().getAnalysisType();
    }

    public int getSortType() {
        return getBEB().getSortType();
    }

    public abstract Iterator getResultBoxIterator();

    public abstract int getResultBoxSize();

    /**
     * Reading does nothing, so neighbour links written by writeXML are not restored.
     */
    public void readXML(XMLableReader reader) {
        //TODO unimplement
    }

    public void writeXML(XMLPrintWriter writer) {
        AnalyCellElement left = (AnalyCellElement) this.getLeftNE();
        if(left != null) {
            // Writes an LN tag for the left neighbour and a UN tag for the up neighbour, each
            // omitted when that neighbour is null.
            writer.startTAG("LN").attr("col", left.getColumn()).attr("row", left.getRow()).end();
        }
        AnalyCellElement up = (AnalyCellElement)this.getUpNE();
        if(up != null) {
            writer.startTAG("UN").attr("col", up.getColumn()).attr("row", up.getRow()).end();
        }
    }

    public Object clone()throws CloneNotSupportedException {
        return super.clone();
    }
}
