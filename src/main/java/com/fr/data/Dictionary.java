package com.fr.data;

import com.fr.general.ComparatorUtils;
import com.fr.general.data.Condition;
import com.fr.script.Calculator;
import com.fr.stable.ColumnRow;
import com.fr.stable.script.CalculatorProvider;
import com.fr.stable.script.ExTool;
import com.fr.stable.xml.XMLPrintWriter;
import com.fr.stable.xml.XMLable;
import com.fr.stable.xml.XMLableReader;

import java.util.Collections;
import java.util.Iterator;

/**
 * 字典接口。
 *
 * 字典的使用方式：在参数控件中使用，比如下拉框选择，复选框选择等等，由一个个key-value对组成，显示出来后，
 * 选择一个key后，就可以通过ActionCondition之类的条件进行筛选。
 */

public interface Dictionary extends XMLable {

	/**
	 * 字典的XML标签
	 */
	String XML_TAG = "Dictionary";

	/**
	 * 返回相应关键字的数据字典的值，有可能是标量的，也有可能是二维的map，暂时定义为Object
	 *
	 * @param key 关键字
	 * @param calculator 计算器
	 * @return 字典的值。
	 */
	Object get(Object key, Calculator calculator);

	/**
	 * 返回所有关键字和值的对应关系。
	 *
	 * @param calculator 计算器
	 * @return 所有关键字和值的对应关系。
	 */
	Iterator entrys(Calculator calculator);


	/**
	 * 返回过滤条件
	 *
	 * @return 过滤条件
	 */
	Condition getCondition();

	/**
	 * 设置条件
	 * @param condition 过滤条件
	 */
	void setCondition(Condition condition);

	/**
	 * 将缓存数据清除
	 */
	void reset();

	/**
	 * 返回数据字典的依赖值，参数通常有公式来定义
	 * @param calculator 计算器
	 * @return 数据字典的依赖值，参数通常有公式来定义
	 */
	public String[] getDependence(Calculator calculator);



	/**
	 * 分析字典实现相关性
	 *
	 * @param provider 计算编辑栏
	 * @param tool     工具类
	 * @param cr       单元格
	 */
	void analyzeCorrelative(CalculatorProvider provider, ExTool tool, ColumnRow cr);

	/**
	 * 空字典。
	 *
	 */
	public final static Dictionary EMPTY_DICT = new AbstractDict() {
		private static final long serialVersionUID = 7548882551923111630L;

		// No entries, get always returns null and there are no dependencies. The empty XML methods
		// mean a condition is neither written nor read.
		public Iterator entrys(Calculator calculator) {
			return Collections.EMPTY_LIST.iterator();
		}

		public Object get(Object key, Calculator calculator) {
			return null;
		}

		public String[] getDependence(Calculator calculator) {
			return new String[0];
		}

		public void analyzeCorrelative(CalculatorProvider provider, ExTool tool, ColumnRow cr) {

		}


		public void readXML(XMLableReader reader) {
		}


		public void writeXML(XMLPrintWriter writer) {
		}

		@Override
		public Object clone() throws CloneNotSupportedException {
			return super.clone();
		}

	};

	/**
	 * 字典的两个值。
	 *
	 */
	public class MV {
		/**
		 * Holds a model value and a view value; equality and the hash both use the two values.
		 */
		private Object model;
		private Object view;

		/**
		 * 构造函数
		 *
		 * @param model 模型
		 * @param view 视图
		 */
		public MV(Object model, Object view) {
			this.model = model;
			this.view = view;
		}

		/**
		 * 返回值
		 *
		 * @return 值
		 */
		public Object getModel() {
			return model;
		}

		/**
		 * 返回另一个值
		 *
		 * @return 另一个值
		 */
		public Object getView() {
			return view;
		}

		/**
		 * 返回Hash值
		 *
		 * @return hashCode
		 */
		public int hashCode() {
			int result = 17;
			// Example: with a model hash of 1 and a view hash of 2, the result is (37*17+1)*37+2 =
			// 23312.
			result = 37 * result + (model == null ? 0 : model.hashCode());
			result = 37 * result + (view == null ? 0 : view.hashCode());
			return result;
		}

		/**
		 * MV相等
		 *
		 * @param o 待比较的对象
		 * @return 如果两个对象相等，则返回true，否则返回false。
		 */
		public boolean equals(Object o) {
			// Matches hashCode, since both compare model and view.
			return o instanceof MV
					&& ComparatorUtils.equals(((MV) o).model, model)
					&& ComparatorUtils.equals(((MV) o).view, view);
		}
	}

}
