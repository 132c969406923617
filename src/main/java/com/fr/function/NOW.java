/*
 * Formula function NOW(): run ignores its arguments and returns the moment of the call; it is
 * typed as a date-time function.
 */
package com.fr.function;

import com.fr.script.AbstractFunction;
import com.fr.stable.script.Function;

import java.util.Date;

/**
 * NOW(): the current date and time.
 */
public class NOW extends AbstractFunction {

    public Object run(Object[] args) {
        // Each evaluation makes a new Date, so two NOW() calls in one formula can differ by
        // milliseconds.
        return new Date();
    }

    public Function.Type getType() {
        return DATETIME;
    }

    public String getCN() {
        return "NOW():获取当前时间。\n示例:\n如果系统时间是2005年9月10日15点18分38秒，则NOW()等于2005-9-10 15:18:38。";
    }

    public String getEN() {
        return "NOW(): Returns the current date and time.\n\nExample:\n   If the system time is 15:18:38 on September 10, 2005, NOW() = 2005-9-10 15:18:38.";
    }
}
