/*
 * Runs a SubmitJob class named by the user. doJob loads and instantiates the class, then lets the
 * DMLReport found in the calculator drive a per-row callback, or runs row 0 once when there is no
 * report or it reports no rows. For each row, doJobByColumn evaluates the configured formula or
 * cell-reference properties and injects them into same-named declared fields of the loaded job. It
 * then publishes all values under DefinedSubmitJob.PROPERTY_VALUE and calls the job's doJob. doJob
 * must run first, since it sets the job instance and field list shared with doJobByColumn.
 */
package com.fr.data;

import com.fr.base.BaseXMLUtils;
import com.fr.base.FRContext;
import com.fr.base.Formula;
import com.fr.base.ReflectionUtils;
import com.fr.data.impl.SubmitJobValue;
import com.fr.general.GeneralUtils;
import com.fr.script.Calculator;
import com.fr.stable.ColumnRow;
import com.fr.stable.ColumnRowRelated;
import com.fr.stable.ListMap;
import com.fr.stable.StringUtils;
import com.fr.stable.UtilEvalError;
import com.fr.stable.script.CalculatorUtils;
import com.fr.stable.xml.XMLPrintWriter;
import com.fr.stable.xml.XMLReadable;
import com.fr.stable.xml.XMLableReader;
import antlr.ANTLRException;
import com.fr.write.DBWritable;
import com.fr.write.DMLReport;

import java.lang.reflect.Field;
import java.util.Arrays;
import java.util.HashSet;
import java.util.Iterator;
import java.util.Map;
import java.util.Set;

/**
 * 载入自定义类SubmitJob --通用类
 */
public class ClassSubmitJob implements SubmitJob {

	//自定义提交类的类名
	//这个类应该继承于SubmitJob接口
	private String className;
	// 自定义提交类的属性.
	private ListMap propertyMap = new ListMap();

	/**
	 * Set by doJob and used by every later doJobByColumn call of that run. It is null when the
	 * class name is blank, the class fails to load, or the class is not a SubmitJob.
	 */
	private SubmitJob definedJob = null;
	// 读自定义提交类中的字段列表。
	private Field[] fields = null;

	/**
	 * 无参类
	 */
	public ClassSubmitJob() {

	}

	/**
	 * 构造函数
	 *
	 * @param className 类名
	 */
	public ClassSubmitJob(String className) {
		setClassName(className);
	}

	/**
	 * 获取自定义提交类的类名称
	 *
	 * @return 一个数据库操作类名
	 */
	public String getClassName() {
		return className;
	}

	/**
	 * 设置自定义提交类的类名称
	 *
	 * @param name 类名
	 */
	public void setClassName(String name) {
		this.className = name;
	}

	/**
	 * 设置属性map
	 *
	 * @param map 属性键值对
	 */
	public void setPropertyMap(ListMap map) {
		this.propertyMap = map;
	}

	/**
	 * 返回属性Map
	 *
	 * @return 属性键值对
	 */
	public ListMap getPropertyMap() {
		return propertyMap;
	}

	/**
	 * 提交
	 *
	 * @param calculator 计算器
	 * @throws Exception 异常
	 */
	public void doJob(Calculator calculator) throws Exception {
		// Clearing first means a failed load in this run cannot fall back to the job from an
		// earlier run.
		definedJob = null;
		fields = null;

		if (StringUtils.isBlank(getClassName())) {
			return;
		}

		Class dealerClass = null;

		try {
			dealerClass = GeneralUtils.classForName(getClassName());
			Object obj = dealerClass.newInstance();
			fields = dealerClass.getDeclaredFields();

			// 不是SubmitJob则记录错误并返回
			if (!(obj instanceof SubmitJob)) {
				FRContext.getLogger().error(getClassName() + " is not a SubmitJob");
				return;
			}
			definedJob = (SubmitJob) obj;
		} catch (Exception ex) {
			// A load or instantiation failure is only logged; the row handling below still runs,
			// and each row returns early because definedJob is null.
			FRContext.getLogger().error(ex.getMessage(), ex);
		}

		ExtractionSubmitJob job = new ExtractionSubmitJob();
		DMLReport dr = (DMLReport) calculator.getAttribute(DMLReport.class);
		int count = 0;
		if (dr != null) {
			// The report receives the cells the properties refer to together with the row
			// callback; its returned count decides whether the single fallback run below is
			// needed.
			count = dr.setCurrentColumnRow(this.getRelatedColumnRows(), (ColumnRow) calculator.getAttribute(ColumnRow.class), calculator, job);
		}
		// With no report, or a count of zero or less, the job runs once with row index 0.
		if (count <= 0) {
			job.run(0, calculator);
		}

		if (definedJob instanceof TotalSubmitJob) {
			((TotalSubmitJob) definedJob).doFinish(calculator);
		}
	}

