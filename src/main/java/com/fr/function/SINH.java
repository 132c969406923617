/*
 * Computes the hyperbolic sine of its first argument as (e^x - e^-x) / 2, returning the name error
 * when that argument is not a number.
 */
package com.fr.function;

import com.fr.script.AbstractFunction;
import com.fr.stable.Primitive;
import com.fr.stable.script.Function;

public class SINH extends AbstractFunction {
    /**
     * 
     * 运行公式, 由它的子类去完成, 同时把结果返回
     * <p>这个方法既可以用于单元格公式, 也可以用于单元格以外的计算，所以参数是Object[]型的
     * @param args 运行公式必须的参数
     * @return 结果
     */
    public Object run(Object[] args) {
        if (args.length < 1){
            return Primitive.ERROR_NAME;
        }
        // Only the first argument is used; extra arguments are ignored.
        Object o = args[0];
        if (o instanceof Number){
            double number = ((Number)o).doubleValue();
            // For x = 1 this is (2.718281828 - 0.367879441) / 2 = 1.175201194; once |x| passes
            // roughly 709.8, Math.pow overflows and the result becomes positive or negative
            // infinity.
            return new Double((Math.pow(Math.E, number) - Math.pow(Math.E, -number))/2);
        }
        return Primitive.ERROR_NAME;
    }

    /**
     * 
     * 返回类型
     * 
     * @return 类型
     */
    public Function.Type getType(){
        return Function.MATH;
    }

    /**
     * 
     * 返回中文解释
     * 
     * @return 中文描述
     */
    public String getCN(){
        return "SINH(number):返回某一数字的双曲正弦值。\nnumber:为任意实数。\n示例:\nSINH(1) 等于 1.175201194\nSINH(-1) 等于 -1.175201194";
    }
    
    /**
     * 
     * 返回英文解释
     * 
     * @return 英文描述
     */
    public String getEN(){
        return "SINH(number): Returns the hyperbolic sine of a number.\nnumber is any real number.\n\nExample:\n   SINH(1) = 1.175201194\n   SINH(-1) = -1.175201194";
    }
}
