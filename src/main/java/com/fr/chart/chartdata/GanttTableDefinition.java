/*
 * Turns a table data model into Gantt chart data by naming the columns to use for step, item, the
 * four time values and progress. createChartData finds the step and item columns, collects their
 * distinct values, and then builds one series per item for each value column by scanning all rows.
 * If reading fails, a placeholder bubble chart data is returned. The seven column names are saved
 * as attributes of a "GanttTable201109" child inside the XML_TAG element.
 */
package com.fr.chart.chartdata;

import com.fr.chart.base.ChartBaseUtils;
import com.fr.data.core.DataUtils;
import com.fr.general.ComparatorUtils;
import com.fr.general.data.DataModel;
import com.fr.general.data.TableDataException;
import com.fr.stable.xml.XMLPrintWriter;
import com.fr.stable.xml.XMLableReader;

import java.util.ArrayList;
import java.util.Arrays;

/**
 * 甘特图的表定义
 */
public class GanttTableDefinition extends TableDataDefinition {
	private static final long serialVersionUID = 155109949321147813L;
	public static final String XML_TAG = "GanttTableDefinition";

	//stepString步骤 planStart计划开始 planEnd计划结束 realStart实际开始 
	// realEnd实际结束 progress完成进度 item项目名称
	private String stepString;
	private String planStart;
	private String planEnd;
	private String realStart;
	private String realEnd;
	private String progress;
	private String item;

	public GanttTableDefinition() {

	}

	@Override
	public ChartData createChartData(DataModel data) {
		// These lists collect categories, items and one list of series per value kind before
		// conversion to the arrays that GanttChartData takes.
		ArrayList categoryValue = new ArrayList();
		ArrayList itemValue = new ArrayList();
		ArrayList planStartValue = new ArrayList();
		ArrayList planEndValue = new ArrayList();
		ArrayList realStartValue = new ArrayList();
		ArrayList realEndValue = new ArrayList();
		ArrayList progressValue = new ArrayList();

		try {
			// The code treats -1 as "no column with this name".
			int stepIndex = DataUtils.getColumnIndexByName(data, this.stepString);

			// If the step name is not a column, the name itself becomes the single category;
			// stepIndex stays -1, and the value lookup below then takes every row for it.
			if (stepIndex != -1) {
				categoryValue.addAll(Arrays.asList(ChartBaseUtils.getDistinctValues(data, stepIndex)));
			} else {
				categoryValue.add(this.stepString);
			}
			// Without an item column, itemValue stays empty and each value kind gets a single
			// series covering all rows.
			int itemIndex = DataUtils.getColumnIndexByName(data, this.item);
			if (itemIndex != -1) {
				itemValue.addAll(Arrays.asList(ChartBaseUtils.getDistinctValues(data, itemIndex)));
			}
			// Each call adds one series per item, or a single series when there are no items.
			// list2Array2D then turns the list of series into a 2-D array.
			addValueInColunmWithName(categoryValue, itemValue, data, planStartValue, stepIndex, itemIndex, DataUtils.getColumnIndexByName(data, planStart));
			addValueInColunmWithName(categoryValue, itemValue, data, planEndValue, stepIndex, itemIndex, DataUtils.getColumnIndexByName(data, planEnd));
			addValueInColunmWithName(categoryValue, itemValue, data, realStartValue, stepIndex, itemIndex, DataUtils.getColumnIndexByName(data, realStart));
			addValueInColunmWithName(categoryValue, itemValue, data, realEndValue, stepIndex, itemIndex, DataUtils.getColumnIndexByName(data, realEnd));
			addValueInColunmWithName(categoryValue, itemValue, data, progressValue, stepIndex, itemIndex, DataUtils.getColumnIndexByName(data, progress));
		} catch (TableDataException e) {
			// Any table read failure gives a one-entry placeholder of empty strings instead of
			// Gantt data, so the caller still gets a non-null result.
			return new BubbleChartData(new String[]{""}, new String[][]{{""}}, new String[][]{{""}}, new String[][]{{""}});
		}

		return new GanttChartData(categoryValue.toArray(), list2Array2D(planStartValue), list2Array2D(planEndValue), list2Array2D(realStartValue),
				list2Array2D(realEndValue), list2Array2D(progressValue), itemValue.toArray());
	}

