/*
 * Builds and caches row-index maps that group a date column's rows by year, season, month, full
 * date or weekday, starting from per-component indexes (years, seasons, months and two day maps)
 * taken from a DateReadMappedList. createMap seeds a sorted map with one all-rows entry and merges
 * it with one component map after another, ANDing indexes per combination in Caller tasks, then
 * caches the result per group key in groupMap. The two createTimeDeltraMap methods turn such
 * grouped maps into maps keyed by integer distance, either from a fixed date or between this
 * generator's groups and another generator's. createGroupValueIndex selects rows for a date range
 * or a set of keys by ORing and ANDing the component indexes, and createLinkedIndexMap derives a
 * generator whose indexes are mapped through a table connection.
 */
package com.fr.bi.cube.engine.index.collection;

import com.fr.base.FRContext;
import com.fr.bi.cube.engine.index.GroupValueIndex;
import com.fr.bi.cube.engine.index.LargeGroupValueIndex;
import com.fr.bi.cube.engine.index.base.DateKey;
import com.fr.bi.cube.engine.index.base.DirectTableConnection;
import com.fr.bi.cube.engine.io.CubeUtils;
import com.fr.bi.cube.engine.io.DateMappedList;
import com.fr.bi.cube.engine.io.read.DateReadMappedList;
import com.fr.bi.cube.engine.store.DateGetGroupKey;

import edu.emory.mathcs.backport.java.util.concurrent.Callable;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Comparator;
import java.util.Date;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.TreeMap;

/**
 * 主要处理按日期功能分组
 */
public class DateMapGenerator implements Serializable {
    private static final long serialVersionUID = -2624487765981837617L;
    /**
     * Row indexes per year, keyed by the year as an Integer; the year level of every grouping and
     * range query.
     */
    private TreeMap yearMap;
    /**
     * Row indexes per season keyed by Integer; merge walks seasons 1 to 4.
     */
    private TreeMap seasonMap;
    /**
     * Row indexes per month keyed by Integer; merge walks 0 to 11, the same numbering passed to
     * Calendar.MONTH.
     */
    private TreeMap monthMap;
    /**
     * dayMap[0] holds rows per day of month and is combined with a month and year index wherever
     * it is used; dayMap[1] is read for weekday grouping with keys 1 to 7 and by field 3 of a
     * DateKey.
     */
    private TreeMap[] dayMap;
    /**
     * Cache of built grouped maps keyed by the group key object; only the private createMap fills
     * it, so a repeated request with an equal key returns the same map instance without
     * recomputing.
     */
    private Map groupMap = new HashMap();
    /**
     * Bounds used whenever a caller leaves a limit null; maxDateKey is never earlier than the day
     * this generator was constructed.
     */
    private DateKey maxDateKey;
	private DateKey minDateKey;
    /**
     * Total row count, used to size the all-rows seed index and the all-empty fallback indexes.
     */
    private long rowLength;

    /**
     * Takes the component maps from the list by reference and derives the two bounds from its
     * recorded extreme times.
     */
    public DateMapGenerator(DateReadMappedList dateMappedList) {
        yearMap = dateMappedList.getYearMap();
        seasonMap = dateMappedList.getSeasonMap();
        monthMap = dateMappedList.getMonthMap();
        dayMap = dateMappedList.getDayMap();
        rowLength = dateMappedList.getRowCount();
        long dateL = dateMappedList.getMaxDatelong();
        // A recorded maximum later than now is kept; otherwise the upper bound becomes today, so
        // groupings and ranges reach the current day even when the data stops earlier.
        maxDateKey = dateL > new Date().getTime() ? CubeUtils.getDayKeyFormTimeInMillis(dateL) : CubeUtils.getTodayAccurateToDay();
        minDateKey = CubeUtils.getDayKeyFormTimeInMillis(dateMappedList.getMinDatelong());
    }
    
    private DateMapGenerator(){}

    /**
     * Fills a missing bound on the key with this generator's bound, then builds or fetches the
     * grouped map; the cache lookup uses the key object itself, not the filled-in bounds.
     */
    public CubeCollectionGetter createMap(DateGetGroupKey groupKey) {
        return createMap(groupKey, groupKey.getGroupDate(), groupKey.getSortType(),
                groupKey.getMinDateKey() == null ? minDateKey : groupKey.getMinDateKey(), groupKey.getMaxDateKey() == null ? maxDateKey : groupKey.getMaxDateKey());
    }

