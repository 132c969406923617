/*
 * Counts items across its arguments. run starts from init, gets each argument's count from
 * parseObject and adds it to the running total with operation. It then wraps the total as a
 * number. Null arguments are skipped before parseObject is reached.
 */
package com.fr.function;

import com.fr.general.FArray;
import com.fr.general.script.FunctionHelper;
import com.fr.stable.Primitive;

public class COUNT extends SummaryFunction {
    public Object run(Object[] args) {
        if (args.length < 1) {
            // With no arguments the result is an Integer 0 and does not go through
            // FunctionHelper.asNumber.
            return new Integer(0);
        } else {
            double result = this.init();

            for(int i = 0; i < args.length; ++i) {
                Object arg = args[i];
                if (arg != null) {
                    double count = this.parseObject(arg);
                    // Example: COUNT([1,"a"], 5, null) adds 2 for the array and 1 for the 5, and
                    // skips the null, giving 3.
                    result = this.operation(result, count);
                }
            }

            return FunctionHelper.asNumber(result);
        }
    }

    protected double init() {
        return 0.0D;
    }

    protected double operation(double total, double count) {
        return total + count;
    }

    protected double parseObject(Object value) {
        if (value instanceof FArray) {
            // An array counts all of its elements, whatever their type, without inspecting them.
            return (double)((FArray)value).length();
        } else {
            // Primitive values count as zero; every other non-null object counts as one, whether
            // or not it is numeric.
            return value != null && !(value instanceof Primitive) ? 1.0D : 0.0D;
        }
    }

    public String getCN() {
        return "COUNT(value1,value2,…): 计算数组或数据区域中所含项的个数。\nValue1,value2,…:可包含任何类型数据的参数。";
    }

    public String getEN() {
        return "COUNT(value1,value2,…): Counts the number of cells that contain numbers and also numbers within the list of arguments.\nValue1, value2, ...  are 1 to 30 arguments that can contain or refer to a variety of different types of data, but only numbers are counted.\n\nRemarks:\n1. Arguments that are numbers, dates, or text representations of numbers are counted; arguments that are error values or text that cannot be translated into numbers are ignored. \n2. If an argument is an array or reference, only numbers in that array or reference are counted. Empty cells, logical values, text, or error values in the array or reference are ignored. If you need to count logical values, text, or error values, use the COUNTA function. ";
    }
}
