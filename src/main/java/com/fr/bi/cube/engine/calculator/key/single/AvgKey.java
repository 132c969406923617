/*
 * Computes an average as a formula over two inner keys, a sum key and a count key built on the
 * same column and filter. createCalcualteTargets hands both to the caller, sum first, then count.
 * Their results are read from each node under TargetGettingKey wrappers tied to this key's target
 * name. calCalculateTarget divides the two and recurses down the whole subtree. When summarising
 * from child nodes, the children's sums and counts are combined before dividing, so the result is
 * weighted by count rather than being a mean of the child means.
 */
package com.fr.bi.cube.engine.calculator.key.single;

import com.fr.bi.cube.engine.calculator.key.BITargetKey;
import com.fr.bi.cube.engine.calculator.key.TargetGettingKey;
import com.fr.bi.cube.engine.calculator.key.cal.BIFormulaCalculatorTargetKey;
import com.fr.bi.cube.engine.index.loader.TableIndex;
import com.fr.bi.cube.engine.result.Node;
import com.fr.bi.cube.engine.store.ColumnKey;

import java.util.Collection;
import java.util.Map;

public class AvgKey extends BIFormulaCalculatorTargetKey {
    private static final long serialVersionUID = -3295444053220157499L;
    /**
     * Inner keys whose stored node values this key divides; they also take part in equals and
     * hashCode.
     */
    private BITargetKey sum;
    private BITargetKey count;
    private Map filterMap;

    public AvgKey(ColumnKey summaryKey, Map filterMap, String targetName) {
        this(new SumKey(summaryKey, filterMap), new CountKey(summaryKey, filterMap), filterMap, targetName);
    }

    /**
     * The filter is kept here and used in equals and hashCode.
     */
    protected AvgKey(BITargetKey sum, BITargetKey count, Map filterMap, String targetName) {
        super(null, targetName, null);
        this.filterMap = filterMap;
        this.sum = sum;
        this.count = count;
    }

    /**
     * 是否可以通过索引获得
     *
     * @return 可以返回true
     */
    public boolean isAllFieldsReady(Node node) {
        return true;
    }

    /**
     * 将数组中的Key按顺序计算好
     *
     * @return KEY的数组
     */
    @Override
    public BITargetKey[] createCalcualteTargets() {
        return new BITargetKey[]{sum, count};
    }

    /**
     * Ignores the table and the dimension map, because the average needs only the sums and counts
     * already stored on the nodes.
     */
    public void doCalculator(TableIndex cr, Node parent_node, Map lastChanageDimIndex) {
        calCalculateTarget(parent_node);
    }

    public void calCalculateTarget(Node node) {
        // Both lookups must find Double values; a missing sum or count leaves the node without an
        // average.
        Double sum = (Double) node.getSumaryValue(new TargetGettingKey(this.sum, this.getTargetName()));
        Double count = (Double) node.getSumaryValue(new TargetGettingKey(this.count, this.getTargetName()));
        Double avg = null;
        // Example: a sum of 12.0 and a count of 4.0 store 3.0, while a count of 0 stores nothing,
        // which avoids dividing by zero.
        if (sum != null && count != null && count.doubleValue() != 0) {
            avg = new Double(sum.doubleValue() / count.doubleValue());
            node.setSumaryValue(createTargetKey(), avg);
        }
        // Recurses depth-first, so every descendant gets its own average from its own stored sum
        // and count.
        for (int i = 0, size = node.getChildLength(); i < size; i++) {
            calCalculateTarget(node.getChild(i));
        }
    }

    public int hashCode() {
        final int prime = 31;
        int result = super.hashCode();
        result = prime * result + (count == null ? 0 : count.hashCode());
        result = prime * result + (sum == null ? 0 : sum.hashCode());
        // A null map and an empty map both hash to 0.
        result = prime * result + (filterMap == null ? 0 : filterMap.size() == 0 ? 0 : filterMap.hashCode());
        return result;
    }

    public boolean equals(Object obj) {
        if (this == obj) {
            return true;
        }
        if (!super.equals(obj)) {
            return false;
        }
        if (getClass() != obj.getClass()) {
            return false;
        }
        AvgKey other = (AvgKey) obj;
        if (filterMap == null) {
            if (other.filterMap != null) {
                return false;
            }
        } else {
            if (!filterMap.equals(other.filterMap)) {
                return false;
            }
        }
        if (count == null) {
            if (other.count != null) {
                return false;
            }
        } else if (!count.equals(other.count)) {
            return false;
        }
        if (sum == null) {
            if (other.sum != null) {
                return false;
            }
        } else if (!sum.equals(other.sum)) {
            return false;
        }
        return true;
    }

    /**
     * 按照子节点对Avg进行计算.
     *
     * @param targetKey 目标指标
     * @param nodes     计算的节点
     * @return 计算结果
     */
    @Override
    public Double calculateChildNodes(TargetGettingKey targetKey, Collection nodes) {
        // Children with sums 10 and 2 and counts 4 and 1 give 12 / 5 = 2.4, not the mean of 2.5
        // and 2.0.
        Double sum_cell = sum.calculateChildNodes(new TargetGettingKey(this.sum, targetKey.getTargetName()), nodes);
        Double count_cell = count.calculateChildNodes(new TargetGettingKey(this.count, targetKey.getTargetName()), nodes);
        if (sum_cell != null && count_cell != null && count_cell.doubleValue() != 0) {
            return new Double(sum_cell.doubleValue() / count_cell.doubleValue());
        }
        return null;
    }

    /**
     * A汇总方法调用子节点汇总结果进行汇总.
     *
     * @param nodes 节点
     * @return 计算后的汇总结果
     */
    @Override
    public Double calculateChildNodes(Collection nodes) {
        Double sum_cell = sum.calculateChildNodes(nodes);
        Double count_cell = count.calculateChildNodes(nodes);
        // Same rule using the inner keys' own stored values; the result is null when either total
        // is null or the count is 0.
        if (sum_cell != null && count_cell != null && count_cell.doubleValue() != 0) {
            return new Double(sum_cell.doubleValue() / count_cell.doubleValue());
        }
        return null;
    }


}
