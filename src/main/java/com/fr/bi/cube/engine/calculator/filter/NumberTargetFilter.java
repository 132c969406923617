/*
 * Numeric range filter parsed from JSON that turns the rows whose column value lies in the range
 * into a bitmap index. When the column and target share a table and the column's group map has at
 * least 64 entries, it scans the raw column values; otherwise it ORs the stored index of every
 * in-range group key. A non-zero type inverts the result, and AND intersects two ranges into a new
 * filter.
 */
package com.fr.bi.cube.engine.calculator.filter;

import com.fr.bi.cube.engine.calculator.key.BITargetKey;
import com.fr.bi.cube.engine.index.GroupValueIndex;
import com.fr.bi.cube.engine.index.IDGroupValueIndex;
import com.fr.bi.cube.engine.index.LargeGroupValueIndex;
import com.fr.bi.cube.engine.index.SmallGroupValueIndex;
import com.fr.bi.cube.engine.index.collection.CubeCollectionGetter;
import com.fr.bi.cube.engine.index.collection.NumberReadGroupMap;
import com.fr.bi.cube.engine.index.loader.CubeIndexLoader;
import com.fr.bi.cube.engine.index.loader.TableIndex;
import com.fr.bi.cube.engine.io.CubeUtils;
import com.fr.bi.cube.engine.io.read.DoubleReadMappedList;
import com.fr.bi.cube.engine.store.BITableKey;
import com.fr.bi.cube.engine.store.ColumnKey;
import com.fr.bi.cube.engine.store.filter.UserRightFilter;
import com.fr.bi.report.data.group.NumberGroup;
import com.fr.json.JSONObject;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

public class NumberTargetFilter implements TargetFilter, UserRightFilter {
	protected boolean closemax;
	/**
	 * Bounds default to the infinities, so an unparsed filter accepts every finite number;
	 * closemax and closemin say whether the bound itself is included.
	 */
	protected double max = Double.POSITIVE_INFINITY;
	protected boolean closemin;
	protected double min = Double.NEGATIVE_INFINITY;
	/**
	 * 0 keeps rows inside the range; any other value makes createIndex return the complement.
	 */
	protected int type = 0;

	@Override
	public int hashCode() {
		final int prime = 31;
		int result = 1;
		result = prime * result + (closemax ? 1231 : 1237);
		result = prime * result + (closemin ? 1231 : 1237);
		long temp;
		temp = Double.doubleToLongBits(max);
		result = prime * result + (int) (temp ^ (temp >>> 32));
		temp = Double.doubleToLongBits(min);
		result = prime * result + (int) (temp ^ (temp >>> 32));
		result = prime * result + type;
		return result;
	}

	@Override
	public boolean equals(Object obj) {
		if (this == obj)
			return true;
		if (obj == null)
			return false;
		if (getClass() != obj.getClass())
			return false;
		NumberTargetFilter other = (NumberTargetFilter) obj;
		if (closemax != other.closemax)
			return false;
		if (closemin != other.closemin)
			return false;
		// Comparing bit patterns makes NaN equal NaN and tells 0.0 apart from -0.0.
		if (Double.doubleToLongBits(max) != Double.doubleToLongBits(other.max))
			return false;
		if (Double.doubleToLongBits(min) != Double.doubleToLongBits(other.min))
			return false;
		if (type != other.type)
			return false;
		return true;
	}
	@Override
	public Object clone() throws CloneNotSupportedException {
		return super.clone();
	}
	/**
	 * Copies only the bounds and their closedness; type keeps its current value.
	 */
	public void setGroupValues(NumberGroup.GroupInfo groupinfo) {
		closemax = groupinfo.getCloseMax();
		max = groupinfo.getMax();
		closemin = groupinfo.getCloseMin();
		min = groupinfo.getMin();
	}

