/*
 * Returns 1, -1 or 0 according to the sign of the first numeric argument, skipping any arguments
 * that are not numbers.
 */
package com.fr.function;

import com.fr.script.AbstractFunction;
import com.fr.stable.Primitive;
import com.fr.stable.script.Function;

/**
 * 
 * 返回数字的符号。当数字为正时返回1, 为0时返回0, 为负时返回-1.
 * <pre>Example:
 * SIGN(10) = 1
 * SIGN(-0.00001) = -1
 * SIGN(4-4) = 0</pre>
 */
public class SIGN extends AbstractFunction {
    /**
     * 
     * 运行公式, 由它的子类去完成, 同时把结果返回
     * <p>这个方法既可以用于单元格公式, 也可以用于单元格以外的计算，所以参数是Object[]型的
     * @param args 运行公式必须的参数
     * @return 结果
     */
    public Object run(Object[] args) {
        // Only a call with no arguments gives the name error; non-numeric arguments are tolerated.
        if (args.length < 1){
            return Primitive.ERROR_NAME;
        }
        Object ret = null;
        // The first Number found decides the result and later arguments are not looked at, so
        // SIGN("x", -3, 5) is -1.
        for (int i = 0; i < args.length; i++) {
            Object object = args[i];
            if (object instanceof Number){
                double d = ((Number)object).doubleValue();
                if (d > 0){
                    return new Integer(1);
                }

                if (d < 0){
                    return new Integer(-1);
                }
                
                // NaN fails all three comparisons, so the loop moves on to the next argument
                // instead of returning.
                if (d == 0){
                    return new Integer(0);
                }
            }
        }
        // Reached when no argument is a non-NaN number, e.g. SIGN("abc"), which therefore yields
        // 0.
        if (ret == null){
            ret = new Integer(0);
        }
        return ret;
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
        return "SIGN(number):返回数字的符号。当数字为正数时返回 1，为零时返回 0，为负数时返回 -1。\nNumber:为任意实数。\n示例:\nSIGN(10) 等于 1\nSIGN(4-4) 等于 0\nSIGN(-0.00001) 等于 -1\n";
    }
    
    /**
     * 
     * 返回英文解释
     * 
     * @return 英文描述
     */
    public String getEN(){
        return "SIGN(number): Determines the sign of a number. Returns 1 if the number is positive, zero (0) if the number is 0, and -1 if the number is negative.\nNumber is any real number.\n\nExample:\n   SIGN(10) = 1\n   SIGN(4-4) = 0\n   SIGN(-0.00001) = -1\n";
    }
}
