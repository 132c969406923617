/*
 * Reads a memory-mapped list of strings and searches it by binary search using ASC_STRING_CC, the
 * same comparator SortNIOWriteStringList sorts with, so the stored order and the search order
 * agree. get returns null for a position at or beyond the size rather than reading the file.
 */
package com.fr.bi.cube.engine.index;

import com.fr.bi.cube.engine.io.read.StringReadMappedList;
import com.fr.bi.data.BIConstant;

import java.io.File;

public class SortNIOReadStringList {
	private StringReadMappedList drml;
	private int size;
	public SortNIOReadStringList(File file, long size,int column, long part) {
		drml=new StringReadMappedList(file, size,column, part);
		this.size=(int)size;
	}
	public String get(int position){
		if(position<size){
			return drml.get(position);
		}
		return null;
	}
	public boolean contain(String key) {	
		return indexOf(key)>=0;
	}
	public int indexOf(String key) {
		int low = 0;
        int high = size-1;
        while (low <= high) {
            int mid = (low + high) >> 1;
            String midVal = drml.get(mid);
            // A positive result means key sorts after midVal, so the search moves to the upper
            // half; zero means a match.
            int rs=BIConstant.COMPARATOR.STRING.ASC_STRING_CC.compare(key, midVal);
            if (rs>0) {
            	low = mid + 1;
            }else if (rs<0){
            	high = mid - 1;
            }else{
            	return mid;
            }
        }
       return -1;
	}
	public int size() {
		return size;
	}
	public void clear() {
		drml.clear();
		
	}
}
