package com.fr.general;

import java.text.DateFormat;
import java.text.ParsePosition;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.GregorianCalendar;

/**
 * Dates: the formats that the program writes dates with, building dates, converting values to dates
 * and measuring the time between two dates.
 */
public class DateUtils {

	/**
	 * A date alone, "2013-05-20".
	 */
	public static final DateFormat DATEFORMAT1 = new SimpleDateFormat("yyyy-MM-dd");
	/**
	 * A date alone without separators, "20130520", fit for a folder name.
	 */
	public static final DateFormat DATEFORMAT2 = new SimpleDateFormat("yyyyMMdd");
	/**
	 * A time alone without separators, "183005", fit for a folder name.
	 */
	public static final DateFormat TIMEFORMAT2 = new SimpleDateFormat("HHmmss");
	/**
	 * A date and its time, "2013-05-20 18:30:05".
	 */
	public static final DateFormat DATETIMEFORMAT2 = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");

	/**
	 * The patterns a text is tried against, longest first, when it is turned into a date.
	 */
	private static final String[] PATTERNS = new String[]{
			"yyyy-MM-dd HH:mm:ss.SSS", "yyyy-MM-dd HH:mm:ss", "yyyy-MM-dd HH:mm", "yyyy-MM-dd",
			"yyyy/MM/dd HH:mm:ss", "yyyy/MM/dd HH:mm", "yyyy/MM/dd", "yyyy.MM.dd",
			"EEE MMM dd HH:mm:ss zzz yyyy", "yyyyMMddHHmmssSSS", "yyyyMMdd", "HH:mm:ss", "HH:mm"
	};

	private static final long SECOND = 1000L;
	private static final long MINUTE = 60 * SECOND;
	private static final long HOUR = 60 * MINUTE;
	/**
	 * DAY is 86,400,000 ms.
	 */
	private static final long DAY = 24 * HOUR;

	private DateUtils() {
	}

	/**
	 * A date at midnight from a year, a month counted from 1 and a day. A month or day past its
	 * range rolls over: 2000, 25, 2 gives 2002-01-02 and 2000, 3, 35 gives 2000-04-04.
	 */
	public static Date createDate(int year, int month, int day) {
		Calendar c = new GregorianCalendar();
		// Clearing drops the current time, so the result is midnight with 0 ms.
		c.clear();
		// Lenient mode lets month 13 roll into the next year's first month.
		c.setLenient(true);
		// Calendar counts months from 0, hence month - 1.
		c.set(year, month - 1, day);
		return c.getTime();
	}

	/**
	 * The number of days of a month, counted from 0 as Calendar counts it (Calendar.FEBRUARY of a
	 * leap year gives 29).
	 */
	public static int getMonthMaxDays(int year, int month) {
		Calendar c = new GregorianCalendar();
		c.clear();
		// Day 1 keeps the month from rolling into the next one before its length is read.
		c.set(year, month, 1);
		return c.getActualMaximum(Calendar.DAY_OF_MONTH);
	}

	/**
	 * The date and time down to the millisecond without separators, "20130520183005123".
	 */
	public static String getDate2AllIncludeSSS(Date date) {
		return getDate2Str("yyyyMMddHHmmssSSS", date);
	}

	/**
	 * A date written in the given pattern; an empty text for a null date.
	 */
	public static String getDate2Str(String pattern, Date date) {
		if (date == null) {
			return "";
		}
		// A new format is made on each call because the pattern varies.
		return new SimpleDateFormat(pattern).format(date);
	}

	/**
	 * How much later the first date is than the second, in whole units: "ms", "s", "m" (minutes),
	 * "h", or days for "d" and any other unit. Negative when the first date is earlier.
	 */
	public static long subtractDate(Date date1, Date date2, String unit) {
		// Division truncates toward zero, so 90 minutes gives 1 in "h" and -90 minutes gives -1. A
		// null date throws.
		long diff = date1.getTime() - date2.getTime();
		if ("ms".equals(unit)) {
			return diff;
		} else if ("s".equals(unit)) {
			return diff / SECOND;
		} else if ("m".equals(unit)) {
			return diff / MINUTE;
		} else if ("h".equals(unit)) {
			return diff / HOUR;
		}
		// Any other unit, null included, counts whole days.
		return diff / DAY;
	}

	/**
	 * A text read as a date by the first pattern that takes all of it. A text no pattern takes
	 * gives null when returnNull is set, and the current date otherwise.
	 */
	public static Date string2Date(String str, boolean returnNull) {
		if (str != null) {
			String text = str.trim();
			for (int i = 0; i < PATTERNS.length; i++) {
				// Index 8 is the "EEE MMM dd ..." pattern, the form Date.toString() writes with
				// English day and month names, hence Locale.US. Reordering PATTERNS breaks this
				// index.
				SimpleDateFormat format = new SimpleDateFormat(PATTERNS[i], i == 8 ? java.util.Locale.US : java.util.Locale.getDefault());
				// Strict parsing rejects a 30th of February instead of rolling it over.
				format.setLenient(false);
				ParsePosition pos = new ParsePosition(0);
				Date date = format.parse(text, pos);
				// A pattern that matches only a prefix is rejected, so "yyyy-MM-dd" does not take
				// a text with a time after it.
				if (date != null && pos.getIndex() == text.length()) {
					return date;
				}
			}
		}
		// A null text ends up here too.
		return returnNull ? null : new Date();
	}

	/**
	 * A value as a date: a date as it is, a number as milliseconds since 1970, a calendar by its
	 * time, the text of a number of nine digits or more as milliseconds (shorter ones are dates
	 * such as yyyyMMdd), and anything else by its text (see string2Date). A value that is no date
	 * gives null when returnNull is set, and the current date otherwise.
	 */
	public static Date object2Date(Object obj, boolean returnNull) {
		if (obj instanceof Date) {
			return (Date) obj;
		}
		if (obj instanceof Number) {
			// A fractional number is truncated, so 1.9 gives 1 ms.
			return new Date(((Number) obj).longValue());
		}
		if (obj instanceof Calendar) {
			return ((Calendar) obj).getTime();
		}
		if (obj == null) {
			return returnNull ? null : new Date();
		}
		// Dates are also kept as the text of their milliseconds (String.valueOf(date.getTime())).
		if (obj.toString().trim().matches("-?\\d{9,}")) {
			// An eight-digit text is left to the yyyyMMdd pattern. A number too big for a long
			// throws NumberFormatException.
			return new Date(Long.parseLong(obj.toString().trim()));
		}
		return string2Date(obj.toString(), returnNull);
	}
}
