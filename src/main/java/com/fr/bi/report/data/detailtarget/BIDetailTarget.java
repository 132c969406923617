/*
 * Detail-table field that supplies its cube column key and reads one row's value through a key.
 */
package com.fr.bi.report.data.detailtarget;

import com.fr.bi.cube.engine.store.ColumnKey;
import com.fr.bi.report.data.BINameTargetAndDimension;

public interface BIDetailTarget extends BINameTargetAndDimension{
	ColumnKey createSumaryKey();
	Object createDetailValue(ColumnKey dataKey, Integer rowCount);
}
