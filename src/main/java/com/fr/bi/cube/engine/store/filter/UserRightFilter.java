/*
 * Filter that can also be parsed from JSON, builds a GroupValueIndex for a column key and target
 * key, and merges with another such filter through AND.
 */
package com.fr.bi.cube.engine.store.filter;

import com.fr.bi.cube.engine.base.ParseJSONWithUID;
import com.fr.bi.cube.engine.calculator.key.BITargetKey;
import com.fr.bi.cube.engine.index.GroupValueIndex;
import com.fr.bi.cube.engine.store.ColumnKey;

public interface UserRightFilter extends ParseJSONWithUID, Filter {

    public static final String XML_TAG = "UserRightFitler";

    public GroupValueIndex createIndex(ColumnKey key, BITargetKey targetKeys);

    public UserRightFilter AND(UserRightFilter right);
}
