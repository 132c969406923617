/*
 * Contract for looking up an int value by a long position.
 */
package com.fr.bi.cube.engine.io;

public interface BitMapIndexGetter {
    int get(long index);
}
