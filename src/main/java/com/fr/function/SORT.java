package com.fr.function;

import com.fr.base.FRContext;
import com.fr.script.AbstractFunction;
import com.fr.stable.UtilEvalError;
import com.fr.stable.script.Function;

/**
 * 
 * 排名
 * <p>= SORT(A1) 等同于 =COUNT(A1[!0]{A1 &gt; $A1}) + 1.
 * <p>= SORT(A1, false) 等同于 =COUNT(A1[!0]{A1 &lt; $A1}) + 1.
 */
public class SORT extends AbstractFunction {
    /**
     * 
     * 运行公式, 由它的子类去完成, 同时把结果返回
     * <p>这个方法既可以用于单元格公式, 也可以用于单元格以外的计算，所以参数是Object[]型的
     * @param args 运行公式必须的参数
     * @return 结果
     */
    public Object run(Object[] args) {
        // The first argument's text is spliced into a formula, so it must be a cell reference text
        // such as "A1"; no arguments throws.
        String arg1 = args[0].toString();
        boolean asc = true;
        if (args.length > 1){
            // Any text other than "true" (case-insensitive) counts as false, i.e. descending.
            asc = Boolean.valueOf(args[1].toString()).booleanValue();
        }

        // For "A1" ascending this builds count(A1[!0]{A1>$A1}) + 1: one plus the number of larger
        // values.
        String formula = "count("
                         + arg1
                         + "[!0]{"
                         + arg1
                         + (asc ? ">" : "<")
                         + "$"
                         + arg1
                         + "}) + 1"; 
        Object ret = null;
        try {
            ret = getCalculator().eval(formula);
        } catch (UtilEvalError e) {
            // An evaluation error is logged and the function returns null.
            FRContext.getLogger().error(e.getMessage());
        }
        return ret;
    }

    /**
     * 返回类型
     * @return 类型
     */
    public Function.Type getType(){
        return Function.HA;
    }

    /**
     * 返回中文解释
     * @return 中文描述
     */
    public String getCN(){
        return "排名公式, =SORT(A1)等同于=COUNT(A1[!0]{A1 > $A1}) + 1, 默认升序排列, 如需要降序, 则传递参数false,\n =SORT(A1, false)等同于=COUNT(A1[!0]{A1 < $A1}) + 1.";
    }
    
    /**
     * 返回英文解释
     * @return 英文描述
     */
    public String getEN(){
        return "";
    }

}
