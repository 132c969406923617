/*
 * Splits the text of the first argument at each occurrence of the text of the second and returns
 * the pieces as an array; arguments past the second are ignored.
 */
package com.fr.function;

import com.fr.general.FArray;
import com.fr.script.AbstractFunction;
import com.fr.stable.Primitive;
import com.fr.stable.script.Function;

import java.util.regex.Pattern;

/*
 * 字符串拆散成字符串数组
 * <p>SPLIT("HBC", "C")返回["HB"]
 */
public class SPLIT extends AbstractFunction {
    /**
     * 
     * 运行公式, 由它的子类去完成, 同时把结果返回
     * <p>这个方法既可以用于单元格公式, 也可以用于单元格以外的计算，所以参数是Object[]型的
     * @param args 运行公式必须的参数
     * @return 结果
     */
    public Object run(Object[] args) {
        // Fewer than two arguments gives the name error.
        if (args.length < 2){
            return Primitive.ERROR_NAME;
        }
        // Both arguments go through toString, so a number is split on its text: SPLIT(12.5, ".")
        // gives ["12", "5"].
        String str = args[0].toString();
        // The separator is taken literally, so "." or "|" split as any other text.
        String s = args[1].toString();
        // String.split drops trailing empty pieces, so SPLIT("HBC", "C") is ["HB"] and
        // SPLIT("a,,b,,", ",") is ["a", "", "b"]; leading and inner empty pieces are kept.
        return new FArray(str.split(Pattern.quote(s)));
    }

    /**
     * 
     * 返回类型
     * 
     * @return 类型
     */
    public Function.Type getType(){
        return Function.TEXT;
    }

    /**
     * 
     * 返回中文解释
     * 
     * @return 中文描述
     */
    public String getCN(){
        return "SPLIT(String1,String2)：返回由String2分割String1组成的字符串数组。\nString1：以双引号表示的字符串。\nString2：以双引号表示的分隔符。例如逗号\",\"\n示例:\nSPLIT(\"hello,world,yes\",\",\") = [\"hello\",\"world\",\"yes\"]。\nSPLIT(\"this is very good\",\" \") = [\"this\",\"is\",\"very\",\"good\"]。\n备注：\n如果只有一个参数，则返回一个错误。\n如果有多个参数，则只有前两个起作用。";
    }
    
    /**
     * 
     * 返回英文解释
     * 
     * @return 英文描述
     */
    public String getEN(){
        return "SPLIT(String1,String2)：return an array that is the composition of the result that String1 is split by String2. \nString1: a string of characters that is between double quotes.\nString2: a string of characters that is between double quotes.\nExample: \nSPLIT(\"hello,world\",\",\") = [\"hello\",\"world\"].\nSPLIT(\"this is very good\",\" \") = [\"this\",\"is\",\"very\",\"good\"].\nRemarks:\n1. if there is only one parameter, then SPLIT will return an error.\n2. If there are more than two parameters, only the first two works.";
    }

}