	/**
	 * 分列执行
	 *
	 * @param rowIndex 行索引
	 * @param calculator 计算器
	 * @throws Exception 异常
	 */
	public void doJobByColumn(int rowIndex, Calculator calculator) throws Exception {
		if (definedJob == null || fields == null) {
			return;
		}

		ListMap queryMap = new ListMap(this.getPropertyMap().size());
		Object obj = null;
		for (int i = 0; i < fields.length; i++) {
			String propertyName = fields[i].getName();
			if (this.getPropertyMap().containsKey(propertyName)) {
				Object propertyValue = dealPropertyValue(calculator, this.getPropertyMap().get(propertyName), rowIndex, fields[i]);
				// Each matching value is written straight into the job's field through reflection,
				// and is also recorded for the published property map.
				ReflectionUtils.setPrivateFieldValue(definedJob, propertyName, propertyValue);
				queryMap.put(propertyName, propertyValue);
			}
		}

		Iterator keyIt = getPropertyMap().entrySet().iterator();
		while (keyIt.hasNext()) {
			Map.Entry entry = (Map.Entry) keyIt.next();
			// Properties with no matching field are still evaluated, with a null field, so any
			// cell reference among them arrives wrapped as a SubmitJobValue.
			if (!queryMap.containsKey(entry.getKey())) {
				queryMap.put(entry.getKey(), dealPropertyValue(calculator, entry.getValue(), rowIndex, null));
			}
		}
		calculator.setAttribute(DefinedSubmitJob.PROPERTY_VALUE, queryMap);
		// The finally block removes the attribute even when the job throws, so one row's values do
		// not remain set on the calculator afterwards.
		try {
			definedJob.doJob(calculator);
		} finally {
			calculator.removeAttribute(DefinedSubmitJob.PROPERTY_VALUE);
		}
	}

	/**
	 * 处理属性值
	 *
	 * @param calculator  计算器
	 * @param obj         数据
	 * @param rowIndex    行索引
	 * @param field       属性
	 * @return  执行某一行的属性值
	 * @throws Exception 异常
	 */
	private Object dealPropertyValue(Calculator calculator, Object obj, int rowIndex, Field field) throws Exception {
		// Formulas are evaluated, cell references are resolved for the row, and other values are
		// returned as stored. For example, a field typed com.fr.data.JobValue has JobValue in its
		// type name and gets the wrapper, while a String field gets the bare cell value.
		if (obj instanceof Formula) {
			obj = calculator.evalValue((Formula) obj);
		} else if (obj instanceof ColumnRow) {
			obj = columnRowFieldValue(calculator, (ColumnRow) obj, rowIndex,
					field == null || field.getType().getName().indexOf("JobValue") != -1);
		}
		return obj;
	}

	/**
	 * 根据rowIndex和ColumnRow,调出对应的执行单元
	 * @param calculator 计算器
	 * @param cr 列行
	 * @param rowIndex 行索引
	 * @param isJobValue 是否是作业值
	 * @return 列行值
	 */
	private Object columnRowFieldValue(Calculator calculator, ColumnRow cr, int rowIndex, boolean isJobValue) {
		SubmitJobValue sjValue = new SubmitJobValue();
		sjValue.setValue(calculator.resolveVariable(cr));

		try {
			// The state is read by evaluating the reference's text with the suffix _value_state;
			// an empty result leaves the wrapper's state as constructed.
			String valuestate = calculator.eval(cr.toString() + "_value_state").toString();
			if (!StringUtils.isEmpty(valuestate)) {
				sjValue.setValueState(Integer.parseInt(valuestate));
			}
		} catch (UtilEvalError utilEvalError) {
			return isJobValue ? sjValue : sjValue.getValue();
		}

		return isJobValue ? sjValue : sjValue.getValue();
	}

