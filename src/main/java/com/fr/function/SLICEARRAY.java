/*
 * Returns a new array of the elements from 1-based position start through end inclusive, or
 * through the last element when end is omitted.
 */
package com.fr.function;

import com.fr.general.FArray;
import com.fr.script.AbstractCellFunction;
import com.fr.stable.Primitive;
import com.fr.stable.script.Function;

/**
 * 
 * 返回数组中从第start个到第end个元素(包括第end个元素).<p>
 * 当不使用end参数时, 返回从start开始到数组结束之间的元素.<p>
 * 示例: SLICEARRAY([3, 4, 4, 5, 1, 5, 7], 3, 6)返回[4, 5, 1, 5],<p>
 * SLICEARRAY([3, 4, 4, 5, 1, 5, 7], 3)返回[4, 5, 1, 5, 7].
 */
public class SLICEARRAY extends AbstractCellFunction {
    /**
     * 
     * 运行公式, 由它的子类去完成, 同时把结果返回
     * <p>这个方法既可以用于单元格公式, 也可以用于单元格以外的计算，所以参数是Object[]型的
     * @param args 运行公式必须的参数
     * @return 结果
     */
    public Object run(Object[] args) {
        // Two or three arguments are required; anything else is a value error.
        if (args.length < 2 || args.length>3){
            return Primitive.ERROR_VALUE;
        }
        Object o1 = args[0];
        if (!(o1 instanceof FArray)){
            return Primitive.ERROR_VALUE;
        }
        FArray array = (FArray)o1;
        Object o2 = args[1];
        // Positions must be Integer objects; a Double such as 3.0 is rejected with a value error.
        if (!(o2 instanceof Integer)){
            return Primitive.ERROR_VALUE;            	
        }
        int start = Integer.parseInt(o2.toString());
        if(args.length==2){
        	return partArray(array,start);
        }else{
        	Object o3 = args[2];
        	if (!(o3 instanceof Integer)){
                return Primitive.ERROR_VALUE;            	
            }
        	int end =Integer.parseInt(o3.toString());
        	return partArray(array,start,end);
        }
        
    }
    
    private FArray partArray(FArray fa,int start){
    	return partArray(fa,start,fa.length());
    }
    
    /**
     * Out-of-range bounds are clamped, not reported: start below 1 becomes 1 and end above the
     * length becomes the length. If start then exceeds end, the loop never runs and an empty array
     * is returned.
     */
    private FArray partArray(FArray fa,int start,int end){
    	FArray temp =new FArray();
    	if(start<1) start=1;
    	if(end>fa.length()) end=fa.length();
    	// Positions are 1-based, hence i-1: for [3,4,4,5,1,5,7] with start 3 and end 6, indices 2
    	// to 5 give [4,5,1,5].
    	for (int i = start; i <= end; i++) {
			temp.add(fa.elementAt(i-1));
		}
    	return temp;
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
        return "SLICEARRAY(array, start, end):返回数组从第start个到第end个元素(包括第end个元素).\n示例：\nSLICEARRAY([3, 4, 4, 5, 1, 5, 7], 3, 6)返回[4, 5, 1, 5].\n当不使用end参数时，返回从start开始到数组结束之间的元素.\nSLICEARRAY([3, 4, 4, 5, 1, 5, 7], 3)返回[4, 5, 1, 5, 7].";
    }
    
    /**
     * 返回英文解释
     * @return 英文描述
     */
    public String getEN(){
        return "";
    }
}