    /**
     * groupDate chooses the grouping: 0 full date (year, then month, then day of month), 1 year, 2
     * season, 3 month, 4 weekday; sortType 0 orders keys ascending and any other value descending.
     * Each merge replaces the map with one whose keys extend the previous keys by one more field.
     */
    private CubeCollectionGetter createMap(Object groupKey, int groupDate, int sortType, DateKey minDateKey, DateKey maxDateKey) {
        // Only the key object is looked up, so equality as defined by DateGetGroupKey decides
        // whether a built map is reused.
        if (groupMap.containsKey(groupKey)) {
            return (CubeCollectionGetter)groupMap.get(groupKey);
        }
        // The map starts with one empty key over all rows (put below); merge builds a fresh map
        // from it, so that seed survives only when groupDate matches no case.
        CubeTreeMap valueKey = new CubeTreeMap(sortType == 0 ? dateASCKeyComparator : dateDESCKeyComparator);
        // min and max gain fields as each merge runs, so the range check at every stage compares
        // keys using only the fields filled so far.
        DateKey min = new DateKey(), max = new DateKey();
        // DateKey field 0 is the year, 2 the month and 4 the day of month; the lenient Calendar
        // normalizes these fields, which matters for the day and weekday values read back below.
        Calendar cMin = Calendar.getInstance();
		cMin.set(Calendar.YEAR, minDateKey.get(0));
		cMin.set(Calendar.MONTH, minDateKey.get(2));
		cMin.set(Calendar.DAY_OF_MONTH, minDateKey.get(4));
		Calendar cMax = Calendar.getInstance();
		cMax.set(Calendar.YEAR, maxDateKey.get(0));
		cMax.set(Calendar.MONTH, maxDateKey.get(2));
		cMax.set(Calendar.DAY_OF_MONTH, maxDateKey.get(4));
        //全部索引排在第一个
        valueKey.put(new DateKey(), LargeGroupValueIndex.createAllShowIndex(rowLength));
		// Bounds for the year merge; case 2 reuses these variables for season numbers.
		int startYear = minDateKey.get(0), endYear = maxDateKey.get(0);
        
        switch (groupDate) {
            // Three merges give one entry per year, then per year and month, then per year, month
            // and day, each index the AND of the three component indexes; a row in year 6, month
            // 1, day 15 ends up under key (6, 1, 15).
            case 0:
            	min.set(0, startYear);
				max.set(0, endYear);
				valueKey = merge(valueKey, yearMap, 0, sortType, min, max, groupDate);
				
            	int startMonth = minDateKey.get(2), endMonth = maxDateKey.get(2);
            	min.set(2, startMonth);
				max.set(2, endMonth);
            	valueKey = merge(valueKey, monthMap, 2, sortType, min, max, groupDate);
            	
            	// Read back from the Calendar rather than field 4, so an out-of-range day is
            	// normalized first: day 31 of month 1 reads as day 3 of the next month, or day 2
            	// in a leap year.
            	int startDay = cMin.get(Calendar.DATE), endDay = cMax.get(Calendar.DATE);
            	min.set(4, startDay);
				max.set(4, endDay);
            	valueKey = merge(valueKey, dayMap[0], 4, sortType, min, max, groupDate);
                break;
            case 1:
            	min.set(0, startYear);
				max.set(0, endYear);
            	valueKey = merge(valueKey, yearMap, 0, sortType, min, max, groupDate);
                break;
            case 2:
            	startMonth = minDateKey.get(2);
            	endMonth = maxDateKey.get(2);
				// startYear and endYear now hold the season numbers of the start and end months.
				startYear = DateReadMappedList.getSeason(startMonth);
				endYear = DateReadMappedList.getSeason(endMonth);
				min.set(1, startYear);
				max.set(1, endYear);
            	valueKey = merge(valueKey, seasonMap, 1, sortType, min, max, groupDate);
            	break;
            case 3:
            	startMonth = minDateKey.get(2);
            	endMonth = maxDateKey.get(2);
            	min.set(2, startMonth);
				max.set(2, endMonth);
                valueKey = merge(valueKey, monthMap, 2, sortType, min, max, groupDate);
            	break;
            case 4:
            	// Calendar.DAY_OF_WEEK gives 1 to 7; the values go into field 4 of the bounds
            	// while merge walks field 3 over dayMap[1].
            	startMonth = cMin.get(Calendar.DAY_OF_WEEK);
            	endMonth = cMax.get(Calendar.DAY_OF_WEEK);
            	min.set(4, startMonth);
				max.set(4, endMonth);
                valueKey = merge(valueKey, dayMap[1], 3, sortType, min, max, groupDate);
                break;
            default:
                break;

        }
        // Stored before returning, so later calls with an equal key share this instance.
        groupMap.put(groupKey, valueKey);
        return valueKey;
    }

	/**
	 * Builds a new map whose keys are each key of treeMap extended in field type by every value i
	 * of that field's range, and whose values are the old index ANDed with mergeMap's index for i.
	 * Ranges are fixed for month (0 to 11), season (1 to 4) and weekday (1 to 7); years start at
	 * mergeMap's first key. A combination missing an index on either side gets a null value so the
	 * group still appears; the rest are computed by Caller tasks.
	 */
	private CubeTreeMap merge(CubeTreeMap treeMap, TreeMap mergeMap, int type, int sortType, DateKey minKey, DateKey maxKey, int groupDate) {
		CubeTreeMap valueKey = new CubeTreeMap(sortType == 0 ? dateASCKeyComparator : dateDESCKeyComparator);
		List<Caller> callers = new ArrayList<Caller>();
		// Iteration follows treeMap's order, but the result is ordered by valueKey's own
		// comparator, so the order in which tasks finish does not affect the result's order.
		for (Map.Entry entry : (Set<Map.Entry>) treeMap.entrySet()) {
			DateKey key = (DateKey) entry.getKey();
			GroupValueIndex v = (GroupValueIndex) entry.getValue();
			Integer start, end = 0;
			if(type == 2){
				start = new Integer(0);
				end = new Integer(11);
			} else if(type == 1){
            	start = new Integer(1);
            	end = new Integer(4);
            } else if(type == 3){
            	start = new Integer(1);
            	end = new Integer(7);
            } else {
            	// Years come from mergeMap's keys; firstKey and lastKey throw
            	// NoSuchElementException when that map is empty.
            	start = (Integer) mergeMap.firstKey();
            	end = (Integer) mergeMap.lastKey();
            }
			// The upper end stretches to the bound's field so groups up to the bound exist even
			// without rows: year keys 5 to 7 with a max year of 9 give i = 5..9, and years 8 and
			// 9, lacking an index, map to null if they pass check.
			int extend = Math.max(end, maxKey.get(type)) + 1;
			
			for (int i = start; i < extend; i++) {
				GroupValueIndex newRowIndex = (GroupValueIndex) mergeMap.get(new Integer(i));
				DateKey tk = key.add(i, type);
				if(check(tk, minKey, maxKey, groupDate)){
					// Null placeholders are put on the calling thread before any Caller runs, so
					// they are written without the lock.
					if (v == null || newRowIndex == null) {
						valueKey.put(tk, null);
						continue;
					}
					callers.add(new Caller(v, newRowIndex, tk, valueKey));
				}
			}
		}
		// The tasks run only here, after every key has been collected; if the wait is interrupted
		// the error is logged and the map is returned as it stands.
		try {
			CubeUtils.calculateThreads(callers);
		} catch (InterruptedException e) {
			FRContext.getLogger().error(e.getMessage(), e);
		}
		return valueKey;
	}
	
