/*
 * Contract for mapped lists that can release their held storage.
 */
package com.fr.bi.cube.engine.io;

public interface MappedList {
    public void clear();
}
