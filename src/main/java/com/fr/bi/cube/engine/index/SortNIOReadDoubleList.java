/*
 * Reads a memory-mapped list of doubles through DoubleReadMappedList and searches it by binary
 * search, so the file must hold its values in ascending order. contain and indexOf share that
 * search, and clear releases the mapping.
 */
package com.fr.bi.cube.engine.index;

import com.fr.bi.cube.engine.io.read.DoubleReadMappedList;

import java.io.File;

public class SortNIOReadDoubleList  {
	private DoubleReadMappedList drml;
	private int size;
	public SortNIOReadDoubleList(File file, long size, long part) {
		drml=new DoubleReadMappedList(file, size, part);
		// The size is cast to int, so lists beyond Integer.MAX_VALUE entries cannot be addressed.
		this.size=(int)size;
	}

	public boolean contain(double key) {	
		return indexOf(key)>=0;
	}
	public int indexOf(double key) {
		int low = 0;
        int high = size-1;
        while (low <= high) {
            int mid = (low + high) >> 1;
            double midVal = drml.get(mid);
            if (key > midVal) {
            	low = mid + 1;
            }else if (key < midVal){
            	high = mid - 1;
            }else if (key == midVal){
            	return mid;
            }else{
            	return -1;
            }
        }
       return -1;
	}
	public int size() {
		return size;
	}
	
	public void clear() {
		if(drml!=null){
			drml.clear();
		}
	}

	public double get(int posi) {
		return drml.get(posi);
	}
}
