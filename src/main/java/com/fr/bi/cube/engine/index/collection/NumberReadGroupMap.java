/*
 * Read-only map view that pairs position i of a double key list with entry i of a group value
 * index reader, copying neither. A lookup widens the numeric key to double, finds its position
 * with indexOf and fetches the value at that same position, so both sources must be aligned index
 * by index. Two entry sets, built once with the map, walk positions forward or backward and create
 * each entry lazily from its index, so they always reflect the current sources.
 */
package com.fr.bi.cube.engine.index.collection;

import com.fr.bi.cube.engine.index.SortNIOReadDoubleList;
import com.fr.bi.cube.engine.io.read.GroupValueIndexArrayReader;

import java.io.Serializable;
import java.util.Collection;
import java.util.Iterator;
import java.util.Map;
import java.util.Set;

/**
 * 是GroupValueIndex容器
 */
public class NumberReadGroupMap implements CubeCollectionGetter {
    /**
     * Keys by position; position i here must describe the same group as position i in indexs.
     */
    private SortNIOReadDoubleList sdl;
    private GroupValueIndexArrayReader indexs;
    private CSet ascSet = new CSet(true);
    private CSet descSet = new CSet(false);

    public NumberReadGroupMap(SortNIOReadDoubleList sdl, GroupValueIndexArrayReader indexs) {
        this.sdl = sdl;
        this.indexs = indexs;
    }

    /**
     * Size comes from the value reader only, so sdl must hold at least this many keys, because
     * entries read a key at every index below it.
     */
    public int size() {
        return indexs.size();
    }

    public boolean isEmpty() {
        return size() == 0;
    }

    /**
     * Any Number works once widened, e.g. Integer 5 finds key 5.0; a missing key (indexOf -1)
     * gives null, a null key throws NullPointerException and a non-Number throws
     * ClassCastException.
     */
    public Object get(Object o) {
        int indexOf = sdl.indexOf(((Number) o).doubleValue());
        if (indexOf != -1) {
            return indexs.get(indexOf);
        }
        return null;
    }

    /**
     * Both sources are dropped, so size, get and any iteration afterwards dereference null; the
     * map must not be used after this.
     */
    public void clear() {
        this.sdl = null;
        this.indexs = null;
    }

    /**
     * Returns the same ascending set each call; it holds no data and reads size and entries on
     * demand.
     */
    public Set entrySet() {
        return ascSet;
    }

    /*
     * 倒序遍历的entrySet
     */
    public Set previousEntrySet() {
        return descSet;
    }

    /*
     * IteratorEntry
     */

    private class CEnty implements Map.Entry {
        /**
         * Only the position is stored, so key and value are read from the sources on every call.
         */
        private int index;

        public CEnty(int index) {
            this.index = index;
        }

        public Object getKey() {
            return new Double(sdl.get(index));
        }

        public Object getValue() {
            return indexs.get(index);
        }

        /**
         * Entries are read-only; nothing is written back.
         */
        public Object setValue(Object arg0) {
            return null;
        }

    }


    /*
     * 迭代器
     */
    private class CIterator implements Iterator<Map.Entry> {

        /**
         * Runs 0 up to size-1, e.g. size 3 yields positions 0, 1, 2.
         */
        private int c_index = 0;

        public boolean hasNext() {
            return c_index < size();
        }

        public Map.Entry next() {
            return new CEnty(c_index++);
        }

        public void remove() {

        }

    }

    private class DIterator implements Iterator<Map.Entry> {

        private int c_index;

        public DIterator() {
            // Starts one past the last position and pre-decrements in next, so size 3 yields 2, 1,
            // 0 and size 0 yields nothing.
            c_index = size();
        }

        public boolean hasNext() {
            return c_index > 0;
        }

        public Map.Entry next() {
            return new CEnty(--c_index);
        }

        public void remove() {

        }

    }


    /*
     * CSet
     */
    private class CSet implements Set<Map.Entry>, Serializable {
        private static final long serialVersionUID = 4997766453504383192L;
        private boolean asc;

        private CSet(boolean asc) {
            this.asc = asc;
        }

        public int size() {
            return NumberReadGroupMap.this.size();
        }

        public boolean isEmpty() {
            return size() == 0;
        }

        public boolean contains(Object o) {
            // Checks whether a numeric key exists in the key list, not whether an entry is
            // present; non-Number arguments give false.
            if (o instanceof Number) {
                return NumberReadGroupMap.this.sdl.indexOf(((Number) o).doubleValue()) > -1;
            }
            return false;
        }

        /**
         * Direction is fixed per set, and each call starts a fresh traversal from the first or
         * last position.
         */
        public Iterator<Map.Entry> iterator() {
            if (asc) {
                return new CIterator();
            } else {
                return new DIterator();
            }
        }

        public Object[] toArray() {
            return null;
        }

        public Object[] toArray(Object[] a) {
            return null;
        }

        public boolean add(Map.Entry e) {
            return false;
        }

        public boolean remove(Object o) {
            return false;
        }

        public boolean containsAll(Collection c) {
            return false;
        }

        public boolean addAll(Collection c) {
            return false;
        }

        public boolean retainAll(Collection c) {
            return false;
        }

        public boolean removeAll(Collection c) {
            return false;
        }

        public void clear() {

        }

    }

}
