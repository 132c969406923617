/*
 * Contract for filters parsed from JSON that turn a column and target key into a row index and can
 * be combined with another filter.
 */
package com.fr.bi.cube.engine.calculator.filter;

import com.fr.bi.cube.engine.base.ParseJSONWithUID;
import com.fr.bi.cube.engine.calculator.key.BITargetKey;
import com.fr.bi.cube.engine.index.GroupValueIndex;
import com.fr.bi.cube.engine.store.ColumnKey;

public interface TargetFilter extends ParseJSONWithUID {

	public GroupValueIndex createIndex(ColumnKey key, BITargetKey targetkey);

	public TargetFilter AND(TargetFilter filter);
}
