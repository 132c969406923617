/*
 * A column key with empty table names, column index 0 and no relations.
 */
package com.fr.bi.cube.engine.store;

public class EmptyColumnKey extends ColumnKey{

    private static final long serialVersionUID = -7193975640841054179L;

    public EmptyColumnKey(){
        super(null);
    }
}
