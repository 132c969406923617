package com.fr.function;

import com.fr.script.AbstractFunction;
import com.fr.stable.ColumnRow;
import com.fr.stable.script.CalculatorProvider;
import com.fr.stable.script.Function;

/**
 * 
 * 返回行号, 必须是用于条件属性中, 返回当前单元格行号.
 * <p>示例, 如果当前单元格为A5, 在A5中写入ROW(), 则返回5
 */
public class ROW extends AbstractFunction {

    /**
     * 
     * 运行公式, 由它的子类去完成, 同时把结果返回
     * <p>这个方法既可以用于单元格公式, 也可以用于单元格以外的计算，所以参数是Object[]型的
     * @param args 运行公式必须的参数
     * @return 结果
     */
    public Object run(Object[] args) {
        // An explicit ColumnRow attribute on the calculator takes priority; the current cell is
        // only the fallback.
        ColumnRow cr = null;
        CalculatorProvider cp = getCalculator();
        if (cp != null){
            cr = 
              (ColumnRow)cp.getAttribute(ColumnRow.class);
        }
        if (cr == null){
            // When no calculator is set, cp is null here and this call throws.
            cr = cp.getCurrentColumnRow();
        }
        
        // getRow() is zero-based, so row index 4 (cell A5) yields 5; with no position the result
        // is 0.
        return (cr != null) ? new Integer(cr.getRow() + 1) : new Integer(0);
        
    }

    /**
     * 返回类型
     * @return 类型
     */
    public Function.Type getType(){
        return Function.REPORT;
    }

    /**
     * 返回中文解释
     * @return 中文描述
     */
    public String getCN(){
        return "ROW()返回当前单元格的行号，必须使用于条件属性中\n示例:\n如果当前单元格为A5，在A5中写入\"=ROW()\"则返回5。\n如果当前单元格为B8，在B8中写入\"=ROW()\"则返回8。";
    }
    
    /**
     * 返回英文解释
     * @return 英文描述
     */
    public String getEN(){
        return "";
    }
}
