/*
 * Combines GroupValueIndex objects one at a time by OR or AND: the first is stored as is and later
 * ones merge into the running result; getIndex returns null until the first call.
 */
package com.fr.bi.cube.engine.index.base;

import com.fr.bi.cube.engine.index.GroupValueIndex;

/*
 *用于附加重复索引
 */
public class IndexAdder {
    private GroupValueIndex gvi = null;

    /**
     * 用于附加重复索引Or
     */
    public void Or(GroupValueIndex index) {
        if (gvi == null) {
            gvi = index;
        } else {
            gvi = gvi.OR(index);
        }
    }

    /**
     * 用于附加重复索引And
     */
    public void And(GroupValueIndex index) {
        if (gvi == null) {
            gvi = index;
        } else {
            gvi = gvi.AND(index);
        }
    }

    public GroupValueIndex getIndex() {
        return gvi;
    }


}
