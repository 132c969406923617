/*
 * Shifts a date by a signed number of days. The first argument is used as it is when it is a Date
 * and converted otherwise, and the second is cut to an int day count.
 */
package com.fr.function;

import com.fr.base.Utils;
import com.fr.general.DateUtils;
import com.fr.script.AbstractFunction;
import com.fr.stable.Primitive;
import com.fr.stable.script.Function;

import java.util.Calendar;
import java.util.Date;
import java.util.GregorianCalendar;

public class DATEDELTA extends AbstractFunction {
    public Object run(Object[] args) {
        if (args.length < 2) {
            return Primitive.ERROR_NAME;
        } else {
            Object value = args[0];
            int deltaDays = Utils.objectToNumber(args[1], false).intValue();
            Date date = value instanceof Date ? (Date)value : DateUtils.object2Date(value, false);
            // GregorianCalendar uses the default time zone, and the input's time of day is kept.
            Calendar calendar = new GregorianCalendar();
            calendar.setTime(date);
            // Field 5 is Calendar.DATE, so add rolls across month and year boundaries. For
            // example, going back ten days from the 8th of a month lands on the 29th when the
            // previous month has 31 days. A delta of zero returns the same instant in a new Date.
            calendar.add(5, deltaDays);
            return calendar.getTime();
        }
    }

    public Function.Type getType() {
        return DATETIME;
    }

    public String getCN() {
        return "DATEDELTA(date, deltadays):返回一个日期??date后deltadays的日期。\ndeltaDays可以为正值，负值，零。\n示例：\nDATEDELTA(\"2008-08-08\",  -10)等于2008-07-29。\nDATEDELTA(\"2008-08-08\",   10)等于2008-08-18。";
    }

    public String getEN() {
        return "";
    }
}
