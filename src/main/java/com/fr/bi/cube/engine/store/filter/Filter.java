/*
 * Minimal filter contract: a size plus a flag telling whether everything is shown.
 */
package com.fr.bi.cube.engine.store.filter;

public interface Filter {

    public int size();

    public boolean isAllShow();
}