	/**
	 * One AND of an earlier-stage index with a component index, written into the shared result map
	 * under the extended key.
	 */
	private class Caller implements Callable{
		private GroupValueIndex value;
		private GroupValueIndex index;
		private Object key;
		private volatile Map map;
		
		private Caller(GroupValueIndex value, GroupValueIndex index,Object key, Map valueKey){
			this.value = value;
			this.index = index;
			this.key = key;
			this.map = valueKey;
		}

		public Object call() throws Exception {
			// Locking the shared map serializes puts from concurrent tasks; the AND is evaluated
			// inside the lock too, so the tasks' AND work does not overlap either. The previous
			// value for the key is returned.
			synchronized (this.map) {
				Object object = map.put(key, value.AND(index));
				return object;
			}
		}
	}

	/**
	 * Only year and full-date groupings are filtered by the bounds; season, month and weekday keys
	 * are kept regardless of the range.
	 */
	private boolean check(DateKey dk, DateKey minKey, DateKey maxKey, int groupDate) {
		if(isYear(groupDate)){
			return dk.smallThan(maxKey) && dk.largeThan(minKey);
		}
		return true;
	}

	private boolean isYear(int groupDate) {
		if(groupDate == 1 || groupDate == 0){
			return true;
		}
		return false;
	}

    /**
     * Maps each group of one grouping of this generator to its integer distance from dateKey and
     * ORs the indexes of groups at the same distance; null indexes are skipped. tRKey picks the
     * unit: 0 years, 1 seasons, 2 months, 3 weeks, 4 days. The distance is dateKey minus the
     * group, so earlier groups get positive keys; reverse flips the sign.
     */
    public CubeCollectionGetter createTimeDeltraMap(DateKey dateKey, int tRKey, int sortType, boolean reverse) {
    	CubeTreeMap valueKey = new CubeTreeMap(sortType == 0 ? timeDeltraASCKeyComparator : timeDeltraDESCKeyComparator);
        Iterator iter;
        switch (tRKey) {
            case 0:
				// Uses the full-date grouping, so many keys share a year and their indexes land in
				// one bucket; reference year 8 against key year 5 gives 3.
				iter = createMap(new DateGetGroupKey(minDateKey, maxDateKey, 0, sortType)).entrySet().iterator();
            	int startYear = dateKey.get(0);
                while (iter.hasNext()) {
                    Map.Entry entry = (Map.Entry) iter.next();
                    int delta = (startYear - ((DateKey)entry.getKey()).get(0));
                    if (reverse) {
                        delta = 0 - delta;
                    }
					Integer detalKey = new Integer(delta);
					GroupValueIndex value = (GroupValueIndex)entry.getValue();
					if(value != null){
						// Distinct groups at the same distance share a bucket, so the new index is
						// ORed with the one already there.
						if(valueKey.containsKey(detalKey)){
							value = value.OR((GroupValueIndex)valueKey.get(detalKey));
						}
						valueKey.put(detalKey, value);
					}
                }
                break;
            case 1:
				iter = createMap(new DateGetGroupKey(minDateKey, maxDateKey, 1, sortType)).entrySet().iterator();
                // Uses the year grouping and reads field 1 of its keys; the reference season is
                // month / 3 + 1, so months 0 to 2 give season 1. Reference year 8, month 7 (season
                // 3) against key year 7, field 1 = 1 gives 4 + 3 - 1 = 6, the shift by 2 being a
                // multiply by 4.
                int season = dateKey.get(2) / 3 + 1;
                int sY = dateKey.get(0);
                while (iter.hasNext()) {
                    Map.Entry entry = (Map.Entry) iter.next();
                    DateKey dk = (DateKey)entry.getKey();
                    int delta = ((sY - dk.get(0)) << 2) + season - dk.get(1);
                    if (reverse) {
                        delta = 0 - delta;
                    }
					Integer detalKey = new Integer(delta);
					GroupValueIndex value = (GroupValueIndex)entry.getValue();
					if(value != null){
						if(valueKey.containsKey(detalKey)){
							value = value.OR((GroupValueIndex)valueKey.get(detalKey));
						}
						valueKey.put(detalKey, value);
					}
                }
                break;
            case 2:
				// Uses the season grouping; distance counts the year difference times 12 plus the
				// month difference, so reference (8, month 1) against key (7, month 10) gives 12 +
				// 1 - 10 = 3.
				iter = createMap(new DateGetGroupKey(minDateKey, maxDateKey, 2, sortType)).entrySet().iterator();
            	int sMY = dateKey.get(0);
                int month = dateKey.get(2);
                while (iter.hasNext()) {
                    Map.Entry entry = (Map.Entry) iter.next();
                    DateKey dk = (DateKey)entry.getKey();
                    int delta = (sMY - dk.get(0)) * 12 + month - dk.get(2);
                    if (reverse) {
                        delta = 0 - delta;
                    }
					Integer detalKey = new Integer(delta);
					GroupValueIndex value = (GroupValueIndex)entry.getValue();
					if(value != null){
						if(valueKey.containsKey(detalKey)){
							value = value.OR((GroupValueIndex)valueKey.get(detalKey));
						}
						valueKey.put(detalKey, value);
					}
                }
                break;
            case 3:
				// Uses the month grouping and turns each key into a Calendar time so the distance
				// can be measured in weeks.
				iter = createMap(new DateGetGroupKey(minDateKey, maxDateKey, 3, sortType)).entrySet().iterator();
                // The reference and each key come from getInstance and keep the current time of
                // day, so their millisecond difference is close to whole days; rounding absorbs
                // that small gap and a daylight-saving hour.
                Calendar cal = Calendar.getInstance();
                cal.set(Calendar.YEAR, dateKey.get(0));
                cal.set(Calendar.MONTH, dateKey.get(2));
				cal.set(Calendar.DAY_OF_MONTH, dateKey.get(4));
                long other = cal.getTimeInMillis();
                while (iter.hasNext()) {
                    Map.Entry entry = (Map.Entry) iter.next();
                    DateKey key = (DateKey)entry.getKey();
                    Calendar c = Calendar.getInstance();
                    c.set(Calendar.YEAR, key.get(0));
                    c.set(Calendar.MONTH, key.get(2));
                    c.set(Calendar.DAY_OF_MONTH, key.get(4));
                    long timeInMillis = c.getTimeInMillis();
                    // The distance is first rounded to whole days. The division by 7 truncates
                    // toward zero, so 13 days give 1 and -13 days give -1.
                    int delta = (int)(Math.round((other - timeInMillis) / (3600 * 1000d * 24d)) / 7);
					if(reverse){
						delta = 0 - delta;
                    }
					Integer detalKey = new Integer(delta);
					GroupValueIndex value = (GroupValueIndex)entry.getValue();
					if(value != null){
						if(valueKey.containsKey(detalKey)){
							value = value.OR((GroupValueIndex)valueKey.get(detalKey));
						}
						valueKey.put(detalKey, value);
					}
                }
                break;
            case 4:
				// Uses the weekday grouping and measures the distance from the reference in days.
				iter = createMap(new DateGetGroupKey(minDateKey, maxDateKey, 4, sortType)).entrySet().iterator();
                cal = Calendar.getInstance();
                cal.set(Calendar.YEAR, dateKey.get(0));
                cal.set(Calendar.MONTH, dateKey.get(2));
				cal.set(Calendar.DAY_OF_MONTH, dateKey.get(4));
                other = cal.getTimeInMillis();
                while (iter.hasNext()) {
                    Map.Entry entry = (Map.Entry) iter.next();
                    DateKey key = (DateKey)entry.getKey();
                    Calendar c = Calendar.getInstance();
                    c.set(Calendar.YEAR, key.get(0));
                    c.set(Calendar.MONTH, key.get(2));
                    c.set(Calendar.DAY_OF_MONTH, key.get(4));
                    long timeInMillis = c.getTimeInMillis();
                    // 86,400,000 ms is one day, rounded to the nearest whole day.
                    int delta = (int)Math.round((other - timeInMillis) / (3600 * 1000d * 24d));
                    if (reverse) {
                        delta = 0 - delta;
                    }
					Integer detalKey = new Integer(delta);
					GroupValueIndex value = (GroupValueIndex)entry.getValue();
					if(value != null){
						if(valueKey.containsKey(detalKey)){
							value = value.OR((GroupValueIndex)valueKey.get(detalKey));
						}
						valueKey.put(detalKey, value);
					}
                }
                break;
            default:
                break;
        }
        return valueKey;
    }

