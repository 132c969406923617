/*
 * Computes, for each detail row, the difference between two dates in a chosen unit. The column key
 * built from "statistics_element" names both date columns and receives the unit; each date is
 * either a row value or the current time, reduced to a unit index before subtracting.
 */
package com.fr.bi.report.data.detailtarget;

import com.fr.bi.cube.engine.index.loader.CubeIndexLoader;
import com.fr.bi.cube.engine.store.BITimeDeltraColumnKey;
import com.fr.bi.cube.engine.store.ColumnKey;
import com.fr.bi.cube.engine.store.CurrentDateKey;
import com.fr.bi.data.BITimeDeltraColumn;
import com.fr.bi.report.data.BIStyleTarget;
import com.fr.json.JSONObject;

import java.util.Calendar;
import java.util.Date;

public class BITimeDeltraDetailTarget extends BIStyleTarget implements BIDetailTarget{

	private BITimeDeltraColumn column;
	/**
	 * Unit code: 0 years, 1 quarters, 2 months, 3 weeks, 4 days; when unset it stays 0.
	 */
	private int unit;
	
	//缓存当前时间的值，防止每次都重新获取，如果存在的话
	public transient Long currentDateValue;
	
	@Override
	public void parseJSON(JSONObject jo, long userId) throws Exception {
		super.parseJSON(jo,userId);
		if(jo.has("statistics_element")){
			JSONObject skey = jo.getJSONObject("statistics_element");
			column = new BITimeDeltraColumn();
			column.parseJSON(skey);
		}
		if(jo.has("unit")){
			this.unit = jo.getInt("unit");
		}
	}

	public ColumnKey createSumaryKey() {
		BITimeDeltraColumnKey colKey = (BITimeDeltraColumnKey) column.createColumnKey();
		colKey.setUnit(unit);
		return colKey;
	}

	/**
	 * Computes today's unit index on first use and reuses it for the life of the object; as a
	 * transient field it is not serialized.
	 */
	private long getCurrentDateValue(){
		if(currentDateValue == null){
			currentDateValue = new Long(getExactlyValueFromLong(new Date().getTime()));
		}
		return currentDateValue;
	}
	
	/**
	 * Maps epoch milliseconds to a count in the unit, so that subtraction gives whole units. For
	 * example, the quarter value for March 2020 is 2020*4+0+1 = 8081 and for June 2020 it is 8082.
	 * Weeks and days keep raw milliseconds; unknown units fall back to years.
	 */
	private long getExactlyValueFromLong(long l) {
		Calendar ca = Calendar.getInstance();
		ca.setTimeInMillis(l);
		long checkDate;
		switch(unit){
			case 0:
				checkDate = ca.get(Calendar.YEAR);
				break;
			case 1:
				checkDate = ca.get(Calendar.YEAR) * 4 + ca.get(Calendar.MONTH) / 3 + 1;
				break;
			case 2:
				checkDate = ca.get(Calendar.YEAR) * 12 + ca.get(Calendar.MONTH);
				break;
			case 3:
			case 4:
				checkDate = ca.getTimeInMillis();
				break;
			default:
				checkDate = ca.get(Calendar.YEAR);
		}
		return checkDate;

	}

	@Override
	public Object createDetailValue(ColumnKey dataKey, Integer rowCount) {
		if(rowCount != null && rowCount.intValue() > -1){
			BITimeDeltraColumnKey timeKey = (BITimeDeltraColumnKey) dataKey;
			ColumnKey firstKey = timeKey.getFirstKey();
			long firstDate;
			if(firstKey instanceof CurrentDateKey){
				firstDate = getCurrentDateValue();
			} else {
				Long date1 = (Long) CubeIndexLoader.getInstance().getTableIndex(dataKey).getRow(firstKey.getColumnIndex(), rowCount);
				if(date1 == null){
					return null;
				}
				firstDate = getExactlyValueFromLong(date1);
			}
			
			ColumnKey secondKey = timeKey.getSecondKey();
			long secondDate;
			if(secondKey instanceof CurrentDateKey){
				secondDate = getCurrentDateValue();
			} else {
				Long date2 = (Long) CubeIndexLoader.getInstance().getTableIndex(dataKey).getRow(secondKey.getColumnIndex(), rowCount);
				if(date2 == null){
					return null;
				}
				secondDate = getExactlyValueFromLong(date2);
			}

			// First minus second, so a later first date gives a positive result; week and day
			// modes divide milliseconds by 604800000 and 86400000, truncating toward zero.
			long dt = firstDate - secondDate;
			switch(unit){
				case 3:
					return new Long(dt / 604800000L);
				case 4:
					return new Long(dt /  86400000);
				default:
					return new Long(dt);
			}
			
		} else {
			return null;
		}
	}

}
