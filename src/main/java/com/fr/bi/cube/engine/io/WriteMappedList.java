/*
 * Mapped list that stores objects at long positions and can be saved.
 */
package com.fr.bi.cube.engine.io;

public interface WriteMappedList extends MappedList{

    public void save();

    public void add(long index, Object location);
}
