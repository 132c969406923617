/*
 * Row filter on a date column that reuses the inherited value set and type flag, looking the
 * chosen values up at one grouping level in the column's date map. Type 0 keeps matching rows; any
 * other type returns their complement.
 */
package com.fr.bi.cube.engine.calculator.filter;

import com.fr.bi.cube.engine.calculator.key.BITargetKey;
import com.fr.bi.cube.engine.index.GroupValueIndex;
import com.fr.bi.cube.engine.index.LargeGroupValueIndex;
import com.fr.bi.cube.engine.index.collection.DateMapGenerator;
import com.fr.bi.cube.engine.index.loader.CubeIndexLoader;
import com.fr.bi.cube.engine.index.loader.TableIndex;
import com.fr.bi.cube.engine.store.ColumnKey;

public class DateKeyTargetFilter extends StringTargetFilter {

	/**
	 * Grouping level passed to createGroupValueIndex along with the selected values.
	 */
	private int group;

	public DateKeyTargetFilter(int group) {
		this.group = group;
	}

	@Override
	public GroupValueIndex createIndex(ColumnKey key, BITargetKey targetKey) {
		DateMapGenerator group = null;
		GroupValueIndex qualifiedLookups = null;
		// With nothing selected, type 0 returns null and any other type an index covering every
		// row of the target table.
		if (valueSet == null || valueSet.size() == 0) {
			TableIndex tableIndex = CubeIndexLoader.getInstance().getTableIndex(
					targetKey);
			return this.type == 0 ? null
					: LargeGroupValueIndex.createAllShowIndex(tableIndex
							.getRowCount());
		}
		group = (DateMapGenerator) CubeIndexLoader.getInstance()
				.getGroup(key);
		qualifiedLookups = group.createGroupValueIndex(this.group,  this.valueSet.iterator());
		// No matching group is handled like an empty selection.
		if (qualifiedLookups==null) {
			TableIndex tableIndex = CubeIndexLoader.getInstance().getTableIndex(
					targetKey);
			return this.type == 0 ? null
					: LargeGroupValueIndex.createAllShowIndex(tableIndex
							.getRowCount());
		}
		return this.type == 0 ? qualifiedLookups
				: qualifiedLookups.NOT();
	}

}