    /**
     * Compares this generator's groups with those of dMap: for every pair of non-null indexes it
     * ANDs them, skips empty intersections, and ORs the rows into the bucket keyed by dMap's group
     * minus this group. tRKey picks the unit as in the other overload. Each pair costs one AND, so
     * the work grows with the product of the two group counts.
     */
    public CubeCollectionGetter createTimeDeltraMap(DateMapGenerator dMap, int tRKey, int sortType){
        Iterator otherIter;
        Iterator thisIter;
        CubeCollectionGetter thisGetter;
    	CubeTreeMap valueKey = new CubeTreeMap(sortType == 0 ? timeDeltraASCKeyComparator : timeDeltraDESCKeyComparator);
        switch (tRKey) {
            case 0:
				thisGetter = createMap(new DateGetGroupKey(minDateKey, maxDateKey, 0, sortType));
				// dMap is grouped with this generator's min and max bounds rather than its own.
				otherIter = dMap.createMap(new DateGetGroupKey(minDateKey, maxDateKey, 0, sortType)).entrySet().iterator();
                while (otherIter.hasNext()) {
                    Map.Entry otherEntry = (Map.Entry) otherIter.next();
                    int otherY = (((DateKey)otherEntry.getKey()).get(0));
                    GroupValueIndex otherGVI = (GroupValueIndex) otherEntry.getValue();
                    if(otherGVI == null){
                    	continue;
                    }
                    // A fresh iterator over this generator's map for each of dMap's entries,
                    // because an iterator is used up by one pass of the inner loop.
                    thisIter = thisGetter.entrySet().iterator();
                    while (thisIter.hasNext()) {
                        Map.Entry thisEntry = (Map.Entry) thisIter.next();
                        DateKey dk = (DateKey)thisEntry.getKey();
                        GroupValueIndex thisGVI = (GroupValueIndex) thisEntry.getValue();
                        if (thisGVI == null) {
                            continue;
                        }
                        // aim holds the rows that belong to both groups; only a non-empty
                        // intersection adds to a bucket.
                        GroupValueIndex aim = null;
						aim = otherGVI.AND(thisGVI);
                        if (aim.isAllEmpty()) {
                            continue;
                        }
                        // dMap year 7 against this year 5 gives bucket 2.
                        int delta = otherY - dk.get(0);
						Integer detalKey = new Integer(delta);
						if (valueKey.containsKey(detalKey)) {
							aim = aim.OR(((GroupValueIndex)valueKey.get(detalKey)));
                        }
						valueKey.put(detalKey, aim);

                    }
                }
                break;
            case 1:
				thisGetter = createMap(new DateGetGroupKey(minDateKey, maxDateKey, 1, sortType));
				otherIter = dMap.createMap(new DateGetGroupKey(minDateKey, maxDateKey, 1, sortType)).entrySet().iterator();
                while (otherIter.hasNext()) {
                    Map.Entry otherEntry = (Map.Entry) otherIter.next();
                    DateKey otherKey = (DateKey)otherEntry.getKey();
                    int otherY = otherKey.get(0);
                    int otherSeason = otherKey.get(1);
                    GroupValueIndex otherGVI = (GroupValueIndex) otherEntry.getValue();
                    if(otherGVI == null){
                    	continue;
                    }
                    thisIter = thisGetter.entrySet().iterator();
                    while (thisIter.hasNext()) {
                        Map.Entry thisEntry = (Map.Entry) thisIter.next();
                        DateKey dk = (DateKey)thisEntry.getKey();
                        GroupValueIndex thisGVI = (GroupValueIndex) thisEntry.getValue();
                        if (thisGVI == null) {
                            continue;
                        }
                        GroupValueIndex aim = null;
						aim = otherGVI.AND(thisGVI);
                        if (aim.isAllEmpty()) {
                            continue;
                        }
                        // Year difference times 4 (the shift) plus the season difference: (7,
                        // season 1) against (6, season 3) gives 4 + 1 - 3 = 2.
                        int delta = ((otherY - dk.get(0)) << 2) + otherSeason - dk.get(1);
						Integer detalKey = new Integer(delta);
						if (valueKey.containsKey(detalKey)) {
							aim = aim.OR((GroupValueIndex)valueKey.get(detalKey));
                        }
						valueKey.put(detalKey, aim);
                    }
                }
                break;
            case 2:
				thisGetter = createMap(new DateGetGroupKey(minDateKey, maxDateKey, 2, sortType));
				otherIter = dMap.createMap(new DateGetGroupKey(minDateKey, maxDateKey, 2, sortType)).entrySet().iterator();
                while (otherIter.hasNext()) {
                    Map.Entry otherEntry = (Map.Entry) otherIter.next();
                    DateKey otherKey = (DateKey)otherEntry.getKey();
                    // Months counted as year times 12 plus month, so year 3 month 1 is 37, and
                    // against year 2 month 10 (34) the bucket is 3.
                    int otherT = otherKey.get(0) * 12 + otherKey.get(2);
                    GroupValueIndex otherGVI = (GroupValueIndex) otherEntry.getValue();
                    if(otherGVI == null){
                    	continue;
                    }
                    thisIter = thisGetter.entrySet().iterator();
                    while (thisIter.hasNext()) {
                        Map.Entry thisEntry = (Map.Entry) thisIter.next();
                        DateKey dk = (DateKey)thisEntry.getKey();
                        GroupValueIndex thisGVI = (GroupValueIndex) thisEntry.getValue();
                        if (thisGVI == null) {
                            continue;
                        }
                        GroupValueIndex aim = null;
						aim = otherGVI.AND(thisGVI);
                        if (aim.isAllEmpty()) {
                            continue;
                        }
                        int thisT = dk.get(0) * 12 + dk.get(2);
                        int delta = otherT - thisT;
						Integer detalKey = new Integer(delta);
						if (valueKey.containsKey(detalKey)) {
							aim = aim.OR((GroupValueIndex)valueKey.get(detalKey));
                        }
						valueKey.put(detalKey, aim);
                    }
                }
                break;
            case 3:
				thisGetter = createMap(new DateGetGroupKey(minDateKey, maxDateKey, 3, sortType));
				otherIter = dMap.createMap(new DateGetGroupKey(minDateKey, maxDateKey, 3, sortType)).entrySet().iterator();
                while (otherIter.hasNext()) {
                    Map.Entry otherEntry = (Map.Entry) otherIter.next();
                    DateKey otherKey = (DateKey)otherEntry.getKey();
                    Calendar mCal = Calendar.getInstance();
                    mCal.set(Calendar.YEAR, otherKey.get(0));
                    mCal.set(Calendar.MONTH, otherKey.get(2));
					mCal.set(Calendar.DAY_OF_MONTH, otherKey.get(4));
                    long otherT = mCal.getTimeInMillis();
                    GroupValueIndex otherGVI = (GroupValueIndex) otherEntry.getValue();
                    if(otherGVI == null){
                    	continue;
                    }
                    thisIter = thisGetter.entrySet().iterator();
                    while (thisIter.hasNext()) {
                        Map.Entry thisEntry = (Map.Entry) thisIter.next();
                        DateKey dk = (DateKey)thisEntry.getKey();
                        GroupValueIndex thisGVI = (GroupValueIndex) thisEntry.getValue();
                        if (thisGVI == null) {
                            continue;
                        }
                        GroupValueIndex aim = null;
						aim = otherGVI.AND(thisGVI);
                        if (aim.isAllEmpty()) {
                            continue;
                        }
                        Calendar tCal = Calendar.getInstance();
                        tCal.set(Calendar.YEAR, dk.get(0));
                        tCal.set(Calendar.MONTH, dk.get(2));
						tCal.set(Calendar.DAY_OF_MONTH, dk.get(4));
                        long thisT = tCal.getTimeInMillis();

                        // Same whole-day rounding and truncating division by 7 as in the
                        // single-date overload.
                        int delta = (int)(Math.round((otherT - thisT) / (3600 * 1000d * 24d)) / 7);
						Integer detalKey = new Integer(delta);
						if (valueKey.containsKey(detalKey)) {
							aim = aim.OR((GroupValueIndex)valueKey.get(detalKey));
                        }
						valueKey.put(detalKey, aim);
                    }
                }
                break;
            case 4:
				thisGetter = createMap(new DateGetGroupKey(minDateKey, maxDateKey, 4, sortType));
				otherIter = dMap.createMap(new DateGetGroupKey(minDateKey, maxDateKey, 4, sortType)).entrySet().iterator();
                while (otherIter.hasNext()) {
                    Map.Entry otherEntry = (Map.Entry) otherIter.next();
                    DateKey otherKey = (DateKey)otherEntry.getKey();
                    Calendar oCal = Calendar.getInstance();
                    oCal.set(Calendar.YEAR, otherKey.get(0));
                    oCal.set(Calendar.MONTH, otherKey.get(2));
						oCal.set(Calendar.DAY_OF_MONTH, otherKey.get(4));
                    long otherT = oCal.getTimeInMillis();
                    GroupValueIndex otherGVI = (GroupValueIndex) otherEntry.getValue();
                    if(otherGVI == null){
                    	continue;
                    }
                    thisIter = thisGetter.entrySet().iterator();
                    while (thisIter.hasNext()) {
                        Map.Entry thisEntry = (Map.Entry) thisIter.next();
                        DateKey dk = (DateKey)thisEntry.getKey();
                        GroupValueIndex thisGVI = (GroupValueIndex) thisEntry.getValue();
                        if (thisGVI == null) {
                            continue;
                        }
                        GroupValueIndex aim = null;
						aim = otherGVI.AND(thisGVI);
                        if (aim.isAllEmpty()) {
                            continue;
                        }
                        Calendar tinCal = Calendar.getInstance();
                        tinCal.set(Calendar.YEAR, dk.get(0));
                        tinCal.set(Calendar.MONTH, dk.get(2));
						tinCal.set(Calendar.DAY_OF_MONTH, dk.get(4));
                        long thisT = tinCal.getTimeInMillis();
                        // Rounded day distance; each Calendar keeps the time of day at which it
                        // was created, which the rounding absorbs.
                        int delta = (int)Math.round((otherT - thisT) / (3600 * 1000d * 24d));
						Integer detalKey = new Integer(delta);
						if (valueKey.containsKey(detalKey)) {
							aim = aim.OR((GroupValueIndex)valueKey.get(detalKey));
                        }
						valueKey.put(detalKey, aim);
                    }
                }
                break;
            default:
                break;
        }
        return valueKey;
    }
    
