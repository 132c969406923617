/*
 * Gives each deepest-level node under a group the mean of those nodes' values for the calculation
 * key, stored under this key's target. The base class builds one RankDealWith per group node and
 * runs the tasks in parallel. Each task follows first children down to find the leaf depth. It
 * then walks the sibling chain while the node still descends from its group and sums the values. A
 * second, identical walk writes the mean back to each leaf.
 */
package com.fr.bi.cube.engine.calculator.key.cal.configuration.sumary;

import com.fr.bi.cube.engine.result.Node;

import edu.emory.mathcs.backport.java.util.concurrent.Callable;

import java.util.Map;

public class BIAvgOfAllKey extends BISumaryOfAllCalTargetKey {

    private static final long serialVersionUID = -1147344812297195470L;

    public BIAvgOfAllKey(String cal_key, String cal_name, Map filterMap, int start_group) {
        super(cal_key, cal_name, filterMap, start_group);
    }

    public int getSumaryType() {
        return 3;
    }

    public Callable createNodeDealWith(Node node) {
        return new RankDealWith(node);
    }

    /**
     * 求平均
     */
    private class RankDealWith implements Callable {

        private Node rank_node;

        private RankDealWith(Node rank_node) {
            this.rank_node = rank_node;
        }

        /**
         * Nodes with no value still count toward the divisor: values 2, null and 4 give 6 / 3 =
         * 2.0, not 3.0.
         */
        public Object call() throws Exception {
            int rank = 0;
            Object key = getCalKey();
            Node first_node = rank_node;
            int index = 0;
            while ((first_node.getFirstChild()) != null) {
                first_node = first_node.getFirstChild();
                index++;
            }
            //求和
            double value = 0;
            Node node = first_node;
            while (isNotEnd(node, index)) {
                Number number = node.getSumaryValue(key);
                if (number != null) {
                    value += number.doubleValue();
                }
                rank++;
                node = node.getSibling();
            }
            node = first_node;
            //对所有的求平均
            if (rank > 0) {
                Double v = new Double(value / rank);
                while (isNotEnd(node, index)) {
                    node.setSumaryValue(createTargetKey(), v);
                    node = node.getSibling();
                }
            }
            return null;
        }

        /**
         * True only for a non-null node whose ancestor index levels up is the group node, so the
         * sibling walk ends at null or at the first node outside this group.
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
