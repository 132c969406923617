package com.fr.bi.cube.engine.index;

import java.io.Serializable;
import java.util.Arrays;

/**
 * 自定义对象数组，efficient and low capability
 */
public class IntList implements Cloneable, Serializable  {

	private static final long serialVersionUID = -6983600394922145755L;
	/**
	 * Only the first size entries of data are elements; the rest is spare capacity.
	 */
	private volatile int[] data; // container
    private volatile int size = 0; // the number of array element

    /**
     * The last element. On an empty list this reads index -1 and the backing array throws.
     */
    public int getLastValue() {
        return data[size - 1];
    }
    /**
     * Same rule as getLastValue: the list must not be empty.
     */
    public void setLastValue(int v) {
        data[size - 1]=v;
    }
    /**
     * initial size: 8
     */
    public IntList() {
        // Starts with room for 8 elements before the first growth.
        this(8);
    }

    /**
     * constructor
     * 
     * @param initialCapacity initial capacity
     */
    public IntList(int initialCapacity) {
        // Zero is allowed. The first add then grows the array to 1, since 0*3/2+1 is 1.
        if (initialCapacity < 0)
            throw new IllegalArgumentException("Illegal Capacity: "
                    + initialCapacity);
        data = new int[initialCapacity];
    }


    /**
     * get element with index arrIndex from array
     * 
     * @param arrIndex the index of element
     * @return element with index arrIndex
     * @throws ArrayIndexOutOfBoundsException
     */
    public int get(int arrIndex) throws ArrayIndexOutOfBoundsException {
        // Only the upper bound is checked. A negative index fails inside the backing array
        // instead.
        if (arrIndex >= size) {
            throw new ArrayIndexOutOfBoundsException(arrIndex);
        }
        return (data[arrIndex]);
    }

    /**
     * set the element with index arrIndex into value
     * 
     * @param arrIndex the index of element
     * @param value the value of the element with index arrIndex
     * @throws ArrayIndexOutOfBoundsException
     */
    public void set(int arrIndex, int value) throws ArrayIndexOutOfBoundsException {
        // Same bound rule as get: only the first size slots can be written, never the spare
        // capacity.
        if (arrIndex >= size) {
            throw new ArrayIndexOutOfBoundsException(arrIndex);
        }
        data[arrIndex] = value;
    }

    /**
     * add an element at the end of the array
     * 
     * @param value
     */
    public void add(int value) {
        // Grows before the write, so data[size] is always inside the array.
        ensureCapacity(size + 1);
        data[size++] = value;
    }

    /**
     * add an element with value at index location of the array
     * 
     * @param index
     * @param element
     */
    public void add(int index, int element) {
        if (index > size || index < 0) {
            throw new IndexOutOfBoundsException(
                "Index: " + index + ", Size: " + size);
        }

        ensureCapacity(size + 1);
        // Shifts the tail one place right to open a slot at index. When index equals size, nothing
        // moves and this acts as an append.
        System.arraycopy(data, index, data, index + 1, size - index);
        data[index] = element;
        size++;
    }

    /**
     * contain
     * 
     * @param arg
     * @return
     */
    public boolean contain(int arg) {
        // Linear scan through indexOf.
        return (indexOf(arg) >= 0) ? true : false;
    }

    /**
     * indexOf
     * 
     * @param arg
     * @return
     */
    public int indexOf(int arg) {
        // Returns the first match, so a duplicate value reports its earliest index.
        for (int i = 0; i < size; i++) {
            if (data[i] == arg) {
                return (i);
            }
        }
        return (-1);
    }

    /**
     * size
     * 
     * @return
     */
    public int size() {
        return (size);
    }

    /**
     * remove the element with i index of the this array
     * 
     * @param arrIndex the index of element that be removed
     */
    public void remove(int arrIndex) {
        // A remove on an empty list or with an out-of-range index can leave size negative or shift
        // the wrong elements, because neither bound is checked.
        int numMoved = size - arrIndex - 1;
        // When the last element is removed, numMoved is 0 and only size drops.
        if(numMoved>0) {
        	System.arraycopy(data, arrIndex+1, data, arrIndex, numMoved);
        }
        size--;
    }
    
    /**
     * remove all the repeated item
     */
    public void removeEqual(){
    	// Keeps the first occurrence of each value in order. This is quadratic, since each add
    	// scans the whole list with contain.
    	int[] dataTemp=this.toArray();
    	// clear leaves a zero-length array, so the re-adds grow it step by step: 0, 1, 2, 4, 7, 11
    	// and so on.
    	this.clear();
    	for(int i=0;i<dataTemp.length;i++){
    		if(!this.contain(dataTemp[i])){
    			this.add(dataTemp[i]);
    		}
    	}
    }
    /**
     * sort
     */
    public void sort(){
    	// Trims first so that Arrays.sort sees only live elements, not stale capacity slots.
    	this.trimToSize();
    	Arrays.sort(data);
    }


