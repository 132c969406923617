package com.fr.bi.cube.engine.io.read;

import com.fr.bi.cube.engine.index.IntList;
import com.fr.bi.cube.engine.index.LargeGroupValueIndex;
import com.fr.bi.cube.engine.io.MappedList;
import com.fr.bi.cube.engine.io.write.DateWriteMappedList;

import java.util.Calendar;
import java.util.Iterator;
import java.util.Map;
import java.util.TreeMap;

/**
 * Reads a date column that DateWriteMappedList wrote, and groups its rows by year, season (1 to 4),
 * month (0 to 11), day of month and day of week (1 Sunday to 7); rows without a date are in no
 * group.
 */
public class DateReadMappedList implements MappedList {

	private LongReadMappedList list;
	private long rowCount;
	private TreeMap yearMap;
	private TreeMap seasonMap;
	private TreeMap monthMap;
	private TreeMap[] dayMap;
	private long maxDate = Long.MIN_VALUE;
	private long minDate = Long.MAX_VALUE;

	public DateReadMappedList(String path, String fieldName, long rowCount, long singlePartSize) {
		this.rowCount = rowCount;
		// Uses DateWriteMappedList.createFile so reader and writer agree on the file name.
		this.list = new LongReadMappedList(DateWriteMappedList.createFile(path, fieldName), rowCount, singlePartSize);
	}

	/**
	 * Months 0 to 2 are season 1, months 9 to 11 season 4.
	 */
	public static int getSeason(int month) {
		// For example, month 4 gives 4/3+1 = 2.
		return month / 3 + 1;
	}

	/**
	 * The milliseconds of the row, Long.MIN_VALUE when it has no date.
	 */
	public long getDate(long row) {
		return list.get(row);
	}

	public long getRowCount() {
		return rowCount;
	}

	public TreeMap getYearMap() {
		ensureGroups();
		return yearMap;
	}

	public TreeMap getSeasonMap() {
		ensureGroups();
		return seasonMap;
	}

	public TreeMap getMonthMap() {
		ensureGroups();
		return monthMap;
	}

	/**
	 * [0] by day of month, [1] by day of week.
	 */
	public TreeMap[] getDayMap() {
		ensureGroups();
		return dayMap;
	}

	/**
	 * The latest date, or the current time when the column has none.
	 */
	public long getMaxDatelong() {
		ensureGroups();
		return maxDate == Long.MIN_VALUE ? System.currentTimeMillis() : maxDate;
	}

	/**
	 * The earliest date, or the current time when the column has none.
	 */
	public long getMinDatelong() {
		ensureGroups();
		return minDate == Long.MAX_VALUE ? System.currentTimeMillis() : minDate;
	}

	/**
	 * Builds every map once, on the first call that needs one. yearMap is assigned last and is the
	 * only built flag, so all maps are set once it is non-null.
	 */
	private synchronized void ensureGroups() {
		if (yearMap != null) {
			return;
		}
		Map years = new TreeMap(), seasons = new TreeMap(), months = new TreeMap(), days = new TreeMap(), weeks = new TreeMap();
		// Calendar.getInstance uses the default time zone and locale. Year, month and day groups
		// depend on them.
		Calendar c = Calendar.getInstance();
		for (long i = 0; i < rowCount; i++) {
			long time = list.get(i);
			// Rows without a date are left out of the groups and out of maxDate and minDate.
			if (time == Long.MIN_VALUE) {
				continue;
			}
			maxDate = Math.max(maxDate, time);
			minDate = Math.min(minDate, time);
			c.setTimeInMillis(time);
			int row = (int) i;
			addRow(years, c.get(Calendar.YEAR), row);
			addRow(seasons, getSeason(c.get(Calendar.MONTH)), row);
			addRow(months, c.get(Calendar.MONTH), row);
			addRow(days, c.get(Calendar.DAY_OF_MONTH), row);
			addRow(weeks, c.get(Calendar.DAY_OF_WEEK), row);
		}
		seasonMap = toIndexMap(seasons);
		monthMap = toIndexMap(months);
		dayMap = new TreeMap[]{toIndexMap(days), toIndexMap(weeks)};
		yearMap = toIndexMap(years);
	}

	private static void addRow(Map map, int key, int row) {
		Integer k = new Integer(key);
		IntList rows = (IntList) map.get(k);
		if (rows == null) {
			// Starts small and grows 1, 2, 4, 7 as rows are added.
			rows = new IntList(1);
			map.put(k, rows);
		}
		rows.add(row);
	}

	private TreeMap toIndexMap(Map rowMap) {
		TreeMap result = new TreeMap();
		Iterator it = rowMap.entrySet().iterator();
		while (it.hasNext()) {
			Map.Entry entry = (Map.Entry) it.next();
			// Each group becomes an index over all rowCount rows, holding the rows of that key.
			result.put(entry.getKey(), LargeGroupValueIndex.createLargetGroupValueIndex(rowCount, ((IntList) entry.getValue()).toArray()));
		}
		return result;
	}

	/**
	 * Maps built already are kept.
	 */
	public void clear() {
		if (list != null) {
			list.clear();
			list = null;
		}
	}
}
