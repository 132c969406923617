/*
 * Strips leading and trailing characters up to the space character from the string form of the
 * first argument, returning ERROR_NAME when there is none.
 */
package com.fr.function;

import com.fr.script.AbstractFunction;
import com.fr.stable.Primitive;
import com.fr.stable.script.Function;

/**
 * 去除文本首尾的空白字符。
 */
public class TRIM extends AbstractFunction {
    /**
     * 返回去除首尾空白后的文本，参数为null时原样返回。
     */
    public Object run(Object[] vls) {
        if (vls.length < 1) {
            return Primitive.ERROR_NAME;
        }
        
        Object a = vls[0];
        if (a != null) {
            // String.trim leaves inner runs untouched, so " a  b " becomes "a  b"; a non-string
            // such as the number 12 becomes "12" first.
            return (a + "").trim();
        } else {
            return a;
        }
    }
    
    public Function.Type getType() {
        return TEXT;
    }
    
    public String getCN() {
        return "TRIM(text): 清除文本中所有空格，单词间的单个空格除外，也可用于带有不规则空格的文本。\n" +
                "Text:需要清除空格的文本。\n" +
                "示例:\n" +
                "TRIM(\" Monthly Report\")等于Monthly Report。";
    }

    public String getEN() {
        return "TRIM(text): Removes all spaces from text except for single spaces between words. " +
                "Use TRIM on text that you have received from another application that may " +
                "have irregular spacing.\nText is the text from which you want spaces " +
                "removed.\n\nExample:\n   TRIM(\" Monthly Report\") = \"Monthly Report\"";
    }
}
