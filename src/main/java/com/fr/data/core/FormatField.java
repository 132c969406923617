/*
 * Singleton that lists the display formats offered for each field category and renders a sample
 * value in a chosen format. Category codes are array indexes: NUMBER to TIME follow the order of
 * NAMES and FORMATS, so adding a category means extending all three in step.
 */
package com.fr.data.core;

import com.fr.json.JSONArray;
import com.fr.json.JSONException;
import com.fr.json.JSONObject;

import java.text.DecimalFormat;
import java.text.SimpleDateFormat;
import java.util.Date;

/**
 * 即时查询中字段可用的格式: 每类(数字, 百分比, 货币, 日期, 时间)一组格式, 以及按格式预览示例值.
 */
public class FormatField {
	public static final int NUMBER = 0;
	public static final int PERCENT = 1;
	public static final int CURRENCY = 2;
	public static final int DATE = 3;
	public static final int TIME = 4;

	private static final String[] NAMES = {"Number", "Percent", "Currency", "Date", "Time"};
	private static final String[][] FORMATS = {
			{"#0", "#0.00", "#,##0", "#,##0.00"},
			{"#0%", "#0.0%", "#0.00%"},
			{"\u00A4#,##0", "\u00A4#,##0.00"},
			{"yyyy-MM-dd", "yyyy/MM/dd", "yyyy-MM", "MM-dd"},
			{"HH:mm:ss", "HH:mm", "yyyy-MM-dd HH:mm:ss"}
	};
	/** 预览用的示例数字 */
	private static final double SAMPLE_NUMBER = -1234.5678;

	private static FormatField instance = new FormatField();

	private FormatField() {
	}

	public static FormatField getInstance() {
		return instance;
	}

	/**
	 * 各类格式: [{type, name, formats:[...]}]
	 */
	public JSONArray createJSONArray() throws JSONException {
		JSONArray ja = new JSONArray();
		for (int i = 0; i < NAMES.length; i++) {
			JSONObject jo = new JSONObject();
			jo.put("type", i);
			jo.put("name", NAMES[i]);
			JSONArray formats = new JSONArray();
			for (int j = 0; j < FORMATS[i].length; j++) {
				formats.put(FORMATS[i][j]);
			}
			jo.put("formats", formats);
			ja.put(jo);
		}
		return ja;
	}

	/**
	 * 示例值按格式显示的文本; 格式不合法时返回格式本身
	 * @param formatType 格式的类别
	 * @param formatText 格式
	 */
	public String getFormatValue(int formatType, String formatText) {
		if (formatText == null) {
			return "";
		}
		try {
			// Dates and times format the current moment, so the preview changes from call to call.
			if (formatType == DATE || formatType == TIME) {
				return new SimpleDateFormat(formatText).format(new Date());
			}
			// Numbers format the negative sample, e.g. in an English locale "#,##0.00" gives
			// -1,234.57 and "#0%" gives -123457%, showing sign, grouping and rounding.
			return new DecimalFormat(formatText).format(SAMPLE_NUMBER);
		} catch (IllegalArgumentException e) {
			return formatText;
		}
	}
}
