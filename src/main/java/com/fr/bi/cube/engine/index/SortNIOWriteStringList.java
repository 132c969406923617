/*
 * Sorts and removes duplicates from a stream of strings too large to hold at once, writing the
 * distinct values in ASC_STRING_CC order to cacheFile with a fixed column length. add groups row
 * indexes into buckets of 2 * splitSize; each bucket's values gather in a TreeSet with that
 * comparator and are flushed to a part file when the index moves to another bucket.
 * saveAndCreateMergeValue flushes the last bucket, then merges the part files into the output and
 * deletes them.
 */
package com.fr.bi.cube.engine.index;

import com.fr.bi.cube.engine.io.CubeUtils;
import com.fr.bi.cube.engine.io.read.StringReadMappedList;
import com.fr.bi.cube.engine.io.write.StringWriteMappedList;
import com.fr.bi.data.BIConstant;

import edu.emory.mathcs.backport.java.util.Arrays;

import java.io.File;
import java.util.Iterator;
import java.util.Set;
import java.util.TreeMap;
import java.util.TreeSet;

public class SortNIOWriteStringList{
	private int parts;
	private long tempsinglePartSize;
	private long singlePartSize;
	private Set sortSet = new TreeSet(BIConstant.COMPARATOR.STRING.ASC_STRING_CC);
	private int[] groups;
	private int currentIndex = 0;
	private File cacheFile;
	private int columnLength;
	public SortNIOWriteStringList(File file, long size,int column,long splitSize) {
		this.singlePartSize = splitSize;
		tempsinglePartSize=splitSize<<1;
		parts = CubeUtils.createFilePartsValue(size, tempsinglePartSize);
		groups = new int[parts];
		Arrays.fill(groups, 0);
		currentIndex = 0;
		this.cacheFile=file;
		columnLength=column;
	}

	public void add(int index, String value) {
		// Indexes are expected to arrive grouped by bucket; returning to a bucket already flushed
		// rewrites its part file and count, dropping the values saved earlier.
		initIndex((int)(index/tempsinglePartSize));
		// The TreeSet keeps one copy of values the comparator treats as equal within a bucket.
		sortSet.add(value);
	}

	public int saveAndCreateMergeValue() {
		saveToPartFile();
		return meregeFiles();
	}
	
	private int meregeFiles() {
		StringReadMappedList[] srmls=new StringReadMappedList[parts];
		File[] files=new File[parts];
		for (int j = 0; j < parts; j++) {
			// Only buckets that received values have a part file and a reader.
			if(groups[j]>0){
				files[j]=createFile(j);
				srmls[j]=new StringReadMappedList(files[j], groups[j],columnLength);
			}
		}
		int count=0;
		// Sized to the sum of the part counts, an upper bound, since a value found in several
		// parts is written once.
		StringWriteMappedList dwml=new StringWriteMappedList(cacheFile, size(),columnLength,singlePartSize);
		int[] indexs=new int[parts];
		// Each round takes the smallest current head across all parts by the same comparator,
		// writes it once and advances every part holding it; for example parts {"a","c"} and
		// {"a","b"} write a, b, c and return 3.
		while(isNotEnd(indexs)){
			 TreeMap tm=new TreeMap(BIConstant.COMPARATOR.STRING.ASC_STRING_CC);
			 for (int j = 0; j < parts; j++) {
				if(srmls[j]!=null){
					if(indexs[j]<groups[j]){
						String d=srmls[j].get(indexs[j]);
						IntList posis=(IntList)tm.get(d);
						if(posis==null){
							posis=new IntList(1);
							tm.put(d, posis);
						}
						posis.add(j);
					}
				}
			}
			String topv=(String)tm.firstKey();
			dwml.add(count, topv);
			
			count++;
			
			IntList posis=(IntList) tm.get(topv);
			for (int j = 0; j < posis.size(); j++) {
				indexs[posis.get(j)]++;
			}
		}
		dwml.clear();
		for (int j = 0; j < parts; j++) {
			if(srmls[j]!=null){
				srmls[j].clear();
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
	 * Writes the current bucket's sorted distinct values to its part file with the column length
	 * and records their count; an empty set writes nothing.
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
			StringWriteMappedList dwml=new StringWriteMappedList(file,size,columnLength,size);
			int i=0;
			while (it.hasNext()) {
				dwml.add(i, (String)it.next());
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