    /**
     * Derives a generator with the same bounds and row count whose every component index is mapped
     * through the table connection; the new instance starts with an empty groupMap because the
     * field initializer also runs for the private constructor.
     */
    public DateMapGenerator createLinkedIndexMap (DirectTableConnection dtc) {
        DateMapGenerator newDMap = new DateMapGenerator();
        newDMap.rowLength = rowLength;
        newDMap.maxDateKey = maxDateKey;
        newDMap.minDateKey = minDateKey;
        newDMap.yearMap = createNewMap(yearMap, dtc);
        newDMap.seasonMap = createNewMap(seasonMap, dtc);
        newDMap.monthMap = createNewMap(monthMap, dtc);
        // dayMap itself must be non-null here; each of its maps is converted, and a null map stays
        // null through createNewMap.
        newDMap.dayMap = new TreeMap[dayMap.length];
        for (int i = 0, len = dayMap.length; i < len; i++) {
            newDMap.dayMap[i] = createNewMap(dayMap[i], dtc);
        }
        return newDMap;
    }
    
    /**
     * Copies keys into a map ordered by DateMappedList.cc and replaces a missing connection index
     * with an all-empty index of this generator's row count, so those keys select no rows instead
     * of yielding null.
     */
    private TreeMap createNewMap (Map map, DirectTableConnection dtc) {
        if (map == null) {
            return null;
        }
        TreeMap newMap = new TreeMap(DateMappedList.cc);
        for (Object o : map.entrySet()) {
            Map.Entry entry = (Map.Entry) o;
            GroupValueIndex newRowIndex = CubeUtils.getConnectionIndex((GroupValueIndex) entry.getValue(), dtc);
            if (newRowIndex == null) {
                newRowIndex = LargeGroupValueIndex.createAllEmptyIndex(rowLength);
            }
            newMap.put(entry.getKey(), newRowIndex);
        }
        return newMap;
    }

