/*
 * Growable list of primitive doubles with the same array-plus-size layout and growth rule as
 * ByteList, plus getArray, which exposes the backing array, and unionArray, a static sorted merge.
 * Membership, duplicate removal and equals compare with ==, so NaN never matches itself and -0.0
 * matches 0.0.
 */
package com.fr.bi.cube.engine.index;

import java.io.Serializable;
import java.util.Arrays;

public class DoubleList implements Cloneable, Serializable{
    private static final long serialVersionUID = 5003611366362745245L;
	//double数组
	private double[] data;
	//size
	private int size = 0;

	public DoubleList() {
		this(8);
	}

	/***
	 * 根据double个数创建DoubleList
	 * @param initialCapacity double个数
	 */
	public DoubleList(int initialCapacity) {
		if (initialCapacity < 0)
			throw new IllegalArgumentException("Illegal Capacity: " + initialCapacity);
		this.data = new double[initialCapacity];
	}

	public double get(int index) throws ArrayIndexOutOfBoundsException {
		if (index >= size)
			throw new ArrayIndexOutOfBoundsException(index);
		return data[index];
	}

	public void set(int index, double value) throws ArrayIndexOutOfBoundsException {
		if (index >= size)
			throw new ArrayIndexOutOfBoundsException(index);
		data[index] = value;
	}

	/***
	 * 添加元素
	 * @param value 元素
	 */
	public void add(double value) {
		ensureCapacity(size + 1);
		data[size++] = value;
	}

	/***
	 * 添加元素制定位置
	 * @param index 位置
	 * @param value 元素
	 */
	public void add(int index, double value) {
		if (index > size || index < 0)
			throw new IndexOutOfBoundsException("Index: " + index + ", Size: " + size);
		ensureCapacity(size + 1);
		System.arraycopy(data, index, data, index + 1, size - index);
		data[index] = value;
		size++;
	}

	public boolean contain(double index) {
		return indexOf(index) >= 0;
	}

	/**
	 * Linear scan that returns the first position whose value == the argument, or -1. A NaN
	 * argument always yields -1, so contain(NaN) is false and removeEqual keeps every NaN.
	 */
	public int indexOf(double index) {
		for (int i = 0; i < size; i++) {
			if (data[i] == index) {
				return i;
			}
		}
		return -1;
	}

	public int size() {
		return size;
	}

	/**
	 * Returns the live backing array, not a copy. Its length is the capacity, entries at or beyond
	 * size are not list elements, and growth, clear, trim or sort swap in a new array.
	 */
	public double[] getArray(){
		return data;
	}

	/***
	 * 删除指定位置元素
	 * @param index 位置
	 */
	public void remove(int index) {
		int numMoved = size - index - 1;
		if (numMoved > 0)
			System.arraycopy(data, index + 1, data, index, numMoved);
		size--;
	}

	/***
	 * 去除相同的元素
	 */
    public void removeEqual(){
        double[] temarr = toArray();
		clear();
        for(int i = 0; i < temarr.length; i++){
            if(!contain(temarr[i])){
                add(temarr[i]);
            }
        }
    }

	/***
	 * 排序
	 */
	public void sort(){
		trimToSize();
		// Arrays.sort on doubles orders -0.0 before 0.0 and puts NaN last. Trimming first keeps
		// spare zero slots out of the sort.
		Arrays.sort(data);
	}

	/***
	 * 清空
	 */
	public void clear() {
		data = null;
		data = new double[0];
		size = 0;
	}

	/***
	 * 去除多余容量
	 */
	public void trimToSize() {
		data = toArray();
	}

	/***
	 * 转成double数组
	 * @return double数组
	 */
	public double[] toArray() {
		double[] temp = new double[size];
		System.arraycopy(data, 0, temp, 0, size);
		return temp;
	}

	/***
	 * 添加多个元素
	 * @param index 添加位置
	 * @param intarr 数组
	 * @return
	 */
	public boolean addAll(int index, DoubleList intarr) {
		if (index > size || index < 0)
			throw new IndexOutOfBoundsException("Index: " + index + ", Size: " + size);
		double[] arr = intarr.toArray();
		int numNew = arr.length;
		ensureCapacity(size + numNew);
		int numMoved = size - index;
		if (numMoved > 0)
			System.arraycopy(data, index, data, index + numNew, numMoved);
		System.arraycopy(arr, 0, data, index, numNew);
		size += numNew;
		return numNew != 0;
	}

