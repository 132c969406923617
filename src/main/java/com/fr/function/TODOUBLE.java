/*
 * Turns its first argument into a Double: a Number is widened through doubleValue, anything else
 * is parsed from its string form, and text that does not parse yields 0.0 after the error is
 * logged.
 */
package com.fr.function;

import com.fr.base.FRContext;
import com.fr.script.AbstractFunction;
import com.fr.stable.Primitive;
import com.fr.stable.script.Function;

public class TODOUBLE extends AbstractFunction {
    public Object run(Object[] args) {
        // Calling with no arguments gives ERROR_NAME rather than a number.
        if (args.length < 1) {
            return Primitive.ERROR_NAME;
        }
        if (args.length > 0) {
            Object a = args[0];
            if (a instanceof Number) {
                return new Double(((Number)a).doubleValue());
            } else {
                try {
                    // Concatenating with "" gives a null argument the text "null", which fails to
                    // parse and so also ends at 0.0.
                    return new Double(Double.parseDouble(a + ""));
                } catch (NumberFormatException ex) {
                    FRContext.getLogger().error(ex.getMessage(), ex);
                }
            }
        }
        
        return new Double(0);
    }
    
    public Function.Type getType() {
        return TEXT;
    }
    
    public String getCN() {
        return "TODOUBLE(text): 将文本转换成Double对象。\n" +
                "Text:需要转换的文本。\n" +
                "示例:\n" +
                "TODOUBLE(\"123.21\")等于 new Double(123.21)。";
    }

    public String getEN() {
        return "TODOUBLE(text): Convert text to Double object.\n\nExample:\n" +
                "TODOUBLE(\"123.21\") = new Double(123.21)。";
    }
}
