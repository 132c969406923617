/*
 * Sorts and removes duplicates from a stream of doubles that is too large to hold at once, then
 * writes the distinct values in ascending order to cacheFile. add groups row indexes into buckets
 * of 2 * splitSize; each bucket's values collect in a TreeSet, which sorts and drops duplicates,
 * and are flushed to their own part file when the index moves to another bucket.
 * saveAndCreateMergeValue flushes the last bucket, then merges all part files into the output and
 * deletes them.
 */
package com.fr.bi.cube.engine.index;

import com.fr.bi.cube.engine.io.CubeUtils;
import com.fr.bi.cube.engine.io.read.DoubleReadMappedList;
import com.fr.bi.cube.engine.io.write.DoubleWriteMappedList;

import edu.emory.mathcs.backport.java.util.Arrays;

import java.io.File;
import java.util.Iterator;
import java.util.Set;
import java.util.TreeMap;
import java.util.TreeSet;

public class SortNIOWriteDoubleList {
	private int parts;
	private long tempsinglePartSize;
	private long singlePartSize;
	private Set sortSet = new TreeSet();
	private int[] groups;
	private int currentIndex = 0;
	private File cacheFile;
	public SortNIOWriteDoubleList(File file, long size,long splitSize) {
		this.singlePartSize = splitSize;
		// Buckets hold twice the split size; parts is the number of such buckets for size rows.
		tempsinglePartSize=splitSize<<1;
		parts = CubeUtils.createFilePartsValue(size, tempsinglePartSize);
		groups = new int[parts];
		Arrays.fill(groups, 0);
		currentIndex = 0;
		this.cacheFile=file;
	}

	/*使用add 后一定要调用saveAndCreateMergeValue*/
	public void add(int index, double value) {
		// Indexes are expected to arrive grouped by bucket; coming back to a bucket already
		// flushed rewrites its part file and its count, dropping the values saved earlier.
		initIndex((int)(index/tempsinglePartSize));
		//如果索引是NaN，则不记录
		if(!Double.isNaN(value)){
			sortSet.add(new Double(value));			
		}
	}
    /*add结束后一定要调用并返回有效元素的个数*/
	public int saveAndCreateMergeValue() {
		saveToPartFile();
		return meregeFiles();
	}
	
	private int meregeFiles() {
		DoubleReadMappedList[] drmls=new DoubleReadMappedList[parts];
		File[] files=new File[parts];
		for (int j = 0; j < parts; j++) {
			// Buckets that never received a value have a count of 0 and no part file, so they get
			// no reader.
			if(groups[j]>0){
				files[j]=createFile(j);
				drmls[j]=new DoubleReadMappedList(files[j], groups[j], groups[j]);
			}
		}
		int count=0;
		// The output is sized to the sum of all part counts, an upper bound, since a value present
		// in several parts is written once.
		DoubleWriteMappedList dwml=new DoubleWriteMappedList(cacheFile, size(), singlePartSize);
		int[] indexs=new int[parts];
		// Merges the sorted parts: each round gathers every part's current head in a TreeMap,
		// writes the smallest, and advances every part holding that value. For example parts {1,3}
		// and {1,2} write 1, then 2, then 3, returning 3.
		while(isNotEnd(indexs)){
			 TreeMap tm=new TreeMap();
			 for (int j = 0; j < parts; j++) {
				if(drmls[j]!=null){
					if(indexs[j]<groups[j]){
						double d=drmls[j].get(indexs[j]);
						Double dou=new Double(d);
						IntList posis=(IntList)tm.get(dou);
						if(posis==null){
							posis=new IntList(1);
							tm.put(dou, posis);
						}
						posis.add(j);
					}
				}
			}
			Double topv=(Double)tm.firstKey();
			dwml.add(count, topv.doubleValue());
			count++;
			
			IntList posis=(IntList) tm.get(topv);
			for (int j = 0; j < posis.size(); j++) {
				indexs[posis.get(j)]++;
			}
		}
		dwml.clear();
		for (int j = 0; j < parts; j++) {
			if(drmls[j]!=null){
				drmls[j].clear();
			}
			if(files[j]!=null&&files[j].exists()){
				files[j].delete();
			}
		}
		return count;
	}

	/**
	 * True while any part still has unread values.
	 */
	private boolean isNotEnd(int[] indexs) {
		for (int j = 0; j < parts; j++) {
			if(indexs[j]<groups[j]){
				return true;
			}
		}
		return false;
	}

	private void initIndex(int index) {
		if (index != currentIndex) {
			saveToPartFile();
			changeToNextIndex(index);
		}
	}

	private void changeToNextIndex(int index) {
		this.currentIndex = index;
	}

	/**
	 * Writes the current bucket's sorted distinct values to its part file and records how many
	 * there are; an empty set writes nothing and leaves the count at 0.
	 */
	private void saveToPartFile() {
		Iterator it=sortSet.iterator();
		int size=sortSet.size();
		if(size>0){
			groups[currentIndex]=size;
			File file=createFile(currentIndex);
			if(file.exists()){
				file.delete();
			}
			DoubleWriteMappedList dwml=new DoubleWriteMappedList(file,size,size);
			int i=0;
			while (it.hasNext()) {
				dwml.add(i, ((Double)it.next()).doubleValue());
				i++;
				it.remove();
			}
			dwml.clear();
			sortSet.clear();
		}
	}

	private File createFile(int j) {
		return new File(new StringBuffer().append(cacheFile.getAbsolutePath())
				.append("_temp").append(".part").append(j).toString());
	}
	private int size() {
		int size=0;
		for (int i = 0; i < groups.length; i++) {
			size+=groups[i];
		}
		return size;
	}
}
