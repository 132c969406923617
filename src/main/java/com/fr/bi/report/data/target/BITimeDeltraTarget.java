/*
 * Aggregates a time-difference column read from statistics_element, in the unit given on the
 * target. The summary type chooses a time-difference sum, max, min, count or average key. Each of
 * these keys receives the dimension filters parsed by the superclass together with the unit.
 */
package com.fr.bi.report.data.target;

import com.fr.bi.cube.engine.calculator.key.BITargetKey;
import com.fr.bi.cube.engine.calculator.key.timedeltra.TimeDeltraAvgKey;
import com.fr.bi.cube.engine.calculator.key.timedeltra.TimeDeltraCountKey;
import com.fr.bi.cube.engine.calculator.key.timedeltra.TimeDeltraMaxKey;
import com.fr.bi.cube.engine.calculator.key.timedeltra.TimeDeltraMinKey;
import com.fr.bi.cube.engine.calculator.key.timedeltra.TimeDeltraSumKey;
import com.fr.bi.cube.engine.store.BITimeDeltraColumnKey;
import com.fr.bi.data.BITimeDeltraColumn;
import com.fr.json.JSONObject;

public class BITimeDeltraTarget extends BIDimensionTarget {

  /**
   * Stays 0 when unit is absent from the JSON.
   */
  private int unit;
  /**
   * Null when statistics_element is absent, and createSumaryKey dereferences it directly.
   */
  private BITimeDeltraColumn column;
  
  public BITimeDeltraTarget() {

  }
  @Override
  public void parseJSON(JSONObject jo, long userId) throws Exception {
    super.parseJSON(jo,userId);
    if (jo.has("statistics_element")) {
      JSONObject element = jo.getJSONObject("statistics_element");
      column = new BITimeDeltraColumn();
      column.parseJSON(element);
    }
    if (jo.has("unit")) {
      unit = jo.getInt("unit");
    }
  }
  @Override
  public  BITargetKey createSumaryKey(){
  	BITimeDeltraColumnKey key = (BITimeDeltraColumnKey)column.createColumnKey();
  	// The unit is set on the column key and is also passed to each aggregation key built below.
  	key.setUnit(unit);
      if ("sum".equals(getSuamryType())) {
  		return new TimeDeltraSumKey(key, targetFilterMap,unit);
  	}
  	if ("max".equals(getSuamryType())) {
  		return new TimeDeltraMaxKey(key, targetFilterMap,unit);
  	}
  	if ("min".equals(getSuamryType())) {
  		return new TimeDeltraMinKey(key, targetFilterMap,unit);
  	}
  	if ("count".equals(getSuamryType())) {
  		return new TimeDeltraCountKey(key, targetFilterMap,unit);
  	}
  	if ("avg".equals(getSuamryType())) {
  		// As in the numeric target, only the average key also receives the target's name.
  		return new TimeDeltraAvgKey(key, targetFilterMap,unit,this.getName());
  	}
  	// A null or unrecognized summary type falls back to a time-difference sum.
  	return new TimeDeltraSumKey(key, targetFilterMap,unit);
  }
}
