/*
 * Builds an average key from a TimeDeltraSumKey and a TimeDeltraCountKey that share the same
 * time-difference column, filter map and unit.
 */
package com.fr.bi.cube.engine.calculator.key.timedeltra;

import com.fr.bi.cube.engine.calculator.key.single.AvgKey;
import com.fr.bi.cube.engine.store.BITimeDeltraColumnKey;

import java.util.Map;

public class TimeDeltraAvgKey extends AvgKey {

    private static final long serialVersionUID = -8077434871605575532L;

    public TimeDeltraAvgKey(BITimeDeltraColumnKey col, Map fm, int td, String name) {
        super(new TimeDeltraSumKey(col, fm, td),
                new TimeDeltraCountKey(col, fm, td), fm, name);
    }

}
