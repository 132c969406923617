package com.fr.report.core.element;

import com.fr.base.FRContext;
import com.fr.data.SingleRowNameSpace;
import com.fr.general.ComparatorUtils;
import com.fr.script.Calculator;
import com.fr.stable.Primitive;
import com.fr.stable.UtilEvalError;
import com.fr.stable.script.Node;

import java.util.Comparator;

/**
 * Sorts Integer positions into rowIndices. Each sort formula is evaluated per row, and every
 * result is cached per (formula, position) pair.
 */
public class FormulaRowComparator implements Comparator {
	// 新增格子取值时参照的扩展元胞
	static ReportBox templateBox;

	private Node[] nodes;
	private boolean[] ascending;
	private int[] rowIndices;
	private Calculator creator;
	private SingleRowNameSpace formulaeSource;
    private Object[][] cache;


	/**
	 * 构造函数
	 * @param nodeArray 节点数组
	 * @param ascendingArray 升、降序数组
	 * @param rowIndices 排序行数组
	 * @param creator 计算器
	 */
	FormulaRowComparator(Node[] nodeArray, boolean[] ascendingArray, int[] rowIndices,
                         Calculator creator, SingleRowNameSpace formulaeSource) {
		this.nodes = nodeArray;
		this.ascending = ascendingArray;
		this.rowIndices = rowIndices;
		this.creator = creator;
		this.formulaeSource = formulaeSource;
		// Indexed as [formula][position]. A null entry means not yet computed, so a formula whose
		// result is null is evaluated again on every access.
		this.cache = new Object[nodeArray.length][rowIndices.length];
	}

	/**
	 * Compares its two arguments for order.  Returns a negative integer,
	 * zero, or a positive integer as the first argument is less than, equal
	 * to, or greater than the second.<p>
	 *
	 * In the foregoing description, the notation
	 * <tt>sgn(</tt><i>expression</i><tt>)</tt> designates the mathematical
	 * <i>signum</i> function, which is defined to return one of <tt>-1</tt>,
	 * <tt>0</tt>, or <tt>1</tt> according to whether the value of
	 * <i>expression</i> is negative, zero or positive.<p>
	 *
	 * The implementor must ensure that <tt>sgn(compare(x, y)) ==
	 * -sgn(compare(y, x))</tt> for all <tt>x</tt> and <tt>y</tt>.  (This
	 * implies that <tt>compare(x, y)</tt> must throw an exception if and only
	 * if <tt>compare(y, x)</tt> throws an exception.)<p>
	 *
	 * The implementor must also ensure that the relation is transitive:
	 * <tt>((compare(x, y)>0) && (compare(y, z)>0))</tt> implies
	 * <tt>compare(x, z)>0</tt>.<p>
	 *
	 * Finally, the implementer must ensure that <tt>compare(x, y)==0</tt>
	 * implies that <tt>sgn(compare(x, z))==sgn(compare(y, z))</tt> for all
	 * <tt>z</tt>.<p>
	 *
	 * It is generally the case, but <i>not</i> strictly required that
	 * <tt>(compare(x, y)==0) == (x.equals(y))</tt>.  Generally speaking,
	 * any comparator that violates this condition should clearly indicate
	 * this fact.  The recommended language is "Note: this comparator
	 * imposes orderings that are inconsistent with equals."
	 *
	 * @param o1 the first object to be compared.
	 * @param o2 the second object to be compared.
	 * @return a negative integer, zero, or a positive integer as the
	 *         first argument is less than, equal to, or greater than the
	 *         second.
	 * @throws ClassCastException if the arguments' types prevent them from
	 *                            being compared by this Comparator.
	 */
	public int compare(Object o1, Object o2) {
		// Arguments are positions into rowIndices, not sheet row numbers.
		int idx1 = ((Integer) o1).intValue();
		int idx2 = ((Integer) o2).intValue();
        int ret = 0;
        // Formulas are tried in order and the first non-zero result decides. A false ascending
        // flag reverses that formula's result. All zero means equal.
        for (int i = 0, len = cache.length; i < len; i++) {
            ret = ComparatorUtils.compare(getCellValue(i, idx1), getCellValue(i, idx2));
            if (ret != 0) {
                ret = ascending[i] ? ret : -ret;
                break;
            }
        }

		return ret;
	}

    /**
     * 计算序列行的一个单元格
     *
     * @param index1 公式编号
     * @param index0 序列行编号
     * @return 计算的结果
     */
    private Object getCellValue(int index1, int index0) {
        Object cv = cache[index1][index0];
        if (cv == null) {
            int rowIndex = this.rowIndices[index0];
            SingleRowNameSpace formulaeSource = this.formulaeSource;
            // The shared namespace must point at the row before evaluating, because the formula
            // reads the row through it. This makes one comparator unusable from several threads at
            // once.
            formulaeSource.setRowIndex(rowIndex);
            try {
                cv = this.creator.evalValue(this.nodes[index1]);
            } catch (UtilEvalError ex) {
                String err =
                        "error happens at calculate formula\n" +
                        "formula expression is " + this.nodes[index1] + "\n" +
                        "error message is " + ex.getMessage();
                FRContext.getLogger().error(err, ex);
                // A failing formula is logged once and cached as Primitive.NULL, so it is not
                // retried and sorts as that value.
                cv = Primitive.NULL;
            }
            cache[index1][index0] = cv;
        }
        return cv;
    }
}
