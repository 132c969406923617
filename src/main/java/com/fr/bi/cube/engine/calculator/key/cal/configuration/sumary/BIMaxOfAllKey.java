/*
 * Gives each deepest-level node under a group the largest value among those nodes for the
 * calculation key, stored under this key's target. The base class runs one RankDealWith per group
 * node in parallel. Each task finds the leaf depth by following first children. It walks the
 * leaves along the sibling chain while they still descend from its group and keeps the maximum,
 * then walks again to write it.
 */
package com.fr.bi.cube.engine.calculator.key.cal.configuration.sumary;

import com.fr.bi.cube.engine.result.Node;

import edu.emory.mathcs.backport.java.util.concurrent.Callable;

import java.util.Map;

public class BIMaxOfAllKey extends BISumaryOfAllCalTargetKey {

    private static final long serialVersionUID = 5879476725200977152L;

    public BIMaxOfAllKey(String cal_key, String cal_name, Map filterMap, int start_group) {
        super(cal_key, cal_name, filterMap, start_group);
    }

    public int getSumaryType() {
        return 1;
    }

    public Callable createNodeDealWith(Node node) {
        return new RankDealWith(node);
    }

    /**
     * 求最大值
     */
    private class RankDealWith implements Callable {

        private Node rank_node;

        private RankDealWith(Node rank_node) {
            this.rank_node = rank_node;
        }

        public Object call() throws Exception {
            Object key = getCalKey();
            Number value = null;
            Node first_node = rank_node;
            int index = 0;
            while ((first_node.getFirstChild()) != null) {
                first_node = first_node.getFirstChild();
                index++;
            }
            Node node = first_node;
            while (isNotEnd(node, index)) {
                Number number = node.getSumaryValue(key);
                // A null running maximum takes the current value even when that value is null, so
                // leading nulls are skipped and later nulls are ignored; values 3, null and 7 give
                // 7.0.
                if (value == null) {
                    value = number;
                } else if (number != null) {
                    value = new Double(Math.max(value.doubleValue(), number.doubleValue()));
                }
                node = node.getSibling();
            }
            node = first_node;
            // If every leaf is null nothing is written, unlike the sum task, which writes 0.0.
            if (value != null) {
                while (isNotEnd(node, index)) {
                    node.setSumaryValue(createTargetKey(), value);
                    node = node.getSibling();
                }
            }
            return null;
        }

        /**
         * Stops the walk at null or at the first node whose ancestor index levels up is not this
         * group's node.
         */
        private boolean isNotEnd(Node node, int index) {
            if (node == null) {
                return false;
            }
            Node Parent = node;
            for (int i = 0; i < index; i++) {
                Parent = Parent.getParent();
            }
            return Parent == rank_node;
        }
    }
}