	/**
	 * Selects rows whose date lies between startKey and endKey, both days included, by ORing
	 * pieces: whole years strictly between, months after the start month and before the end month
	 * within their years, and day ranges in the start and end months. Each day piece is ANDed with
	 * its month and year indexes because dayMap[0] is keyed by day of month across all months and
	 * years. A null bound falls back to this generator's bound.
	 */
	public GroupValueIndex createGroupValueIndex(DateKey startKey, DateKey endKey){
		GroupValueIndex result = null, mergeIndex = null;
		if(startKey == null){
			startKey = minDateKey;
		}
		if(endKey == null){
			endKey = maxDateKey;
		}
		// Reached only when this generator's own bound is null as well.
		if(startKey == null || endKey == null){
			return null;
		}
		// Whole years strictly inside the range: start year 5 and end year 8 give 6 and 7.
		for (int i = startKey.get(0) + 1; i < endKey.get(0); i++) {
			mergeIndex = (GroupValueIndex)yearMap.get(new Integer(i));
			if (result == null) {
				result = mergeIndex;
			} else {
				result = result.OR(mergeIndex);
			}
        }
		// The range spans more than one year: the start year adds its later months and days, the
		// end year its earlier months and days.
		if(startKey.get(0) != endKey.get(0)){
			GroupValueIndex gvi1 = (GroupValueIndex) yearMap.get(new Integer(startKey.get(0)));
			if(gvi1 != null){
				mergeIndex = null;
				// Months after the start month up to 11, limited to the start year by the AND
				// below.
				for (int i = startKey.get(2) + 1; i < 12; i++) {
					GroupValueIndex mIndex = (GroupValueIndex)monthMap.get(new Integer(i));
					if (mergeIndex == null) {
						mergeIndex = mIndex;
					} else {
						mergeIndex = mergeIndex.OR(mIndex);
					}
                }
				if(mergeIndex != null){
					mergeIndex = mergeIndex.AND(gvi1);
					if (result == null) {
						result = mergeIndex;
					} else {
						result = result.OR(mergeIndex);
					}
				}
			}
			TreeMap mDayMap = dayMap[0];
			// Days from the start day through the highest day key; ANDing with the start month and
			// year afterwards keeps only rows of that month. lastKey throws if dayMap[0] is empty.
			int lastDay = (Integer)mDayMap.lastKey() + 1;
			GroupValueIndex startMonthIndex = (GroupValueIndex)monthMap.get(new Integer(startKey.get(2)));
			mergeIndex = null;
			if(startMonthIndex != null){
				startMonthIndex = startMonthIndex.AND(gvi1);
				for (int i = startKey.get(4); i < lastDay; i++) {
					GroupValueIndex dIndex = (GroupValueIndex)mDayMap.get(new Integer(i));
					if (mergeIndex == null) {
						mergeIndex = dIndex;
					} else {
						mergeIndex = mergeIndex.OR(dIndex);
					}
				}
				if(mergeIndex != null){
					mergeIndex = mergeIndex.AND(startMonthIndex);
					if (result == null) {
						result = mergeIndex;
					} else {
						result = result.OR(mergeIndex);
					}
				}
			}
			
			gvi1 = (GroupValueIndex) yearMap.get(new Integer(endKey.get(0)));
			if(gvi1 != null){
				mergeIndex = null;
				// Months 0 up to but not including the end month, limited to the end year by the
				// AND below.
				for (int i = 0; i < endKey.get(2); i++) {
					GroupValueIndex mIndex = (GroupValueIndex)monthMap.get(new Integer(i));
					if (mergeIndex == null) {
						mergeIndex = mIndex;
					} else {
						mergeIndex = mergeIndex.OR(mIndex);
					}
                }
				if(mergeIndex != null){
					mergeIndex = mergeIndex.AND(gvi1);
					if (result == null) {
						result = mergeIndex;
					} else {
						result = result.OR(mergeIndex);
					}
				}
				GroupValueIndex lastMonthIndex = (GroupValueIndex)monthMap.get(new Integer(endKey.get(2)));
				if(lastMonthIndex != null){
					lastMonthIndex = lastMonthIndex.AND(gvi1);
					mergeIndex = null;
					// Days from the lowest day key through the end day, both included.
					int i = (Integer)dayMap[0].firstKey();
					int ED = endKey.get(4) + 1;
					for (; i < ED; i++) {
						GroupValueIndex dIndex = (GroupValueIndex)dayMap[0].get(new Integer(i));
						if (mergeIndex == null) {
							mergeIndex = dIndex;
						} else {
							mergeIndex = mergeIndex.OR(dIndex);
						}
					}
					if(mergeIndex != null){
						mergeIndex = mergeIndex.AND(lastMonthIndex);
						if (result == null) {
							result = mergeIndex;
						} else {
							result = result.OR(mergeIndex);
						}
					}
				}
			}
		} else {
			// Both bounds fall in one year; if that year has no index, result is still null here,
			// so null is returned rather than the all-empty index.
			GroupValueIndex yearIndex = (GroupValueIndex) yearMap.get(new Integer(startKey.get(0)));
			if(yearIndex == null){
				return result;
			}
			// Start month 2 day 10 and end month 5 day 3 in one year give months 3 and 4 whole,
			// month 2 from day 10 on, and month 5 up to day 3.
			if(startKey.get(2) != endKey.get(2)){
				int i = startKey.get(2) + 1;
				int ED = endKey.get(2);
				for (; i < ED; i++) {
					GroupValueIndex mIndex = (GroupValueIndex)monthMap.get(new Integer(i));
					if (mergeIndex == null) {
						mergeIndex = mIndex;
					} else {
						mergeIndex = mergeIndex.OR(mIndex);
					}
                }
				if(mergeIndex != null){
					mergeIndex = mergeIndex.AND(yearIndex);
					if (result == null) {
						result = mergeIndex;
					} else {
						result = result.OR(mergeIndex);
					}
				}
				TreeMap mDayMap = dayMap[0];
				int lastDay = (Integer)mDayMap.lastKey() + 1;
				GroupValueIndex startMonthIndex = (GroupValueIndex)monthMap.get(new Integer(startKey.get(2)));
				startMonthIndex = startMonthIndex == null ? null : startMonthIndex.AND(yearIndex);
				mergeIndex = null;
				// The null check sits in the loop condition, so a missing start month skips the
				// whole day range.
				for (i = startKey.get(4); startMonthIndex != null && i < lastDay; i++) {
					GroupValueIndex dIndex = (GroupValueIndex)mDayMap.get(new Integer(i));
					if (mergeIndex == null) {
						mergeIndex = dIndex;
					} else {
						mergeIndex = mergeIndex.OR(dIndex);
					}
				}
				if(mergeIndex != null){
					mergeIndex = mergeIndex.AND(startMonthIndex);
					if (result == null) {
						result = mergeIndex;
					} else {
						result = result.OR(mergeIndex);
					}
				}
				
				GroupValueIndex lastMonthIndex = (GroupValueIndex)monthMap.get(new Integer(endKey.get(2)));
				if(lastMonthIndex != null){
					lastMonthIndex = lastMonthIndex.AND(yearIndex);
					i = (Integer)dayMap[0].firstKey();
					mergeIndex = null;
					ED = endKey.get(4) + 1;
					for (; i < ED; i++) {
						GroupValueIndex dIndex = (GroupValueIndex)dayMap[0].get(new Integer(i));
						if (mergeIndex == null) {
							mergeIndex = dIndex;
						} else {
							mergeIndex = mergeIndex.OR(dIndex);
						}
					}
					if(mergeIndex != null){
						mergeIndex = mergeIndex.AND(lastMonthIndex);
						if (result == null) {
							result = mergeIndex;
						} else {
							result = result.OR(mergeIndex);
						}
					}
				}
			} else {
				// Same month: days from the start day through the end day, ANDed with that month
				// and year; a start day after the end day selects nothing here.
				TreeMap mDayMap = dayMap[0];
				GroupValueIndex monthIndex = (GroupValueIndex)monthMap.get(new Integer(startKey.get(2)));
				if(monthIndex != null){
					monthIndex = monthIndex.AND(yearIndex);
					mergeIndex = null;
					int ED = endKey.get(4) + 1;
					for (int i = startKey.get(4); i < ED; i++) {
						GroupValueIndex dIndex = (GroupValueIndex)mDayMap.get(new Integer(i));
						if (mergeIndex == null) {
							mergeIndex = dIndex;
						} else {
							mergeIndex = mergeIndex.OR(dIndex);
						}
					}
					if(mergeIndex != null){
						mergeIndex = mergeIndex.AND(monthIndex);
						if (result == null) {
							result = mergeIndex;
						} else {
							result = result.OR(mergeIndex);
						}
					}
				}
			}
		}
		
		// Nothing matched: an all-empty index of rowLength rows is returned instead of null.
		if(result == null){
			return LargeGroupValueIndex.createAllEmptyIndex(rowLength);
		}
		return result;
	}

