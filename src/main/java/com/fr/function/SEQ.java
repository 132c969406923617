/*
 * Counts calls per distinct first argument, keeping the counters in a map stored as an attribute
 * of the current calculator; the map is created on first use, so each calculator keeps its own
 * counts.
 */
package com.fr.function;

import com.fr.script.AbstractFunction;
import com.fr.stable.script.CalculatorProvider;
import com.fr.stable.script.Function;

import java.util.HashMap;
import java.util.Map;

/**
 * 
 * 表示此函数执行的次数, 按参数分别计数.
 * <p>示例: SEQ()在第一次执行时, 结果为1; SEQ()在第二次执行时, 结果为2.
 */
public class SEQ extends AbstractFunction {
    
    /**
     * Private key under which the counter map is stored on the calculator; it is also the lock
     * taken for every increment.
     */
    private static final Object SEQMAP = new Object();
    private static final Object NULL = new Object();
    
    /**
     * 
     * 运行公式, 由它的子类去完成, 同时把结果返回
     * <p>这个方法既可以用于单元格公式, 也可以用于单元格以外的计算，所以参数是Object[]型的
     * @param args 运行公式必须的参数
     * @return 结果
     */
    public Object run(Object[] args) {
        // key
        Object id = null;
        if (args.length > 0){
            id = args[0];
        }
        if (id == null){
            // No argument and an explicit null argument share one counter, stored under this
            // sentinel.
            id = NULL;
        }
        
        CalculatorProvider cp = getCalculator(); 
        Object seqM = cp.getAttribute(SEQMAP);
        Map m;
        if (seqM instanceof Map){
            m = (Map)seqM;
        } else {
            m = new HashMap();
            cp.setAttribute(SEQMAP, m);
        }
        
        Object tmp;
        Integer integer;
        // Read, increment and put happen under one lock so two calls cannot return the same
        // number; for example SEQ("a"), SEQ("a"), SEQ("b") give 1, 2, 1.
        synchronized(SEQMAP) {
            tmp = m.get(id);
            if (tmp instanceof Integer) {
                integer = new Integer(((Integer)tmp).intValue() + 1);
            } else {
                integer = new Integer(1); 
            }
            m.put(id, integer);
        }
        return integer;
    }

    /**
     * 返回类型
     * @return 类型
     */
    public Function.Type getType(){
        return Function.OTHER;
    }

    /**
     * 返回中文解释
     * @return 中文描述
     */
    public String getCN(){
        return "SEQ(): 返回数值，在整个报表执行过程中，返回该函数被第几次执行了。\n示例:\nSEQ()在第一次执行时，结果为1。\nSEQ()在第二次执行时，结果为2。";
    }
    
    /**
     * 返回英文解释
     * @return 英文描述
     */
    public String getEN(){
        return "SEQ(): Returns a value of number which means the times this function is used during the report execution.\nExample:\nSEQ() returns 1 when used first time.\nSEQ() returns 2 when used second time.";
    }

}
