/*
 * Base for measures computed from other measures instead of from table columns. It passes null to
 * BITableKey and holds a name plus targetMap, which links names used in a formula to other
 * measures. doCalculator ignores the table index and getter and hands the root node to the
 * subclass's calCalculateTarget. The null or no-op summary, group-map and filter methods mean it
 * has no table data or filter of its own.
 */
package com.fr.bi.cube.engine.calculator.key.cal;

import com.fr.bi.cube.engine.calculator.SumaryCalculator;
import com.fr.bi.cube.engine.calculator.key.BITargetKey;
import com.fr.bi.cube.engine.calculator.key.TargetGettingKey;
import com.fr.bi.cube.engine.index.GroupValueIndex;
import com.fr.bi.cube.engine.index.collection.CubeCollectionGetter;
import com.fr.bi.cube.engine.index.loader.TableIndex;
import com.fr.bi.cube.engine.result.Node;
import com.fr.bi.cube.engine.store.BITableKey;

import java.util.Map;

public abstract class BICalculatorTargetKey extends BITableKey implements BITargetKey {
    private static final long serialVersionUID = 1212276867649498993L;
    private String targetName;

    /**
     * 当前运算时使用的是什么指标
     */
    protected String getTargetName() {
        return targetName;
    }

    /**
     * Subclasses look values up by block name and use them as keys for node summary values or cast
     * them to TargetGettingKey.
     */
    protected Map targetMap;
    /**
     * Transient, so after deserialization it is null until createTargetKey rebuilds it.
     */
    private transient TargetGettingKey targetGettingKey;

    public BICalculatorTargetKey(String targetName, Map targetMap) {
        super(null);
        this.targetName = targetName;
        this.targetMap = targetMap;
    }

    public abstract boolean isAllFieldsReady(Node node);

    public abstract void calCalculateTarget(Node node);

    @Override
    public void doCalculator(TableIndex ti, Node rootNode, CubeCollectionGetter cgetter) {
        calCalculateTarget(rootNode);
    }

    protected TargetGettingKey createTargetKey() {
        // Created once and reused, so every node stores this measure's result under the same key
        // object.
        if (targetGettingKey == null) {
            targetGettingKey = new TargetGettingKey(this, targetName);
        }
        return targetGettingKey;
    }


    @Override
    public int hashCode() {
        final int prime = 31;
        int result = 1;
        // Mixes the subclass's summary type with targetName.
        result = prime * result + getSumaryType();
        result = prime * result
                + ((targetName == null) ? 0 : targetName.hashCode());
        return result;
    }

    @Override
    public boolean equals(Object obj) {
        if (this == obj)
            return true;
        if (obj == null)
            return false;
        // The class check keeps keys of different subclasses from ever being equal, even with the
        // same name.
        if (getClass() != obj.getClass())
            return false;
        BICalculatorTargetKey other = (BICalculatorTargetKey) obj;
        if (targetName == null) {
            if (other.targetName != null)
                return false;
        } else if (!targetName.equals(other.targetName))
            return false;
        return true;
    }

    //计算指标没有汇总计算器，返回null
    public SumaryCalculator createSumaryCalculator(TableIndex tk, Node node, CubeCollectionGetter explanationValueMap) {

        return null;
    }

    public CubeCollectionGetter createGroupValueMap() {
        return null;
    }

    public BITargetKey[] createCalcualteTargets() {
        return null;
    }

    @Override
    public void calculateFilterIndex() {

    }

    @Override
    public GroupValueIndex getFilterIndex() {
        return null;
    }

    @Override
    public boolean userFilter() {
        return false;
    }
}