	/**
	 * Carries this generator's bounds, the same bounds the time-distance methods pass to
	 * createMap.
	 */
	public DateGetGroupKey createDateGetGroupKey(int groupType, int sortType) {
		return new DateGetGroupKey(minDateKey, maxDateKey, groupType, sortType);
	}

	/**
	 * ORs the indexes selected for each DateKey the iterator yields; an empty iterator returns
	 * null.
	 */
	public GroupValueIndex createGroupValueIndex(int groupDate, Iterator iter) {
		GroupValueIndex result = null;
		while(iter.hasNext()){
			DateKey dateKey = (DateKey)iter.next();
			GroupValueIndex other = createGroupValueIndex(groupDate, dateKey);
			if(result == null){
				result = other;
			} else {
				result = result.OR(other);
			}
		}
		return result;
	}
	
	/**
	 * groupDate 0 ANDs the year, month and day-of-month indexes; 1 to 4 return the single year,
	 * season, month or weekday index looked up by key field 0, 1, 2 or 3; any other value returns
	 * null.
	 */
	private GroupValueIndex createGroupValueIndex(int groupDate, DateKey dateKey){
		switch (groupDate) {
	        case 0:
	        	GroupValueIndex yearIndex = (GroupValueIndex) yearMap.get(new Integer(dateKey.get(0)));
	        	GroupValueIndex monthIndex = (GroupValueIndex) monthMap.get(new Integer(dateKey.get(2)));
	        	GroupValueIndex result;
	        	// A missing year falls back to the month index alone, and a missing day index
	        	// leaves the result unchanged.
	        	if(yearIndex == null){
	        		result = monthIndex;
	        	} else {
	        		result = yearIndex.AND(monthIndex);
	        	}
	        	GroupValueIndex dayIndex = (GroupValueIndex)dayMap[0].get(new Integer(dateKey.get(4)));
	        	if(result == null){
	        		result = dayIndex;
	        	} else if(dayIndex != null){
	        		result = result.AND(dayIndex);
	        	}
	            return result;
	        case 1:
	        	return (GroupValueIndex)yearMap.get(new Integer(dateKey.get(0)));
	        case 2:
	        	return (GroupValueIndex)seasonMap.get(new Integer(dateKey.get(1)));
	        case 3:
	        	return (GroupValueIndex)monthMap.get(new Integer(dateKey.get(2)));
	        case 4:
	        	return (GroupValueIndex)dayMap[1].get(new Integer(dateKey.get(3)));
	        default:
	            break;

	    }
	    return null;
	}

