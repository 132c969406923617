package com.fr.function;

import com.fr.script.AbstractFunction;
import com.fr.stable.script.Function;

import java.util.Calendar;

public class TODAY extends AbstractFunction {
    public Object run(Object[] args) {
        Calendar c = Calendar.getInstance();
        // Keeps the current year, month and day but zeroes the hour, minute and second, so the
        // result is midnight in the default time zone. Milliseconds are not reset by this call and
        // are cleared separately below.
        c.set(c.get(Calendar.YEAR), c.get(Calendar.MONTH), 
                c.get(Calendar.DAY_OF_MONTH), 0, 0, 0);
        c.set(Calendar.MILLISECOND, 0);
        return c.getTime();
    }
    
    public Function.Type getType() {
        return DATETIME;
    }
    
    public String getCN() {
        return "TODAY():获取当前日期。\n" +
                "示例：\n" +
                "如果系统日期是2005年9月10日\n" +
                "则TODAY()等于2005-9-10。";
    }

    public String getEN() {
        return "TODAY(): Returns the serial number of the current date. \n\nExample:\n" +
                "   If the system date is September 10, 2005, then " +
                "TODAY() = 2005-9-10.";
    }
}
