/*
 * Holds the settings of a numeric axis (log scale and its base, percentage labels, display unit
 * and alert values) and turns a data minimum and maximum into the axis range and tick units.
 * initMinMaxValue overwrites minValue, maxValue, mainUnit and the secondary unit only where they
 * are not custom, so values the user set always survive. The same flags feed value2String, equals
 * and the JSON output.
 */
package com.fr.chart.chartglyph;

import com.fr.general.ComparatorUtils;
import com.fr.json.JSONException;
import com.fr.json.JSONObject;

import java.math.BigDecimal;

/**
 * 数值坐标轴图元: 可以是对数轴, 百分比轴, 带显示单位与报警线.
 * 对数轴的主单位就是对数的底.
 */
public abstract class NumberAxisGlyph extends AxisGlyph {
	private static final long serialVersionUID = -3063950123466418853L;

	private boolean isLog = false;
	private double baseLog = 10;
	private boolean isPercentage = false;
	private String showUnit;
	private ChartAlertValue[] alertValues = new ChartAlertValue[0];

	/**
	 * 左右两侧报警线标签的最大宽度
	 */
	protected double maxLeftAlert = 0;
	protected double maxRightAlert = 0;

	public NumberAxisGlyph() {
	}

	public boolean isLog() {
		return isLog;
	}

	public void setLog(boolean isLog) {
		this.isLog = isLog;
	}

	public double getBaseLog() {
		return baseLog;
	}

	public void setBaseLog(double baseLog) {
		this.baseLog = baseLog;
	}

	public boolean isPercentage() {
		return isPercentage;
	}

	public void setPercentage(boolean isPercentage) {
		this.isPercentage = isPercentage;
	}

	public String getShowUnit() {
		return showUnit;
	}

	public void setShowUnit(String showUnit) {
		this.showUnit = showUnit;
	}

	public ChartAlertValue[] getAlertValues() {
		// setAlertValues accepts a null array, and it reads back as an empty one, so callers can
		// loop without a null check.
		return alertValues == null ? new ChartAlertValue[0] : alertValues;
	}

	public void setAlertValues(ChartAlertValue[] alertValues) {
		this.alertValues = alertValues;
	}

	/**
	 * 按数据的最小最大值定出轴的范围与单位: 线性轴取主单位的整数倍,
	 * 对数轴取底的整数次幂, 主单位为底.
	 */
	public void initMinMaxValue(double min, double max) {
		// Swapped bounds are put in order first, so every later step can assume min <= max.
		if (min > max) {
			double t = min;
			min = max;
			max = t;
		}
		if (isLog) {
			// A base of 1 or less has no usable logarithm, so 10 is used instead. For example,
			// base 10 with min 3 and max 250 gives minValue 10^floor(0.48) = 1 and maxValue
			// 10^ceil(2.40) = 1000.
			double base = baseLog > 1 ? baseLog : 10;
			if (!isCustomMinValue()) {
				// The logarithm of zero or of negative data is undefined, so the range then starts
				// at 1.
				minValue = min > 0 ? Math.pow(base, Math.floor(Math.log(min) / Math.log(base))) : 1;
			}
			if (!isCustomMaxValue()) {
				// When max is not above minValue, the axis spans one power of the base instead.
				maxValue = max > minValue ? Math.pow(base, Math.ceil(Math.log(max) / Math.log(base))) : minValue * base;
			}
			if (!isCustomMainUnit()) {
				mainUnit = new BigDecimal(Double.toString(base));
			}
			if (!isCustomSecUnit()) {
				// On a log axis the secondary unit follows the main unit, which is the base
				// itself.
				setSecUnit(getMainUnit());
			}
			return;
		}
		// Custom bounds replace the data bounds here, so the increment below is worked out over
		// the range that will actually be shown.
		double lower = isCustomMinValue() ? minValue : min;
		double upper = isCustomMaxValue() ? maxValue : max;
		// A range of zero width gives no usable increment. A single value 5 becomes 0..5, -5
		// becomes -5..0, and 0 becomes 0..1.
		if (lower == upper) {
			// 只有一个值时让轴从0开始, 全为0时取0到1
			if (upper > 0) {
				lower = isCustomMinValue() ? lower : 0;
			} else if (upper < 0) {
				upper = isCustomMaxValue() ? upper : 0;
			} else {
				upper = isCustomMaxValue() ? upper : 1;
			}
		}
		if (!isCustomMainUnit()) {
			mainUnit = AxisHelper.calculateIncrement(lower, upper);
		}
		double unit = getMainUnit();
		if (!isCustomMinValue()) {
			// Rounds down to a whole multiple of the unit. For example, unit 2 with lower -3 gives
			// floor(-1.5) * 2 = -4. A unit that is not positive leaves the bound as it is.
			minValue = unit > 0 ? Math.floor(lower / unit) * unit : lower;
			// 正数的轴从0开始
			if (lower >= 0 && minValue > 0) {
				minValue = 0;
			}
		} else {
			minValue = lower;
		}
		if (!isCustomMaxValue()) {
			// Rounds up the same way: unit 2 with upper 7 gives ceil(3.5) * 2 = 8.
			maxValue = unit > 0 ? Math.ceil(upper / unit) * unit : upper;
			// Keeps the range from being empty, for example when rounding meets a custom minimum,
			// by adding one unit, or 1 if the unit is not positive.
			if (maxValue <= minValue) {
				maxValue = minValue + (unit > 0 ? unit : 1);
			}
		} else {
			maxValue = upper;
		}
		if (!isCustomSecUnit()) {
			// The secondary unit defaults to a fifth of the main unit, for example 0.4 for a unit
			// of 2.
			setSecUnit(unit / 5);
		}
	}

	/**
	 * 百分比轴的标签显示为百分数
	 */
	public String value2String(double value) {
		// An explicit format takes precedence. Otherwise a percentage axis prints fractions with
		// up to two decimals, so 0.1234 shows as 12.34%.
		if (isPercentage && format == null) {
			return new java.text.DecimalFormat("#.##%").format(value);
		}
		return super.value2String(value);
	}

	public boolean equals(Object obj) {
		return obj instanceof NumberAxisGlyph && super.equals(obj)
				&& ((NumberAxisGlyph) obj).isLog == isLog && ((NumberAxisGlyph) obj).baseLog == baseLog
				&& ((NumberAxisGlyph) obj).isPercentage == isPercentage
				&& ComparatorUtils.equals(((NumberAxisGlyph) obj).showUnit, showUnit);
	}

	public JSONObject toJSONObject() throws JSONException {
		JSONObject jo = super.toJSONObject();
		jo.put("isLog", isLog);
		jo.put("baseLog", baseLog);
		jo.put("isPercentage", isPercentage);
		jo.put("showUnit", showUnit);
		return jo;
	}
}
