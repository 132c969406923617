/*
 * Formats the first argument as octal text after turning it into a number with
 * Utils.objectToNumber and narrowing it to an int; no argument gives ERROR_NAME.
 */
package com.fr.function;

import com.fr.base.Utils;
import com.fr.script.AbstractFunction;
import com.fr.stable.Primitive;
import com.fr.stable.script.Function;

/**
 * 要实现8进制的难点是：如何将十进制的整数转化成8进制的表示形式。
 * Java中的Integer类提供了方法：Integer.toOctalString，并且返回是原十进制整数
 * 的8进制的数值表示。这样可以简化函数的代码实现。
 */
public class TOOCTAL extends AbstractFunction {
    /**
	 * 返回十进制整数int在八进制查找下的字符串表示。
	 */
	public Object run(Object[] vls) {
		if (vls.length < 1) {
			return Primitive.ERROR_NAME;
		}
		// Negative input is printed in its 32-bit two's-complement form, so -1 gives
		// "37777777777".
		return Integer.toOctalString(Utils.objectToNumber(vls[0],
				false).intValue());
	}
    
    public Function.Type getType() {
		return MATH;
	}

    public String getCN() {
    	return "TOOCTAL(int): 将一个十进制整型数转换成八进制表示的字符串。\n" +
    		    "int:表示需要进行转换的十进制整数。\n" +
    		    "示例:\n" +
    		    "TOOCTAL(10)等于 \"12\"。\n" +
    		    "TOOCTAL(20)等于 \"24\"。";
    }

	public String getEN() {
	    return "";
	}
}
