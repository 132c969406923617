/*
 * Column key for a string field with an optional StringGroup and an optional explicit value order
 * in sortReg. The iterator, the comparator and the filter-set builder each switch on whether the
 * group is active and on the sort type.
 */
package com.fr.bi.cube.engine.store;

import com.fr.bi.cube.engine.index.collection.CubeCollectionGetter;
import com.fr.bi.cube.engine.index.collection.CubeTreeMap;
import com.fr.bi.cube.engine.index.collection.StringReadGroupMap;
import com.fr.bi.cube.engine.index.loader.CubeIndexLoader;
import com.fr.bi.cube.engine.io.CubeUtils;
import com.fr.bi.data.BIConstant;
import com.fr.bi.report.data.group.StringGroup;
import com.fr.general.ComparatorUtils;

import java.util.Arrays;
import java.util.Comparator;
import java.util.HashSet;
import java.util.Iterator;
import java.util.Map;
import java.util.Set;

public class StringColumnKey extends BIFieldColumnKey {

	private static final long serialVersionUID = -1060799170869354224L;
	private String[] sortReg;
	private StringGroup group;
	
	public StringColumnKey(ColumnKey columnKey, int sort, String[] sortReg,StringGroup group) {
		super(columnKey, sort);
		setReg(sortReg);
		this.group = group;
	}
	
	public void setReg(String[] sortReg){
		this.sortReg = sortReg;
	}


	@Override
	public boolean isFilterByNoneValue(){
		return group == null || group.isNullGroup();
	}

	@Override
	public int hashCode() {
		final int prime = 31;
		int result = super.hashCode();
		result = prime * result + CubeUtils.hashCode(sortReg);
		result = prime * result + (group != null ? group.hashCode() : 0);
		return result;
	}

	@Override
	public boolean equals(Object obj) {
		if (this == obj) {
			return true;
		}
		if (!super.equals(obj)) {
			return false;
		}
		if (getClass() != obj.getClass()) {
			return false;
		}
		StringColumnKey other = (StringColumnKey) obj;
		if (!Arrays.equals(sortReg, other.sortReg)) {
			return false;
		}
		if(!ComparatorUtils.equals(group, other.group)){
			return false;
		}
		return true;
	}

	/**
	 * With an active group the grouped map is re-sorted into a CubeTreeMap: type 0 ascending, type
	 * 1 descending, type 2 by sortReg order, and any other type keeps the grouped map's own order.
	 * Without a group, type 1 uses previousEntrySet, type 2 copies into a sortReg tree, and other
	 * types return the loaded map as is.
	 */
	public Iterator createValueMapIterator(BITableKey tableKey,Object filter) {
		CubeCollectionGetter group = (CubeCollectionGetter) CubeIndexLoader.getInstance().getGroup(this);
		if(this.group != null && !this.group.isNullGroup()){
			CubeCollectionGetter result = this.group.createGroupedMap(group);
			CubeCollectionGetter treemap = result;
			if(getSortType() == 0){
				CubeTreeMap sorted = new CubeTreeMap(BIConstant.COMPARATOR.STRING.ASC_STRING_CC);
				Iterator it = result.entrySet().iterator();
				while(it.hasNext()){
					Map.Entry en = (Map.Entry) it.next();
					sorted.put(en.getKey(), en.getValue());
				}
				treemap = sorted;
					
			} else if(getSortType() == 1){
				CubeTreeMap sorted = new CubeTreeMap(BIConstant.COMPARATOR.STRING.DESC_STRING_CC);
				Iterator it = result.entrySet().iterator();
				while(it.hasNext()){
					Map.Entry en = (Map.Entry) it.next();
					sorted.put(en.getKey(), en.getValue());
				}
				treemap = sorted;
			} else if(getSortType() == 2) {
				CubeTreeMap sorted = new CubeTreeMap(new SortRegComparator());
				Iterator it = result.entrySet().iterator();
				while(it.hasNext()){
					Map.Entry en = (Map.Entry) it.next();
					sorted.put(en.getKey(), en.getValue());
				}
				treemap = sorted;
			}
			return treemap == null ? null : treemap.entrySet().iterator();
		} else {
			if(getSortType() == 1){
				StringReadGroupMap srgm = (StringReadGroupMap)group;
				return srgm == null ? null : srgm.previousEntrySet().iterator();
			} else if(getSortType() == 2){
				CubeTreeMap sortGroup = new CubeTreeMap(new SortRegComparator());
				Iterator it = group.entrySet().iterator();
				while(it.hasNext()){
					Map.Entry en = (Map.Entry) it.next();
					sortGroup.put(en.getKey(),en.getValue());
				}
				 group= sortGroup;
			} 
			return group == null ? null : group.entrySet().iterator();
		}
	}
	
	
	/**
	 * An active group may expand one value into several matching values; otherwise the set holds
	 * just the given value.
	 */
	public Set createFilterValueSet(String value){
		Set filterValues = null;
		if(group != null && !group.isNullGroup()){
			filterValues = group.createFilterValueSet(value,this);
		} else {
			filterValues = new HashSet();
			filterValues.add(value);
		}
		return filterValues;
	}

	/**
	 * Any sort type other than 0 or 1 gets the sortReg comparator, whereas createValueMapIterator
	 * treats only type 2 that way.
	 */
	public Comparator getComparator() {
		if(getSortType() == 0){
			return BIConstant.COMPARATOR.STRING.ASC_STRING_CC;
		} else if(getSortType() == 1) {
			return BIConstant.COMPARATOR.STRING.DESC_STRING_CC;
		} else {
			return new SortRegComparator();
		}
	}

	/**
	 * Orders values by their position in sortReg, places unlisted values at position len after all
	 * listed ones, and breaks ties with the ascending string comparator. With sortReg {"b","a"},
	 * "b" is 0, "a" is 1, and both "c" and "d" are 2, so c and d fall back to ascending order.
	 */
	private class SortRegComparator implements Comparator {		

		@Override
		public int compare(Object o1, Object o2) {
			// A null sortReg makes every comparison return -1 regardless of the arguments.
			if(sortReg == null){
				return -1;
			}
			int c = ComparatorUtils.compare(getIndex(o1), getIndex(o2));
			return c != 0 ? c : BIConstant.COMPARATOR.STRING.ASC_STRING_CC.compare(o1, o2);
		}
		
		protected int getIndex(Object value){
			final int len = sortReg.length;
			for(int i = 0; i < len; i++){
				if(ComparatorUtils.equals(value, sortReg[i])){
					return i;
				}
			}
			return len;
		}
	}

}