	/**
	 * 需要关联的列行
	 * @return 列行
	 * @throws Exception
	 */
	private ColumnRow[] getRelatedColumnRows() throws Exception {
		// A HashSet drops duplicate cells referenced by several properties, so the order of the
		// result is not defined.
		Set colRows = new HashSet();
		Iterator keyIt = getPropertyMap().entrySet().iterator();
		while (keyIt.hasNext()) {
			Map.Entry entry = (Map.Entry) keyIt.next();
			Object propertyValue = entry.getValue();
			if (propertyValue instanceof ColumnRowRelated) {
				colRows.addAll(Arrays.asList(((ColumnRowRelated) propertyValue).getRelatedColumnRows()));
			} else if (propertyValue instanceof Formula) {
				try {
					colRows.addAll(Arrays.asList(CalculatorUtils.relatedColumnRowArray(((Formula) propertyValue).getContent())));
				} catch (ANTLRException e) {
					FRContext.getLogger().error(e.getMessage(), e);
				}
			}
		}
		return (ColumnRow[]) colRows.toArray(new ColumnRow[0]);
	}

	/**
	 * 从流中恢复出来
	 *
	 * @param reader 用于读取xml流的XMLableReader
	 */
	public void readXML(XMLableReader reader) {
		// The attribute event clears the property map, so reading replaces earlier properties
		// instead of adding to them.
		if (reader.isAttr()) {
			getPropertyMap().clear();
		}
		if (reader.isChildNode()) {
			String tagName = reader.getTagName();

			if (tagName.equals("ClassAttr")) {
				String name = reader.getAttrAsString("className", null);

				if (StringUtils.isNotBlank(name)) {
					setClassName(name);
				}
			} else if ("Property".equals(tagName)) {
				final String name = reader.getAttrAsString("name", null);

				if (StringUtils.isNotBlank(name)) {
					reader.readXMLObject(new XMLReadable() {
						public void readXML(XMLableReader reader) {
							if (reader.isChildNode()) {
								String readerTagName = reader.getTagName();

								if ("ColumnRow".equals(readerTagName)) {
									// Missing column or row attributes default to 0.
									int col = reader.getAttrAsInt("column", 0);
									int row = reader.getAttrAsInt("row", 0);
									getPropertyMap().put(name, ColumnRow.valueOf(col, row));
								} else if ("O".equals(readerTagName)) {
									Object obj = BaseXMLUtils.readObject(reader);
									getPropertyMap().put(name, obj);
								}
							}
						}
					});


				}
			}
		}
	}


	/**
	 * 输出节点的xml
	 * @param writer 用于输出xml流的XMLPrintWriter
	 */
	public void writeXML(XMLPrintWriter writer) {
		if (StringUtils.isNotBlank(getClassName())) {
			writer.startTAG("ClassAttr").attr("className", getClassName()).end();
		}

		Iterator keyIt = getPropertyMap().entrySet().iterator();
		while (keyIt.hasNext()) {
			Map.Entry entry = (Map.Entry) keyIt.next();
			String key = (String) entry.getKey();
			Object value = entry.getValue();

			// Each property becomes a Property element holding either a ColumnRow or a generic
			// object, the two child forms readXML accepts.
			writer.startTAG("Property").attr("name", key);
			if (value instanceof ColumnRow) {
				BaseXMLUtils.writeColumnRow(writer, (ColumnRow) value);
			} else {
				BaseXMLUtils.writeObject(writer, value);
			}
			writer.end();
		}
	}

	/**
	 * 克隆一个
	 *
	 * @return 克隆对象
	 * @throws CloneNotSupportedException 不支持克隆
	 */
	public Object clone() throws CloneNotSupportedException {
		// Object.clone copies fields shallowly, so the copy shares propertyMap, the loaded job and
		// its field list.
		return super.clone();
	}

	/**
	 * Row callback handed to the DMLReport; each run forwards its row index to doJobByColumn of
	 * the enclosing instance.
	 */
	public class ExtractionSubmitJob implements DBWritable.Action {

		/**
		 * 执行
		 * @param rowIndex 行索引
		 * @param calculator 计算器
		 * @throws Exception 异常
		 */
		public void run(int rowIndex, Calculator calculator) throws Exception {
			doJobByColumn(rowIndex, calculator);
		}
	}
}
