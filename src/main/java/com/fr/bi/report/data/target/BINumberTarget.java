/*
 * Aggregates a numeric column, read from the top-level statistics_element, by the target's summary
 * type. The dimension filters collected by the superclass are passed into whichever aggregation
 * key is built.
 */
package com.fr.bi.report.data.target;

import com.fr.bi.cube.engine.calculator.key.BITargetKey;
import com.fr.bi.cube.engine.calculator.key.single.AvgKey;
import com.fr.bi.cube.engine.calculator.key.single.CountKey;
import com.fr.bi.cube.engine.calculator.key.single.MaxKey;
import com.fr.bi.cube.engine.calculator.key.single.MinKey;
import com.fr.bi.cube.engine.calculator.key.single.SumKey;
import com.fr.bi.cube.engine.index.loader.CubeIndexLoader;
import com.fr.bi.cube.engine.store.ColumnKey;
import com.fr.bi.data.BIDataColumn;
import com.fr.json.JSONObject;

public class BINumberTarget extends BIDimensionTarget {

    /**
     * Stays null when statistics_element is absent.
     */
    private BIDataColumn sumary;

    public BINumberTarget() {
    }

    @Override
    public void parseJSON(JSONObject jo, long userId) throws Exception {
        super.parseJSON(jo, userId);
        if (jo.has("statistics_element")) {
            sumary = new BIDataColumn();
            sumary.parseJSON(jo.getJSONObject("statistics_element"));
        }
    }

    public BIDataColumn getSumaryColumn() {
        return sumary;
    }

    @Override
    public BITargetKey createSumaryKey() {
        // The summary type is compared by exact, case-sensitive match to sum, max, min, count or
        // avg.
        ColumnKey key = CubeIndexLoader.getInstance().createColumnKey(sumary);
        if ("sum".equals(getSuamryType())) {
            return new SumKey(key, targetFilterMap);
        }
        if ("max".equals(getSuamryType())) {
            return new MaxKey(key, targetFilterMap);
        }
        if ("min".equals(getSuamryType())) {
            return new MinKey(key, targetFilterMap);
        }
        if ("count".equals(getSuamryType())) {
            return new CountKey(key, targetFilterMap);
        }
        if ("avg".equals(getSuamryType())) {
            // Only the average key also receives the target's name.
            return new AvgKey(key, targetFilterMap, getName());
        }
        // A null or unrecognized summary type falls back to a sum. For example, "Sum" in a
        // different case ends up here.
        return new SumKey(key, targetFilterMap);
    }
}
