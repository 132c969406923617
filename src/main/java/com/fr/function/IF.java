/*
 * Formula function IF: run returns the second or third argument depending on isTrue of the first,
 * which reads booleans, numbers, arrays and text.
 */
package com.fr.function;

import com.fr.general.FArray;
import com.fr.script.AbstractFunction;
import com.fr.stable.Primitive;
import com.fr.stable.script.Function;

/**
 * IF(boolean, value1, value2): value1 when the condition holds, else value2 (false when it is
 * not given). A number holds when it is not 0, a text when it is "true".
 */
public class IF extends AbstractFunction {

    public Object run(Object[] args) {
        // Fewer than two arguments give ERROR_NAME instead of an exception.
        if (args.length < 2) {
            return Primitive.ERROR_NAME;
        }
        if (isTrue(args[0])) {
            return args[1];
        }
        // IF(false, 1) gives FALSE, and a given third argument is returned as it is.
        return args.length > 2 ? args[2] : Boolean.FALSE;
    }

    private boolean isTrue(Object condition) {
        if (condition instanceof Boolean) {
            return ((Boolean) condition).booleanValue();
        }
        if (condition instanceof Number) {
            return ((Number) condition).doubleValue() != 0;
        }
        if (condition instanceof FArray) {
            // An empty array is false, and [0, 5] is false because only the first element counts.
            return ((FArray) condition).length() > 0 && isTrue(((FArray) condition).elementAt(0));
        }
        // Text holds only when, trimmed, it reads "true" in any case: " True " holds, but "1" does
        // not.
        return condition != null && "true".equalsIgnoreCase(condition.toString().trim());
    }

    public Function.Type getType() {
        return OTHER;
    }

    public String getCN() {
        return "IF(boolean,number1/string1,number2/string2):判断函数，boolean为true时返回第二个参数，为false时返回第三个。\n示例:\nIF(true,2,8)等于2。\nIF(false,\"first\",\"second\")等于second。";
    }

    public String getEN() {
        return "IF(boolean,value1,value2): Returns value1 if boolean is true and value2 if it is false.\n\nExample:\n   IF(true,2,8)=2\n   IF(false,\"first\",\"second\")=\"second\"";
    }
}
