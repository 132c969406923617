/*
 * Read-only map view that pairs position i of a string key list with entry i of a group value
 * index reader, copying neither. A lookup finds the key's position with indexOf and reads the
 * value at that same position, so both sources must stay aligned index by index. Positional
 * helpers give the first, last or i-th value directly, without a key. Two entry sets, built once
 * with the map, walk positions forward or backward and create entries lazily, so they always
 * reflect the current sources.
 */
package com.fr.bi.cube.engine.index.collection;

import com.fr.bi.cube.engine.index.GroupValueIndex;
import com.fr.bi.cube.engine.index.SortNIOReadStringList;
import com.fr.bi.cube.engine.io.read.GroupValueIndexArrayReader;

import java.io.Serializable;
import java.util.Collection;
import java.util.Iterator;
import java.util.Map;
import java.util.Set;

public class StringReadGroupMap implements CubeCollectionGetter {
    /**
     * Keys by position; position i here must describe the same group as position i in values.
     */
    private SortNIOReadStringList lmp;
    private GroupValueIndexArrayReader values;
    private CSet asc = new CSet(true);
    private CSet desc = new CSet(false);

    public StringReadGroupMap(SortNIOReadStringList lmp, GroupValueIndexArrayReader values) {
        this.lmp = lmp;
        this.values = values;
    }

    /**
     * Size is taken from the value reader alone; lmp must hold at least this many keys, because
     * iteration reads a key at every index below it.
     */
    public int size() {
        return values.size();
    }

    public boolean isEmpty() {
        return size() == 0;
    }

    /**
     * Present exactly when indexOf finds a position, i.e. returns 0 or more.
     */
    public boolean containsKey(String key) {
        return lmp.indexOf(key) > -1;
    }

    /**
     * An empty map gives null; otherwise position size-1 is read, e.g. size 4 reads index 3.
     */
    public GroupValueIndex getLastValue() {
        int size = size();
        if (size == 0) {
            return null;
        }
        return values.get(size - 1);
    }

    /**
     * An empty map gives null instead of reading position 0.
     */
    public GroupValueIndex getFirstValue() {
        if (size() == 0) {
            return null;
        }
        return values.get(0L);
    }

    /**
     * Only String keys are looked up; null or any other type fails the instanceof test and gives
     * null, as does a key that indexOf cannot find.
     */
    public Object get(Object key) {
        if (key instanceof String) {
            int index = lmp.indexOf((String) key);
            if (index > -1) {
                return values.get(index);
            }
        }
        return null;
    }

    /**
     * Precondition: index is non-negative; only an index at or above size is turned into null.
     */
    public GroupValueIndex get(int index) {
        if (index < size()) {
            return values.get(index);
        }
        return null;
    }

    /**
     * Both sources are dropped, so size, lookups and iteration afterwards dereference null; the
     * map must not be used after this.
     */
    public void clear() {
        this.lmp = null;
        this.values = null;
    }

    /**
     * Returns the same ascending set each call; it holds no data and reads size and entries on
     * demand.
     */
    public Set entrySet() {
        return asc;
    }

    /*
     * 倒序遍历的entrySet
     */
    public Set previousEntrySet() {
        return desc;
    }

    /*
     * Entry
     */
    private class CEntry implements Map.Entry {
        /**
         * Only the position is stored, so key and value are read from the sources whenever asked.
         */
        private int index;

        public CEntry(int index) {
            this.index = index;
        }

        public Object getKey() {
            return lmp.get(index);
        }

        public Object getValue() {
            return values.get(index);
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
            return new CEntry(c_index++);
        }

        public void remove() {

        }

    }

    private class DIterator implements Iterator<Map.Entry> {

        private int d_index;

        public DIterator() {
            // Starts one past the last position and pre-decrements in next, so size 3 yields 2, 1,
            // 0 and size 0 yields nothing.
            d_index = size();
        }

        public boolean hasNext() {
            return d_index > 0;
        }

        public Map.Entry next() {
            return new CEntry(--d_index);
        }

        public void remove() {

        }

    }

    /*
     * EntrySet
     */
    private class CSet implements Set<Map.Entry>, Serializable {
        private static final long serialVersionUID = -6242597408050190893L;
        private boolean asc;

        private CSet(boolean asc) {
            this.asc = asc;
        }

        public int size() {
            return StringReadGroupMap.this.size();
        }

        public boolean isEmpty() {
            return size() == 0;
        }

        public boolean contains(Object o) {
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