	@Override
	public void parseJSON(JSONObject jo, long uid) throws Exception {
		if (jo.has("type")) {
			type = jo.getInt("type");
		}
		if (jo.has("range")) {
			JSONObject jsonObject = jo.getJSONObject("range");
			if (jsonObject.has("smallSide")) {
				Object object = jsonObject
						.get("smallSide");
				if (object instanceof String) {
					min = Double.NEGATIVE_INFINITY;
				}
				if (object instanceof JSONObject) {
					if (((JSONObject) object).has("number")) {
						min = ((JSONObject) object)
								.getDouble("number");
					}
					if (((JSONObject) object)
							.has("isClosedOnSmallSide")) {
						closemin = ((JSONObject) object)
								.getBoolean("isClosedOnSmallSide");
					}
				}
			}
			if (jsonObject.has("bigSide")) {
				Object object = jsonObject
						.get("bigSide");
				if (object instanceof String) {
					max = Double.POSITIVE_INFINITY;
				}
				if (object instanceof JSONObject) {
					if (((JSONObject) object).has("number")) {
						max = ((JSONObject) object)
								.getDouble("number");
					}
					if (((JSONObject) object)
							.has("isClosedOnSmallSide")) {
						// closemax is the negation of the flag: true there leaves the upper bound
						// open, false includes it.
						closemax = !(((JSONObject) object)
								.getBoolean("isClosedOnSmallSide"));
					}
				}
			}
		}
	}

	@Override
	public GroupValueIndex createIndex(ColumnKey key, BITargetKey targetKey) {

		// An empty range such as min 5, max 3 gives the same result as no match: null for type 0,
		// all rows otherwise.
		if (min > max) {
			TableIndex tableIndex = CubeIndexLoader.getInstance().getTableIndex(
					targetKey);
			return this.type == 0 ? null
					: LargeGroupValueIndex.createAllShowIndex(tableIndex
							.getRowCount());
		}

		BITableKey tableColumnKey = key.createKey();
		BITableKey tableKey = targetKey.createKey();
		NumberReadGroupMap numberGroup = (NumberReadGroupMap) CubeIndexLoader
				.getInstance().getGroup(key);

		// Equal table key hashes are used as the same-table test; with 64 or more groups, one pass
		// over the column replaces OR-ing many group indexes.
		if (tableColumnKey.hashCode() == tableKey.hashCode() && numberGroup.size() >= 64) {
			TableIndex tableIndex = CubeIndexLoader.getInstance().getTableIndex(
					tableColumnKey);
			GroupValueIndex qualifiedLookups = createGroupedIndex(tableIndex
					.getMapList(key.getColumnIndex()), tableIndex.getRowCount());
			if (qualifiedLookups==null) {
				TableIndex tableIndex0 = CubeIndexLoader.getInstance()
						.getTableIndex(targetKey);
				return this.type == 0 ? null
						: LargeGroupValueIndex.createAllShowIndex(tableIndex0
								.getRowCount());
			}
			return this.type == 0 ? qualifiedLookups
					: qualifiedLookups.NOT();
		}
		GroupValueIndex qualifiedLookups = createGroupedIndex(numberGroup);
		if (qualifiedLookups==null) {
			TableIndex tableIndex = CubeIndexLoader.getInstance()
					.getTableIndex(targetKey);
			return this.type == 0 ? null
					: LargeGroupValueIndex.createAllShowIndex(tableIndex
							.getRowCount());
		}
		return this.type == 0 ? qualifiedLookups
				: qualifiedLookups.NOT();
	}

