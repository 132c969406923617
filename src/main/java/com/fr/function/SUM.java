/*
 * Formula function SUM: SummaryFunction starts from init's 0, adds each argument after parseObject
 * turns it into a number, and returns the total as a number.
 */
package com.fr.function;

import com.fr.general.FArray;

/**
 * SUM(number1, number2, ...): the sum of the numbers, of arrays and ranges as well; text that
 * reads as a number counts, other values count 0.
 */
public class SUM extends SummaryFunction {

    protected double init() {
        return 0.0D;
    }

    protected double operation(double total, double value) {
        return total + value;
    }

    protected double parseObject(Object value) {
        if (value instanceof Number) {
            return ((Number) value).doubleValue();
        }
        // Arrays are summed element by element through recursion, so nested arrays flatten:
        // [1,[2,"3"]] gives 6.
        if (value instanceof FArray) {
            FArray array = (FArray) value;
            double sum = 0.0D;
            for (int i = 0; i < array.length(); i++) {
                sum += parseObject(array.elementAt(i));
            }
            return sum;
        }
        // Text is trimmed and then parsed, so "70" counts 70 and "abc" counts 0 instead of
        // failing.
        if (value instanceof String) {
            try {
                return Double.parseDouble(((String) value).trim());
            } catch (NumberFormatException e) {
                return 0.0D;
            }
        }
        // Booleans, dates, null and any other value count 0, so SUM("70",80,TRUE) is 150.
        return 0.0D;
    }

    public String getCN() {
        return "SUM(number1,number2,…): 求一个指定单元格区域中所有数字之和。\nNumber1,number2,…:1到30个参数或指定单元格区域中所有数字。\n示例:\nSUM(70,80)等于150。\nSUM(\"70\",80,TRUE)等于150，逻辑值\"TRUE\"作为0计算。";
    }

    public String getEN() {
        return "SUM(number1,number2,...): Adds all the numbers in a range of cells.\nNumber1, number2, ... are 1 to 30 arguments for which you want the total value or sum.\n\nExample:\n   SUM(70,80)=150\n   SUM(\"70\",80,TRUE)=150, the logical value TRUE counts as 0.";
    }
}
