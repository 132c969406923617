/*
 * Computes a formula measure. The expression is a sequence of blocks, each either a reference to
 * another measure (looked up in targetMap by its value) or literal formula text. Each evaluation
 * builds a string starting with "=" by putting numbers in place of the references, then evaluates
 * it with a Calculator shared by all instances. calCalculateTarget writes a result into every node
 * of a tree. The calculateChildNodes overloads first have each referenced measure aggregate over a
 * collection, then evaluate the formula on those numbers.
 */
package com.fr.bi.cube.engine.calculator.key.cal;

import com.fr.bi.cube.engine.calculator.key.TargetGettingKey;
import com.fr.bi.cube.engine.io.CubeUtils;
import com.fr.bi.cube.engine.result.Node;
import com.fr.bi.report.data.target.cal.BIFormulaCalculateTarget;
import com.fr.script.Calculator;

import java.util.Arrays;
import java.util.Collection;
import java.util.Map;

public class BIFormulaCalculatorTargetKey extends BICalculatorTargetKey {
    private static final long serialVersionUID = -1378991198704429207L;
    private BIFormulaCalculateTarget.Block[] expression;
    private static Calculator calculator = Calculator.createCalculator();

    public BIFormulaCalculatorTargetKey(BIFormulaCalculateTarget.Block[] expression, String targetName, Map targetMap) {
        super(targetName, targetMap);
        this.expression = expression;
    }

    @Override
    public boolean isAllFieldsReady(Node node) {
        // Walks the first-child chain to the leftmost leaf; only that node is checked.
        while (node.getFirstChild() != null) {
            node = node.getFirstChild();
        }
        for (int i = 0, len = expression.length; i < len; i++) {
            BIFormulaCalculateTarget.Block block = expression[i];
            if (block.isTarget()) {
                // Readiness fails if a referenced name has no mapping or the leaf has no value for
                // it yet.
                Object tkey = targetMap.get(block.getValue());
                if (tkey == null) {
                    return false;
                }
                Object v = node.getSumaryValue(tkey);
                if (v == null) {
                    return false;
                }
            }
        }
        return true;
    }

    /**
     * For example, blocks [ref a, "+", ref b] with a = 3 and b unmapped give "=3.0+0"; a
     * non-numeric value also becomes 0.
     */
    private String createCalculatorFormulaContent(Node node) {
        StringBuffer sb = new StringBuffer().append("=");
        for (int i = 0, len = expression.length; i < len; i++) {
            BIFormulaCalculateTarget.Block block = expression[i];
            if (block.isTarget()) {
                Object tkey = targetMap.get(block.getValue());
                if (tkey == null) {
                    sb.append(0);
                } else {
                    Object p = node.getSumaryValue(tkey);
                    if (p instanceof Number) {
                        sb.append(((Number) p).doubleValue());
                    } else {
                        sb.append(0);
                    }
                }
                continue;
            } else {
                sb.append(block.getValue());
            }
        }
        return sb.toString();
    }

    @Override
    public int getSumaryType() {
        return 0;
    }

    @Override
    public void calCalculateTarget(Node node) {
        String formula = createCalculatorFormulaContent(node);
        Object result = null;
        if(formula != null){
            // Any evaluation failure is swallowed, leaving the node without a value for this key;
            // the walk still continues into the children.
            try {
                result = calculator.evalValue(formula);
                node.setSumaryValue(createTargetKey(), result);
            } catch (Throwable t) {

            }
        }
        // Recursing in preorder gives every node in the subtree its own result from its own
        // summary values.
        int len = node.getChildLength();
        for (int i = 0; i < len; i++) {
            calCalculateTarget(node.getChild(i));
        }
    }

    @Override
    public int hashCode() {
        final int prime = 31;
        int result = super.hashCode();
        // Hashes the expression contents to match the Arrays.equals comparison in equals.
        result = prime * result + CubeUtils.hashCode(expression);
        return result;
    }

    @Override
    public boolean equals(Object obj) {
        if (this == obj)
            return true;
        if (obj == null)
            return false;
        if (getClass() != obj.getClass())
            return false;
        BIFormulaCalculatorTargetKey other = (BIFormulaCalculatorTargetKey) obj;
        // Like hashCode, this calls super.equals, so targetName is compared here too.
        if (!super.equals(obj))
            return false;
        if (!Arrays.equals(expression, other.expression))
            return false;
        return true;
    }

    @Override
    public Double calculateChildNodes(TargetGettingKey tkey, Collection fetchObjects) {
        Object result = null;
        StringBuffer sb = new StringBuffer().append("=");
        for (int i = 0, len = expression.length; i < len; i++) {
            BIFormulaCalculateTarget.Block block = expression[i];
            if (block.isTarget()) {
                // Values in targetMap must be TargetGettingKeys here, or the cast throws.
                TargetGettingKey key = (TargetGettingKey) targetMap.get(block.getValue());
                if (key == null) {
                    sb.append(0);
                    continue;
                }
                // Each referenced measure aggregates over the same objects; a null aggregate is
                // written as 0.
                Double value = key.getTargetKey().calculateChildNodes(key, fetchObjects);
                if(value == null){
                    value = new Double(0);
                }
                sb.append(value.doubleValue());
            } else {
                sb.append(block.getValue());
            }
        }
        String formula = sb.toString();
        try {
            result = calculator.evalValue(formula);
        } catch (Throwable t) {

        }
        // A failed evaluation or a non-numeric result returns null.
        if ((result instanceof Number)) {
            return new Double(((Number) result).doubleValue());
        }
        return null;
    }

    @Override
    public Double calculateChildNodes(Collection nodes) {
        Object result = null;
        StringBuffer sb = new StringBuffer().append("=");
        for (int i = 0, len = expression.length; i < len; i++) {
            BIFormulaCalculateTarget.Block block = expression[i];
            if (block.isTarget()) {
                TargetGettingKey key =  (TargetGettingKey) targetMap.get(block.getValue());
                if (key == null) {
                    sb.append(0);
                    continue;
                }
                Double value  = key.getTargetKey().calculateChildNodes(nodes);
                if(value == null){
                    value = new Double(0);
                }
                sb.append(value.doubleValue());
            } else {
                sb.append(block.getValue());
            }
        }
        String formula = sb.toString();
        try {
            result = calculator.evalValue(formula);
        } catch (Throwable t) {

        }
        if ((result instanceof Number)) {
            return new Double(((Number) result).doubleValue());
        }
        return null;
    }


}
