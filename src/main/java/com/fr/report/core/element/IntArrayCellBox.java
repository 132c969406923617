package com.fr.report.core.element;

/**
 * Page cell that carries an int index array, used as ReportBox's default padding element.
 */
public class IntArrayCellBox extends PageCellElement implements IndexedBox {
    private static final long serialVersionUID = 1L;

    /**
     * Transient, so it is not serialized; getIndexes returns this array itself, not a copy.
     */
    transient int[] intArray;

    IntArrayCellBox(int[] intArray, Object value, ReportBox expandElement) {
    	super(value, expandElement);
    	this.intArray = intArray;
    }

    public int[] getIndexes() {
    	return this.intArray;
    }

    public void setIndexes(int[] intArray) {
        this.intArray = intArray;
    }
}