    /**
     * Orders DateKeys by their compareTo; any pair that is not two DateKeys compares as -1 in both
     * directions.
     */
    private static Comparator dateASCKeyComparator = new Comparator() {
        public int compare(Object o1, Object o2) {
            if (o1 instanceof DateKey && o2 instanceof DateKey){
                return ((DateKey)o1).compareTo(((DateKey)o2));
            }
            return -1;
        }
    };

    /**
     * Swaps the operands to give descending order; chosen for any sortType other than 0.
     */
    private static Comparator dateDESCKeyComparator = new Comparator() {
        public int compare(Object o1, Object o2) {
            if (o1 instanceof DateKey && o2 instanceof DateKey){
                return ((DateKey)o2).compareTo(((DateKey)o1));
            }
            return -1;
        }
    };

    /**
     * Orders the Integer distance keys of the time-distance maps; a non-Integer pair gives -1.
     */
    private static Comparator timeDeltraASCKeyComparator = new Comparator() {
        public int compare(Object o1, Object o2) {
            if (o1 instanceof Integer && o2 instanceof Integer){
                return ((Comparable)((Integer)o1)).compareTo(o2);
            }
            return -1;
        }
    };

    /**
     * Descending counterpart for the distance keys, chosen for any sortType other than 0.
     */
    private static Comparator timeDeltraDESCKeyComparator = new Comparator() {
        public int compare(Object o1, Object o2) {
            if (o1 instanceof Integer && o2 instanceof Integer){
                return ((Comparable)((Integer)o2)).compareTo(o1);
            }
            return -1;
        }
    };
}
