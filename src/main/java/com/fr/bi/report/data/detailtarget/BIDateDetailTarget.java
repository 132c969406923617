/*
 * Formats a date column's value for one detail row according to a grouping mode read from "group".
 */
package com.fr.bi.report.data.detailtarget;

import com.fr.bi.cube.engine.index.loader.CubeIndexLoader;
import com.fr.bi.cube.engine.io.CubeUtils;
import com.fr.bi.cube.engine.store.ColumnKey;
import com.fr.json.JSONObject;

import java.util.Calendar;
import java.util.Date;

public class BIDateDetailTarget extends BIStringDetailTarget {

	private int group;

	@Override
	public void parseJSON(JSONObject jo, long BDUID) throws Exception {
		super.parseJSON(jo, BDUID);
		if(jo.has("group")){
			group = jo.getInt("group");
		}
	}

	/**
	 * Reads the row's epoch-millisecond Long from the cube index and formats it in the default
	 * calendar: 0 full year-month-day, 1 year, 2 quarter, 3 month, 4 weekday via CubeUtils. A
	 * missing group key leaves mode 0; other modes, a null or negative rowCount, or a null cell
	 * give null. Example: August gives MONTH 7, so the quarter is 7/3+1 = 3 and the month label is
	 * 8.
	 */
	public Object createDetailValue(ColumnKey dataKey, Integer rowCount) {
		if(rowCount != null && rowCount.intValue() > -1){
			Long date = (Long) CubeIndexLoader.getInstance().getTableIndex(dataKey).getRow(dataKey.getColumnIndex(), rowCount);
			if(date != null){
				Date d = new Date(date);
				Calendar ca = Calendar.getInstance();
				ca.setTime(d);
				switch(group){
					case 0:
						return new StringBuffer().append(ca.get(Calendar.YEAR)).append("年").append(ca.get(Calendar.MONTH) + 1).append("月").append(ca.get(Calendar.DAY_OF_MONTH)).append("日").toString();
					case 1:
						return new StringBuffer().append(ca.get(Calendar.YEAR)).append("年").toString();
					case 2:
						int month = ca.get(Calendar.MONTH);
						int quarter = month / 3 + 1;
						return new StringBuffer().append("第").append(quarter).append("季度").toString();
					case 3:
						month = ca.get(Calendar.MONTH);
						return new StringBuffer().append(month + 1).append("月份").toString();
					case 4:
						int day = ca.get(Calendar.DAY_OF_WEEK);
						return new StringBuffer().append("星期").append(CubeUtils.getWeekString(day)).toString();
				}
			}
		}
		return null;
	}

}
