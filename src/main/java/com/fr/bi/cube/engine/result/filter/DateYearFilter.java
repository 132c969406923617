/*
 * Keeps DateKey values for which notInYears is false against the set, and stamps group 1 on date
 * columns. getDateKeyFilterSet turns each integer in the set into a DateKey with field 0 set to
 * it.
 */
package com.fr.bi.cube.engine.result.filter;

import com.fr.bi.cube.engine.index.base.DateKey;

import java.util.HashSet;
import java.util.Iterator;
import java.util.Set;

public class DateYearFilter extends DateFilter {
	public static final int group = 1;

	@Override
	public boolean contains(Object num) {
		if (!(num instanceof DateKey)) {
			return false;
		}
		DateKey dk = (DateKey) num;
		// A null set lets every DateKey through.
		if ( set!=null && dk.notInYears(set)) {
			return false;
		}

		return true;
	}
	@Override
	protected int getGroup() {	
		return group;
	}

	@Override
	public Set getDateKeyFilterSet() {
		Set set=new HashSet();
		// Needs a non-null set, so parseJSON or setFilterSet must run first.
		Iterator iter=this.set.iterator();
		while(iter.hasNext()){
			DateKey key=new DateKey();
			key.set(0, (Integer)iter.next());
			set.add(key);
		}
		return set;
	}

}
