/*
 * Returns the hyperbolic cosine of the first argument when it is a Number, and the error name
 * value otherwise or when no argument is given.
 */
package com.fr.function;

import com.fr.general.script.FunctionHelper;
import com.fr.script.AbstractFunction;
import com.fr.stable.Primitive;
import com.fr.stable.script.Function;

public class COSH extends AbstractFunction {
    public Object run(Object[] args) {
        if (args.length < 1) {
            return Primitive.ERROR_NAME;
        } else {
            Object value = args[0];
            if (value instanceof Number) {
                double number = ((Number)value).doubleValue();
                // Evaluates (e^-x + e^x)/2 directly: x = 0 gives (1 + 1)/2 = 1, and x = 3 gives
                // about 10.0677. The result is the same for x and -x, and for large |x| Math.pow
                // overflows to infinity.
                return FunctionHelper.asNumber((Math.pow(Math.E, -number) + Math.pow(Math.E, number)) / 2.0D);
            } else {
                return Primitive.ERROR_NAME;
            }
        }
    }

    public Function.Type getType() {
        return MATH;
    }

    public String getCN() {
        return "COSH(number): 返回一个数值的双曲线余弦值。\nNumber:需要求其双曲线余弦值的一个实数。\n备注:\n   双曲线余弦值计算公式为: ，其中e是自然对数的底，e=2.71828182845904。\n示例:\nCOSH(3)等于10.06766200。\nCOSH(5)等于74.20994852。\nCOSH(6)等于201.7156361。";
    }

    public String getEN() {
        return "COSH(number): Returns the hyperbolic cosine of a number.\nNumber is any real number for which you want to find the hyperbolic cosine.\n\nExample:\n   COSH(3)=10.06766200\n   COSH(5)=74.20994852\n   COSH(6)=201.7156361";
    }
}
