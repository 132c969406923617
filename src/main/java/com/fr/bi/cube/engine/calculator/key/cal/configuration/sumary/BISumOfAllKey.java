/*
 * Writes to each deepest-level node under a group the total of those nodes' values for the
 * calculation key, under this key's target. The base class runs one RankDealWith per group node in
 * parallel. Each task finds the leaf depth through first children and sums the leaves it reaches
 * along the sibling chain while they stay under the group. It then repeats the walk to store the
 * total.
 */
package com.fr.bi.cube.engine.calculator.key.cal.configuration.sumary;

import com.fr.bi.cube.engine.result.Node;

import edu.emory.mathcs.backport.java.util.concurrent.Callable;

import java.util.Map;

public class BISumOfAllKey extends BISumaryOfAllCalTargetKey {
    private static final long serialVersionUID = -1339259198197035115L;

    public BISumOfAllKey(String cal_key, String cal_name, Map filterMap, int start_group) {
        super(cal_key, cal_name, filterMap, start_group);
    }

    /**
     * @return 0
     */
    public int getSumaryType() {
        return 0;
    }

    public Callable createNodeDealWith(Node node) {
        return new RankDealWith(node);
    }

    /**
     * 求和
     */
    private class RankDealWith implements Callable {
        private Node rank_node;

        private RankDealWith(Node rank_node) {
            this.rank_node = rank_node;
        }

        public Object call() throws Exception {
            Object key = getCalKey();
            Node first_node = rank_node;
            int index = 0;
            while ((first_node.getFirstChild()) != null) {
                first_node = first_node.getFirstChild();
                index++;
            }
            // Null values add nothing; values 2, null and 5 give 7.0.
            double value = 0;
            Node node = first_node;
            while (isNotEnd(node, index)) {
                Number number = node.getSumaryValue(key);
                if (number != null) {
                    value += number.doubleValue();
                }
                node = node.getSibling();
            }
            // The total is stored even when no leaf had a value, so such groups get 0.0.
            Double v = new Double(value);
            node = first_node;
            while (isNotEnd(node, index)) {
                node.setSumaryValue(createTargetKey(), v);
                node = node.getSibling();
            }
            return null;
        }

        /**
         * Same end test as the other tasks: a null node, or one whose ancestor index levels up is
         * not the group node, ends the walk.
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
