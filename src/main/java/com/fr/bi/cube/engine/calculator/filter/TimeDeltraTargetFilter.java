/*
 * Numeric range filter applied to values that a time-delta column key derives for the target
 * table, rather than to a stored group map. Range handling, type inversion and AND come from the
 * parent.
 */
package com.fr.bi.cube.engine.calculator.filter;

import com.fr.bi.cube.engine.calculator.key.BITargetKey;
import com.fr.bi.cube.engine.index.GroupValueIndex;
import com.fr.bi.cube.engine.index.LargeGroupValueIndex;
import com.fr.bi.cube.engine.index.loader.CubeIndexLoader;
import com.fr.bi.cube.engine.index.loader.TableIndex;
import com.fr.bi.cube.engine.store.BITableKey;
import com.fr.bi.cube.engine.store.BITimeDeltraColumnKey;
import com.fr.bi.cube.engine.store.ColumnKey;

public class TimeDeltraTargetFilter extends NumberTargetFilter {

	@Override
	public GroupValueIndex createIndex(ColumnKey key, BITargetKey targetKey) {
		if (min > max) {
			TableIndex tableIndex = CubeIndexLoader.getInstance().getTableIndex(
					targetKey);
			return this.type == 0 ? null
					: LargeGroupValueIndex.createAllShowIndex(tableIndex
							.getRowCount());
		}
		// For any other key type the mapping is reversed: type 0 returns every row of the table
		// found by database, schema and name, and other types return null.
		if(!(key instanceof BITimeDeltraColumnKey)){
			TableIndex tableIndex = CubeIndexLoader.getInstance().getTableIndex4Columns(targetKey.getDbName(), targetKey.getSchema(), targetKey.getTableName());
			return this.type == 0 ? LargeGroupValueIndex.createAllShowIndex(tableIndex
							.getRowCount()) : null;
		}
		BITableKey tableKey = targetKey.createKey();
		// The key builds a value-to-index map for the target table, and the inherited method ORs
		// the entries whose keys fall in range.
		GroupValueIndex qualifiedLookups = createGroupedIndex(((BITimeDeltraColumnKey)key).createValueMap(tableKey));
		if(qualifiedLookups == null){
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
