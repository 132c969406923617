/*
 * Exposes cosine to the formula engine: the first argument is taken as radians, passed to
 * Math.cos, and the result is wrapped by FunctionHelper.asNumber.
 */
package com.fr.function;

import com.fr.general.script.FunctionHelper;
import com.fr.script.AbstractFunction;
import com.fr.stable.Primitive;
import com.fr.stable.script.Function;

public class COS extends AbstractFunction {
    public Object run(Object[] args) {
        // With no arguments, or with a first argument that is not a Number, the error name value
        // is returned; arguments after the first are ignored.
        if (args.length < 1) {
            return Primitive.ERROR_NAME;
        } else {
            Object value = args[0];
            // Strings are not parsed, so text such as "0.5" gives the error rather than a cosine,
            // while the number 0.5 yields about 0.8776.
            return value instanceof Number ? FunctionHelper.asNumber(Math.cos(((Number)value).doubleValue())) : Primitive.ERROR_NAME;
        }
    }

    /**
     * Places the function in the MATH category.
     */
    public Function.Type getType() {
        return MATH;
    }

    public String getCN() {
        return "COS(number): 返回一个角度的余弦值。\nNumber:以弧度表示的需要求余弦值的角度。\n备注:\n    要把一个角度转换成弧度值，将角度乘于PI()/180。\n    COS(n*2*PI()+number)=COS(number)（其中n为整数，number从-pi到pi）。\n示例:\nCOS(0.5)等于0.877582562。\nCOS(30*PI()/180)等于0.866025404。";
    }

    public String getEN() {
        return "COS(number): Returns the cosine of the given angle.\nNumber is the angle in radians for which you want the cosine.\n\nRemarks:\n1. If the angle is in degrees, multiply it by PI()/180 or use the COS function to convert it to radians.\n2. COS(n*2*PI()+number)=COS(number), n is an integer, number is between -pi and pi.\n\nExample:\n   COS(0.5)=0.877582562\n   COS(30*PI()/180)=0.866025404";
    }
}
