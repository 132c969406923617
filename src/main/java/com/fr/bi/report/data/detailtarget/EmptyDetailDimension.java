/*
 * Detail dimension carrying only a name: it supplies an EmptyColumnKey and returns null for every
 * row regardless of key or row.
 */
package com.fr.bi.report.data.detailtarget;

import com.fr.bi.cube.engine.store.ColumnKey;
import com.fr.bi.cube.engine.store.EmptyColumnKey;
import com.fr.bi.report.data.BITargetAndDimension;

/**
 *  此类用于维度为空时
 */
public class EmptyDetailDimension extends BITargetAndDimension implements BIDetailTarget{

	public EmptyDetailDimension(String name){
		setName(name);
	}

	@Override
	public ColumnKey createSumaryKey() {
		return new EmptyColumnKey();
	}

	@Override
	public Object createDetailValue(ColumnKey dataKey, Integer rowCount) {
		return null;
	}


}
