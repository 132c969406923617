/*
 * Copies the elements of a single array argument into a list, sorts them by their natural ordering
 * and returns them as a new array; the input array is only read.
 */
package com.fr.function;

import com.fr.base.FRContext;
import com.fr.general.FArray;
import com.fr.script.AbstractFunction;
import com.fr.stable.Primitive;
import com.fr.stable.script.Function;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/**
 * 返回数组array排过序的数组.<p>
 * 示例：<p>
 * SORTARRAY([3, 4, 4, 5, 1, 5, 7])返回[1, 3, 4, 4, 5, 5, 7].<p>
 * 注意：数组array的元素类型必须一样，并且要可比较。
 */
public class SORTARRAY extends AbstractFunction {
    /**
     * 
     * 运行公式, 由它的子类去完成, 同时把结果返回
     * <p>这个方法既可以用于单元格公式, 也可以用于单元格以外的计算，所以参数是Object[]型的
     * @param args 运行公式必须的参数
     * @return 结果
     */
    public Object run(Object[] args) {
        // Exactly one argument is allowed, and it must be an array; otherwise the result is a
        // value error.
        if (args.length != 1){
            return Primitive.ERROR_VALUE;
        }
        
        Object o1 = args[0];
        if (!(o1 instanceof FArray)){
            return Primitive.ERROR_VALUE;
        }
        FArray temp = (FArray)o1;
        List tl = new ArrayList();
        for (int i = 0; i < temp.length(); i++) {
            tl.add(temp.elementAt(i));
        }
        
        try{
            // Collections.sort is stable, so equal elements keep their order; mixed types such as
            // a number and a string, or a null element, make it throw.
            Collections.sort(tl);
        } catch(Exception e){
            // The failure is logged and an array is still returned instead of an error.
            FRContext.getLogger().error(e.getMessage(), e);
        }
        return new FArray(tl);
    }

    /**
     * 返回类型
     * @return 类型
     */
    public Function.Type getType(){
        return Function.ARRAY;
    }

    /**
     * 返回中文解释
     * @return 中文描述
     */
    public String getCN(){
        return "SORTARRAY(array):返回数组array排过序的数组。\n示例：\nSORTARRAY([3, 4, 4, 5, 1, 5, 7])返回[1, 3, 4, 4, 5, 5, 7].\n注意：数组array的元素类型必须一样，并且要可比较。";
    }
    
    /**
     * 返回英文解释
     * @return 英文描述
     */
    public String getEN(){
        return "";
    }
}