	/**
	 * xColumn is the step column, yColumn is the item column and vColumn is the value column. The
	 * loops run item, then step, then row, so a series holds values in step order. A step with
	 * several matching rows adds several values, and a step with none adds nothing. For example,
	 * rows (s1,A,5), (s2,A,7) and (s1,B,9) give A the series [5,7] and B the series [9].
	 */
	private void addValueInColunmWithName(ArrayList categoryValue, ArrayList itemValue, DataModel data, ArrayList dataValue, int xColumn, int yColumn, int vColumn) throws TableDataException {
		if (itemValue.size() > 0) {
			for (int i = 0; i < itemValue.size(); i++) {
				ArrayList dataSerial = new ArrayList();
				Object iv = itemValue.get(i);
				for (int j = 0; j < categoryValue.size(); j++) {
					Object xNodeName = categoryValue.get(j);
					for (int k = 0; k < data.getRowCount(); k++) {
						// A step column of -1 matches every row. The matching uses equals, so the
						// cell values must have the same type as the distinct values collected
						// earlier.
						if ((xColumn == -1 || xNodeName.equals(data.getValueAt(k, xColumn))) && iv.equals(data.getValueAt(k, yColumn))) {
							dataSerial.add(data.getValueAt(k, vColumn));
						}
					}
				}
				dataValue.add(dataSerial);
			}
		} else {
			// Without items, all matching rows for every step go into one series.
			ArrayList dataSerial = new ArrayList();
			for (int j = 0; j < categoryValue.size(); j++) {
				Object xNodeName = categoryValue.get(j);
				for (int k = 0; k < data.getRowCount(); k++) {
					if (xColumn == -1 || xNodeName.equals(data.getValueAt(k, xColumn))) {
						dataSerial.add(data.getValueAt(k, vColumn));
					}
				}
			}
			dataValue.add(dataSerial);
		}

	}

	public void setStepString(String stepString) {
		this.stepString = stepString;
	}

	public String getStepString() {
		return stepString;
	}

	public void setPlanStart(String planStart) {
		this.planStart = planStart;
	}

	public String getPlanStart() {
		return planStart;
	}

	public void setPlanEnd(String planEnd) {
		this.planEnd = planEnd;
	}

	public String getPlanEnd() {
		return planEnd;
	}

	public void setRealStart(String realStart) {
		this.realStart = realStart;
	}

	public String getRealStart() {
		return realStart;
	}

	public void setRealEnd(String realEnd) {
		this.realEnd = realEnd;
	}

	public String getRealEnd() {
		return realEnd;
	}

	public void setProgress(String progress) {
		this.progress = progress;
	}

	public String getProgress() {
		return progress;
	}

	public void setItem(String item) {
		this.item = item;
	}

	public String getItem() {
		return item;
	}

	/**
	 * 读取xml格式
	 */
	public void readXML(XMLableReader reader) {
		super.readXML(reader);
		// Attributes are read only from the "GanttTable201109" child. A missing attribute becomes
		// null, which the column lookup in createChartData then has to resolve.
		if (reader.isChildNode() && "GanttTable201109".equals(reader.getTagName())) {
			setStepString(reader.getAttrAsString("stepString", null));
			setPlanStart(reader.getAttrAsString("planStart", null));
			setPlanEnd(reader.getAttrAsString("planEnd", null));
			setRealStart(reader.getAttrAsString("realStart", null));
			setRealEnd(reader.getAttrAsString("realEnd", null));
			setProgress(reader.getAttrAsString("progress", null));
			setItem(reader.getAttrAsString("item", null));
		}

	}

	/**
	 * 输出为xml格式
	 */
	public void writeXML(XMLPrintWriter writer) {
		writer.startTAG(XML_TAG);
		// The parent's XML goes inside the XML_TAG element, before the attribute child.
		super.writeXML(writer);
		writer.startTAG("GanttTable201109").attr("stepString", stepString).attr("planStart", planStart).attr("planEnd", planEnd).attr("realStart", realStart).
				attr("realEnd", realEnd).attr("progress", progress).attr("item", item).end();

		writer.end();

	}

	/**
	 * 判定对象是否相等。
	 */
	public boolean equals(Object obj) {

		// ComparatorUtils.equals is used for each name so that null fields can be compared, and
		// the parent's fields must match as well.
		return obj instanceof GanttTableDefinition
				&& ComparatorUtils.equals(stepString, ((GanttTableDefinition) obj).stepString)
				&& ComparatorUtils.equals(planStart, ((GanttTableDefinition) obj).planStart)
				&& ComparatorUtils.equals(planEnd, ((GanttTableDefinition) obj).planEnd)
				&& ComparatorUtils.equals(realStart, ((GanttTableDefinition) obj).realStart)
				&& ComparatorUtils.equals(realEnd, ((GanttTableDefinition) obj).realEnd)
				&& ComparatorUtils.equals(progress, ((GanttTableDefinition) obj).progress)
				&& ComparatorUtils.equals(item, ((GanttTableDefinition) obj).item)
				&& super.equals(obj);
	}

	/**
	 * 复制对象。
	 *
	 * @throws CloneNotSupportedException 克隆不支持异常。
	 */
	public Object clone() throws CloneNotSupportedException {
		// All seven fields are Strings, which cannot change, and the setters only replace the
		// reference. So sharing them with the copy cannot leak edits from one to the other.
		return super.clone();
	}

}
