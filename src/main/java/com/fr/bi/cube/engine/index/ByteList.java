/*
 * Growable list of primitive bytes, backed by an array with a separate size count, so capacity can
 * exceed size. Appends and inserts go through ensureCapacity. clear, trimToSize and both sorts
 * replace the backing array, while asList adopts a caller's array. Accessors, equals, toString and
 * toArray read only the first size entries.
 */
package com.fr.bi.cube.engine.index;

import java.io.Serializable;
import java.util.Arrays;

public class ByteList implements Cloneable, Serializable {
	private static final long serialVersionUID = -4418095160093972796L;
	//byte数组
	private byte[] data;
	//size
	private int size = 0;

	public ByteList() {
		this(8);
	}

	/***
	 * 根据字节创建ByteList
	 * @param initialCapacity byte数目
	 */
	public ByteList(int initialCapacity) {
		if (initialCapacity < 0)
			throw new IllegalArgumentException("Illegal Capacity: " + initialCapacity);
		this.data = new byte[initialCapacity];
	}

	public byte get(int index) throws ArrayIndexOutOfBoundsException {
		if (index >= size)
			throw new ArrayIndexOutOfBoundsException(index);
		return data[index];
	}

	public void set(int index, byte value) throws ArrayIndexOutOfBoundsException {
		if (index >= size)
			throw new ArrayIndexOutOfBoundsException(index);
		data[index] = value;
	}

	/***
	 * 添加元素
	 * @param value 元素
	 */
	public void add(byte value) {
		ensureCapacity(size + 1);
		data[size++] = value;
	}

	/***
	 * 添加元素制定位置
	 * @param index 位置
	 * @param value 元素
	 */
	public void add(int index, byte value) {
		if (index > size || index < 0)
			throw new IndexOutOfBoundsException("Index: " + index + ", Size: " + size);
		ensureCapacity(size + 1);
		// Shifts the tail one slot right from index; when index equals size nothing moves, so this
		// acts as an append.
		System.arraycopy(data, index, data, index + 1, size - index);
		data[index] = value;
		size++;
	}

	public boolean contain(byte index) {
		return indexOf(index) >= 0;
	}

	public int indexOf(byte index) {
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

	/***
	 * 删除指定位置元素
	 * @param index 位置
	 */
	public void remove(int index) {
		// Later elements slide left one place. The old last slot keeps its byte but falls outside
		// size.
		int numMoved = size - index - 1;
		if (numMoved > 0)
			System.arraycopy(data, index + 1, data, index, numMoved);
		size--;
	}

	/***
	 * 去除相同的元素
	 */
    public void removeEqual(){
        // Keeps the first occurrence of each value in its original order by rebuilding through add
        // and contain, a quadratic scan; [3,1,3,2] becomes [3,1,2].
        byte[] temarr = toArray();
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
		// Trimming first makes the array exactly size long, so Arrays.sort does not pull spare
		// zero slots into the sorted range.
		trimToSize();
		Arrays.sort(data);
	}

	/***
	 * 清空
	 */
	public void clear() {
		// Drops capacity to zero rather than only resetting size, so the next add grows the array
		// to length 1.
		data = null;
		data = new byte[0];
		size = 0;
	}

	/***
	 * 去除多余容量
	 */
	public void trimToSize() {
		data = toArray();
	}

	/***
	 * 转成byte数组
	 * @return byte数组
	 */
	public byte[] toArray() {
		byte[] temp = new byte[size];
		System.arraycopy(data, 0, temp, 0, size);
		return temp;
	}

	/***
	 * 添加多个元素
	 * @param index 添加位置
	 * @param intarr 数组
	 * @return
	 */
	public boolean addAll(int index, ByteList intarr) {
		if (index > size || index < 0)
			throw new IndexOutOfBoundsException("Index: " + index + ", Size: " + size);
		byte[] arr = intarr.toArray();
		int numNew = arr.length;
		ensureCapacity(size + numNew);
		// Existing elements from index onward move right by the inserted count. Reading intarr
		// through toArray first means inserting a list into itself still copies the original
		// contents.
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
	public boolean addAll(ByteList arr) {
		byte[] arrarr = arr.toArray();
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
		if(!(obj instanceof ByteList)){
			return false;
		}
		ByteList temp = (ByteList) obj;
		if(this.size != temp.size){
			return false;
		}
		for(int i = 0; i < this.size; i++){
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
        // super.clone copies the reference to data, so clear gives the clone its own array before
        // the elements are re-added. Without it, both lists would share storage.
        ByteList  o = (ByteList) super.clone();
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
			byte[] oldData = this.data;
			// Capacity grows by half plus one, or straight to minCapacity if that is larger:
			// capacity 8 needing 9 becomes 13, while adding 20 bytes to a full capacity of 8 jumps
			// to 28.
			int newCapacity = (oldCapacity * 3) / 2 + 1;
			if (newCapacity < minCapacity) newCapacity = minCapacity;
			this.data = new byte[newCapacity];
			System.arraycopy(oldData, 0, this.data, 0, size);
		}
	}

	/***
	 * 转化成ByteList
	 * @param arr
	 * @return
	 */
	public static ByteList asList(byte[] arr){
		if(arr == null){
			throw new NullPointerException();
		}
		ByteList temp = new ByteList();
		// The given array becomes the backing store without copying, so set writes into the
		// caller's array until growth or trimming replaces it.
		temp.data = arr;
		temp.size = temp.data.length;
		return temp;
	}
	
	/***
	 * 排序
	 * @param arr 数组
	 */
	public static void sort(ByteList arr){
		byte[] t = arr.toArray();
		Arrays.sort(t);
		arr.data = t;
	}
}
