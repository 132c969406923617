package com.fr.fs.schedule.trigger;

/**
 * 按重复方式的名字(recurrenceType)生成空的触发器, 由它的analyzeJSON读入设置.
 */
public class TriggerFactory {

	/**
	 * @param name once, simple, calendar 或 cronexpression
	 * @return 该类的新触发器
	 * @throws IllegalArgumentException 未知的名字
	 */
	public static ITrigger createTriggerByName(String name) {
		// Names are compared exactly and case-sensitively. Null or any other name throws
		// IllegalArgumentException.
		if (OnceITrigger.NAME.equals(name)) {
			return new OnceITrigger();
		} else if (SimpleITrigger.NAME.equals(name)) {
			return new SimpleITrigger();
		} else if (CalendarITrigger.NAME.equals(name)) {
			return new CalendarITrigger();
		} else if (CronExpressionITrigger.NAME.equals(name)) {
			return new CronExpressionITrigger();
		}
		throw new IllegalArgumentException("Unknown recurrence type: " + name);
	}
}
