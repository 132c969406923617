/*
 * Gives Present implementations defaults: present unwraps a Formula to its result and passes any
 * other value through, analyzeCorrelative does nothing, and clone is Object's shallow copy.
 */
package com.fr.base.present;

import com.fr.base.Formula;
import com.fr.script.Calculator;
import com.fr.stable.ColumnRow;
import com.fr.stable.script.CalculatorProvider;
import com.fr.stable.script.ExTool;

public abstract class AbstractPresent implements Present {

     public AbstractPresent() {
     }


   /**
     * 呈现数据
     * 默认先判断数据是否是公式，如果是，直接返回该公式的结果，
     * 反之，则返回数据本身
     */
    public Object present(Object obj, Calculator c) {
        // The calculator is not used here; a Formula yields getResult() without being evaluated
        // again.
        if(obj instanceof Formula)
            return ((Formula)obj).getResult();
        return obj;
    }

    /**
     * clone
     * @throws CloneNotSupportedException
     */
    public Object clone() throws CloneNotSupportedException {

        return super.clone();

    }


    /**
     * 分析相关性
     * @param provider
     * @param tool
     * @param cr
     */
    public void analyzeCorrelative(CalculatorProvider provider, ExTool tool, ColumnRow cr) {

    }


    /**
     * 判断两个presentation是否相等
     * @param obj 相比较的对象
     */
    public boolean equals(Object obj) {
        return true;
    }
}
