package com.fr.function;

import com.fr.general.DateUtils;
import com.fr.script.AbstractFunction;
import com.fr.stable.Primitive;
import com.fr.stable.script.Function;

import java.util.Calendar;
import java.util.Date;
import java.util.GregorianCalendar;

/**
 * 
 * 返回指定时间的秒数.
 * <p>SECOND(serial_number): Returns the seconds of a time value. 
 * The second is given as an integer in the range 0 (zero) to 59.
 * <p>Example:
 * <pre>SECOND(&#034;15:36:25&#034;) = 25</pre>
 */
public class SECOND extends AbstractFunction {
    /**
     * 
     * 
     * 运行公式, 由它的子类去完成, 同时把结果返回
     * <p>这个方法既可以用于单元格公式, 也可以用于单元格以外的计算，所以参数是Object[]型的
     * @param args 运行公式必须的参数
     * @return 结果
     */
    public Object run(Object[] args) {
        // A null args array is not guarded and throws here, unlike ROWCOUNT.
        if (args.length < 1){
            return Primitive.ERROR_NAME;
        }
        // Only the first argument is read; a second pattern argument as shown in the descriptions
        // is ignored by this code.
        Date d = DateUtils.object2Date(args[0], false);
        // A new calendar uses the default time zone and locale, so the second is taken in local
        // time.
        GregorianCalendar gc = new GregorianCalendar();
        gc.setTime(d);
        // Calendar.SECOND is always in the range 0 to 59, e.g. 15:36:25 gives 25.
        return new Integer(gc.get(Calendar.SECOND));
    }

    /**
     * 返回类型
     * @return 类型
     */
    public Function.Type getType(){
        return Function.DATETIME;
    }

    /**
     * 返回中文解释
     * @return 中文描述
     */
    public String getCN(){
        return "SECOND(serial_number):返回某一指定时间的秒数，其值是介于0与59之间的一个整数。\nSerial_number:包含所求秒数的时间。\n示例:\nSECOND(\"15:36:25\")等于25。\nSECOND(\"15:36:25\", \"HH:mm:ss\")等于25。";
    }
    
    /**
     * 返回英文解释
     * @return 英文描述
     */
    public String getEN(){
        return "SECOND(serial_number): Returns the seconds of a time value. The second is given as an integer in the range 0 (zero) to 59.\nSerial_number is the time that contains the seconds you want to find.\nExample:\n   SECOND(\"15:36:25\") = 25\n   SECOND(\"15:36:25\", \"HH:mm:ss\") = 25   ";
    }

}
