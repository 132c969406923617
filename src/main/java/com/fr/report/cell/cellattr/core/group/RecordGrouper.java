package com.fr.report.cell.cellattr.core.group;

import com.fr.data.impl.Grouper;
import com.fr.data.util.function.DataFunction;
import com.fr.general.data.DataModel;
import com.fr.script.Calculator;
import com.fr.stable.FCloneable;
import com.fr.stable.xml.XMLable;

/**
 * 数据列把选出的行分成组的方式. XML里写成 &lt;RG class="分组类"&gt;, 内容由各分组自己写.
 */
public abstract class RecordGrouper implements Grouper, XMLable, FCloneable, java.io.Serializable {

	/**
	 * Element name wrapping a grouper. Its class attribute holds the grouper's class name.
	 */
	public static final String XML_TAG = "RG";

	/**
	 * @param model  数据集
	 * @param column 列序号
	 * @param rows   参与分组的行号, 按原来的顺序
	 * @param cal    算公式用的计算器
	 */
	public abstract Group[] group(DataModel model, int column, int[] rows, Calculator cal);

	/**
	 * Groupers that do not summarise return null. SummaryGrouper returns its function.
	 */
	public DataFunction getSummaryFunction() {
		return null;
	}

	public Object clone() throws CloneNotSupportedException {
		return super.clone();
	}
}