	private GroupValueIndex createGroupedIndex(
			DoubleReadMappedList doubleReadMappedList, int rowCount) {
		// Rows are packed 64 per long: for 130 rows, remainder is 2 and indexSize is 2 + 1 = 3
		// words.
		int remainder = rowCount % 64;
		// 先创建合适的容量的index
		int indexSize = (rowCount >> 6);
		if (remainder != 0) {
			indexSize++;
		}
		GroupValueIndex index = new SmallGroupValueIndex(indexSize, rowCount);
		long value = 0;
		for (int i = 0; i < rowCount; i++) {
			double data = doubleReadMappedList.get(i);
			// Bits fill from the low end and shift left, so within a full word the first row ends
			// in the highest bit.
			value <<= 1;
			if (data != Double.NaN && contains(data)) {
				value += 1;
			}
			// Every 64th row flushes the word, e.g. i = 63 stores word 0 and i = 127 stores word
			// 1.
			if (((i + 1) & 0x3f) == 0) {
				index.addValueByIndex(i >> 6, value);
				value = 0;
			}
		}
		// The leftover bits go to the final word: for 130 rows, two bits into word 130 >> 6 = 2,
		// held in its low end.
		if (remainder != 0) {
			index.addValueByIndex(rowCount >> 6, value);
			value = 0;
		}
		index.trim();
		if (remainder != 0) {
			// For 130 rows this passes 62, the number of bit positions the final word did not
			// fill.
			index.setLastPositionValue(64 - remainder);
		}
		return index;
	}

	/**
	 * Walks every group key in the map; in-range ID indexes are converted to large form and pooled
	 * with the large ones, the rest go to the small list, and CubeUtils.ArrayIndexOR merges both
	 * lists.
	 */
	protected GroupValueIndex createGroupedIndex(CubeCollectionGetter groupMap) {
		List<GroupValueIndex> largeIndexs = new ArrayList<GroupValueIndex>();
		List<GroupValueIndex> smallIndexes = new ArrayList<GroupValueIndex>();
		Iterator iter = groupMap.entrySet().iterator();
		while (iter.hasNext()) {
			Map.Entry entry = (Map.Entry) iter.next();
			if (contains(((Number) entry.getKey()).doubleValue())) {
				Object lo = entry.getValue();
				if (lo instanceof LargeGroupValueIndex) {
					largeIndexs.add((LargeGroupValueIndex) lo);
				} else if (lo instanceof IDGroupValueIndex) {
					largeIndexs.add(((IDGroupValueIndex) lo)
							.createLargeGroupValueIndex());
				} else {
					smallIndexes.add((GroupValueIndex) lo);
				}
			}
		}
		return CubeUtils.ArrayIndexOR(largeIndexs, smallIndexes);
	}

	private boolean contains(double number) {
		// Example: min 10 open and max 20 closed reject 10 and accept 20.
		boolean closeMax = closemax ? number <= max : number < max;
		boolean closeMin = closemin ? number >= min : number > min;
		return closeMax && closeMin;
	}

	/**
	 * Intersection of two ranges: the tighter bound's closedness wins, and on a tie the bound
	 * stays closed only if both were, so [0,10] AND (5,10) gives (5,10). The result always has
	 * type 0.
	 */
	private NumberTargetFilter and(NumberTargetFilter filter) {
		NumberTargetFilter f = new NumberTargetFilter();
		f.min = Math.max(this.min, filter.min);
		f.max = Math.min(this.max, filter.max);
		if (this.min < filter.min) {
			f.closemin = filter.closemin;
		} else if (this.min == filter.min) {
			f.closemin = this.closemin && filter.closemin;
		} else {
			f.closemin = this.closemin;
		}
		if (this.max > filter.max) {
			f.closemax = filter.closemax;
		} else if (this.max == filter.max) {
			f.closemax = this.closemax && filter.closemax;
		} else {
			f.closemax = this.closemax;
		}

		return f;
	}

	@Override
	public TargetFilter AND(TargetFilter filter) {
		if (filter instanceof NumberTargetFilter) {
			return and((NumberTargetFilter) filter);
		}
		return this;
	}

	@Override
	public UserRightFilter AND(UserRightFilter filter) {
		if (filter instanceof NumberTargetFilter) {
			return and((NumberTargetFilter) filter);
		}
		return this;
	}

	@Override
	public boolean isAllShow() {
		// max正无穷，并且min负无穷 说明所有数字都是显示的
		if (this.max == Double.POSITIVE_INFINITY
				&& this.min == Double.NEGATIVE_INFINITY) {
			return true;
		}
		return false;
	}

	@Override
	public int size() {
		return 2;
	}
}