	/***
	 * 添加多个元素
	 * @param arr 数组
	 * @return
	 */
	public boolean addAll(DoubleList arr) {
		double[] arrarr = arr.toArray();
		int numNew = arrarr.length;
		ensureCapacity(size + numNew);
		System.arraycopy(arrarr, 0, data, size, numNew);
		size += numNew;
		return numNew != 0;
	}

	/***
	 * 比对数组
	 * @param obj
	 * @return
	 */
	public boolean equals(Object obj){
		if(!(obj instanceof DoubleList)){
			return false;
		}
		DoubleList temp = (DoubleList) obj;
		if(this.size != temp.size){
			return false;
		}
		for(int i = 0; i < this.size; i++){
			// Elements are compared with !=, so two lists holding NaN at the same position compare
			// unequal.
			if(this.data[i] != temp.data[i]){
				return false;
			}
		}
		return true;
	}

	/***
	 * 复制
	 * @return
	 */
    public Object clone() throws CloneNotSupportedException {
        // The clone gets a fresh array after clear and every element is re-added, so the copy does
        // not share storage.
        DoubleList  o = (DoubleList) super.clone();
        o.clear();
        for(int i=0; i<size();i++){
        	o.add(get(i));
		}
        return o;
    }

	/***
	 * 转成字符串
	 * @return
	 */
	public String toString() {
		final StringBuffer buffer = new StringBuffer();
		buffer.append('[');
		final int size = size();
		for(int i=0; i<size; i++){
			if(i>0){
				buffer.append(',');
			}
			buffer.append(get(i));
		}
		buffer.append(']');
		return buffer.toString();
	}

	/***
	 * 拷贝数字扩容
	 * @param minCapacity
	 */
	private void ensureCapacity(int minCapacity) {
		int oldCapacity = this.data.length;
		if (minCapacity > oldCapacity) {
			double[] oldData = this.data;
			// Same growth as ByteList: capacity 0 after clear becomes 1 on the next add, and
			// capacity 1 becomes 2.
			int newCapacity = (oldCapacity * 3) / 2 + 1;
			if (newCapacity < minCapacity) newCapacity = minCapacity;
			this.data = new double[newCapacity];
			System.arraycopy(oldData, 0, this.data, 0, size);
		}
	}

	/***
	 * 转化成DoubleList
	 * @param arr
	 * @return
	 */
	public static DoubleList asList(double[] arr){
		if(arr == null){
			throw new NullPointerException();
		}
		DoubleList temp = new DoubleList();
		// Adopts the caller's array as storage without copying it.
		temp.data = arr;
		temp.size = temp.data.length;
		return temp;
	}
	
	/***
	 * 并集
	 * @param arr1 数组1
	 * @param arr2 数组2
	 * @return 并集
	 */
	public static double[] unionArray(double[] arr1, double[] arr2) {
	    // When one input is null, the other is returned as an unsorted copy; if both are null, the
	    // result is null.
	    if(arr1 == null){
	        return arr2 == null ? arr2 : arr2.clone();
        }
        if(arr2 == null){
            return arr1.clone();
        }
		double[] temparr1 = arr1.clone();
		double[] temparr2 = arr2.clone();
		// Sorting the copies lets the merge walk both arrays in ascending order without changing
		// the callers' arrays.
		Arrays.sort(temparr1);
		Arrays.sort(temparr2);
		DoubleList temp = new DoubleList();
		int i,j;
		i = j = 0;
		while(!(i == temparr1.length && j == temparr2.length)){
			if(i == temparr1.length){
				temp.add(temparr2[j++]);
			}else if(j == temparr2.length){
				temp.add(temparr1[i++]);
			}else if(temparr1[i] < temparr2[j] || Double.isNaN(temparr2[j]) && !Double.isNaN(temparr1[i])){
				temp.add(temparr1[i++]);
			}else if(temparr1[i] > temparr2[j] || Double.isNaN(temparr1[i]) && !Double.isNaN(temparr2[j])) {
				temp.add(temparr2[j++]);
			}else{
				// Equal values on both sides, including two NaNs, are emitted once and both
				// cursors advance. Duplicates inside one array survive, so [1,1,2] and [1,3] give
				// [1,1,2,3].
				temp.add(temparr2[j++]);
				i++;
			}
		}
		return temp.toArray();
    }

	/***
	 * 排序
	 * @param arr 数组
	 */
	public static void sort(DoubleList arr){
		double[] t = arr.toArray();
		Arrays.sort(t);
		arr.data = t;
	}
}