    /**
     * Capacity is dropped too, not just size. A list made by asList no longer shares the caller's
     * array after this.
     */
    public void clear() {
        data = null;
        data = new int[0];
        size = 0;
    }

    /**
     * adjust capacity to current size
     */
    public void trimToSize() {
        // Drops spare capacity. This also gives the list a fresh array, detaching it from any
        // array passed to asList.
        data = toArray();
    }

    /**
     * turn to array
     * 
     * @return
     */
    public int[] toArray() {
        // Copies exactly size elements, so callers may change the result without touching the
        // list.
        int[] array = new int[size];
        System.arraycopy(data, 0, array, 0, size);
        return (array);
    }


    /**
     * add all items from a given array with the specified position(index)
     * @param index
     * @param c
     * @return
     */
    public boolean addAll(int index, IntList c) {
        if (index > size || index < 0) {
            throw new IndexOutOfBoundsException(
                "Index: " + index + ", Size: " + size);
        }

        // Snapshots c before anything moves. Adding a list to itself therefore inserts its
        // elements as they were.
        int[] a = c.toArray();
        int numNew = a.length;
        ensureCapacity(size + numNew);

        // Elements from index on move right by numNew. For example, size 5, index 2 and 3 new
        // elements move 3 elements into slots 5 to 7.
        int numMoved = size - index;
        if (numMoved > 0) {
        	System.arraycopy(
        		data, index, data, index + numNew, numMoved);
        }

        System.arraycopy(a, 0, data, index, numNew);
        size += numNew;
        // True only when at least one element was added.
        return numNew != 0;
    }

    /**
     * add all items from a given array at the end
     * 
     * @param c
     * @return
     */
    public boolean addAll(IntList c) {
        // Snapshot first, so a list can be appended to itself.
        int[] a = c.toArray();
        int numNew = a.length;
        ensureCapacity(size + numNew);

        System.arraycopy(a, 0, data, size, numNew);
        size += numNew;
        return numNew != 0;
    }
    /**
     * Compares only the first size elements, so two lists with different capacities can be equal.
     */
    public boolean equals(Object val) {
    	if (!(val instanceof IntList)) return false;
    	IntList other = (IntList)val;
    	if (size != other.size) return false;
    	for(int i=0;i<size;i++){
    		if (data[i]!=other.data[i]) return false;
    	}
    	return true;
    }
    /**
     * clone
     * 
     * @see java.lang.Object#clone()
     */
    public Object clone() throws CloneNotSupportedException {
    	IntList bv = (IntList)super.clone();
        // super.clone shares data with the original, so the clone is given a new empty array
        // before the elements are copied in.
        bv.clear();
        // Elements are re-added one by one, so the clone's capacity grows from zero.
        for(int i=0; i<size(); i++)
        	bv.add(get(i));

        return bv;
    }

   
    public String toString(){
    	// Gives a form like [1,2,3]. An empty list gives [].
    	StringBuffer sb = new StringBuffer("[");
    	for (int i=0, n=size(); i<n; i++) {
    		if (i>0) {
    			sb.append(',');
    		}
    		sb.append(get(i));        	
    	}
    	sb.append(']');
    	return sb.toString();
    }


    /**
     * ensure the capacity is fittable
     * 
     * @param minCapacity
     */
    private void ensureCapacity(int minCapacity) {
    	int oldCapacity = data.length;
        if (minCapacity > oldCapacity) {
        	int oldData[] = data;
        	// Growth by half plus one. For example, a capacity of 8 becomes 13.
        	int newCapacity = (oldCapacity * 3)/2 + 1;
        	// A large addAll can jump straight to minCapacity. For example, capacity 4 plus 10 new
        	// elements needs 14, more than 7.
        	if (newCapacity < minCapacity) newCapacity = minCapacity;
            data = new int[newCapacity];
        	// Only the live elements are carried over.
        	System.arraycopy(oldData, 0, data, 0, size);
        }
    }

    /**
     * Returns a list backed by the specified array.
     */
    public static IntList asList(int[] a) {
    	if (a==null) {  throw new NullPointerException(); }
    	IntList c = new IntList();
    	// The list wraps the caller's array directly. Writes through set show up in that array
    	// until a growth or trim replaces it.
    	c.data = a;
    	// Size is the whole array length, so there is no spare capacity and the next add grows
    	// into a new array.
    	c.size = c.data.length;
        return c;
    }
}
