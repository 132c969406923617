/*
 * Computes the sine, in radians, of the first numeric argument and returns it through
 * FunctionHelper.asNumber.
 */
package com.fr.function;

import com.fr.general.script.FunctionHelper;
import com.fr.script.AbstractFunction;
import com.fr.stable.Primitive;
import com.fr.stable.script.Function;

/**
 * 
 * 返回正弦值.
 * <pre>Example:
 * SIN(10)    = -0.544021111
 * SIN(PI()/2) = 1</pre>
 */
public class SIN extends AbstractFunction {
    /**
     * 
     * 运行公式, 由它的子类去完成, 同时把结果返回
     * <p>这个方法既可以用于单元格公式, 也可以用于单元格以外的计算，所以参数是Object[]型的
     * @param args 运行公式必须的参数
     * @return 结果
     */
    public Object run(Object[] args) {
        // An empty argument list gives the name error.
        if (args.length < 1){
            return Primitive.ERROR_NAME;
        }
        // If no argument is a Number, d keeps this 0 and the result is 0 rather than an error.
        double d = 0;
        // Arguments before the first Number are skipped and those after it ignored, so SIN("a",
        // 10) gives sin(10), about -0.544.
        for (int i = 0; i < args.length; i++) {
            Object object = args[i];
            if (object instanceof Number){
                // Math.sin yields NaN for an infinite or NaN input.
                d = Math.sin(((Number)object).doubleValue());
                break;
            }
        }
        return FunctionHelper.asNumber(d);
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
        return "SIN(number): 计算给定角度的正弦值。\nNumber:待求正弦值的以弧度表示的角度。\n备注:\n    如果参数的单位是度，将其乘以PI()/180即可转换成弧度。\n示例:\nSIN(10)等于-0.5440211108893698。\nSIN(45*PI()/180)等于0.707106781。";
    }
    
    /**
     * 
     * 返回英文解释
     * 
     * @return 英文描述
     */
    public String getEN(){
        return "SIN(number): Returns the sine of the given angle.\nNumber is the angle in radians for which you want the sine.\n\nRemarks:\n    If your argument is in degrees, multiply it by PI()/180 or use the RADIANS function to convert it to radians.\n\nExample:\n   SIN(10) = -0.544021111\n   SIN(45*PI()/180) = 0.707106781";
    }
}
