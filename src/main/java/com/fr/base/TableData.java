package com.fr.base;

import com.fr.general.data.DataModel;
import com.fr.script.Calculator;
import com.fr.stable.xml.XMLPrintWriter;
import com.fr.stable.xml.XMLable;
import com.fr.stable.xml.XMLableReader;

/**
 * A source of table data: it creates the data model for a calculator, and says which parameters it
 * needs. It is the com.fr.data.TableData that the data code names, with the ways of creating a
 * model that the report code uses.
 */
public interface TableData extends com.fr.data.TableData, XMLable {

	/**
	 * The table data that has no row and no column.
	 */
	public static final TableData EMPTY_TABLEDATA = new TableData() {
		// Every way of creating a model gives the same empty model.
		public DataModel createDataModel(Calculator calculator) {
			return DataModel.EMPTY_DATAMODEL;
		}

		public DataModel createDataModel(Calculator calculator, String name) {
			return DataModel.EMPTY_DATAMODEL;
		}

		public DataModel createDataModel(Calculator calculator, int rowCount) {
			return DataModel.EMPTY_DATAMODEL;
		}

		public Parameter[] getParameters(Calculator calculator) {
			// A new empty array on each call.
			return new Parameter[0];
		}

		// There is no state, so there is nothing to read or write.
		public void readXML(XMLableReader reader) {
		}

		public void writeXML(XMLPrintWriter writer) {
		}

		// Returns itself, so EMPTY_TABLEDATA stays one instance and identity checks against it
		// still hold after cloning.
		public Object clone() {
			return this;
		}

		public String toString() {
			return "EMPTY_TABLEDATA";
		}
	};

	/**
	 * @param calculator 计算器
	 * @return 数据模型
	 */
	public DataModel createDataModel(Calculator calculator);

	/**
	 * @param name 共享数据模型时用的名字(或查询)
	 */
	public DataModel createDataModel(Calculator calculator, String name);

	/**
	 * @param rowCount 需要的行数
	 */
	public DataModel createDataModel(Calculator calculator, int rowCount);

	/**
	 * @return 需要的参数
	 */
	public Parameter[] getParameters(Calculator calculator);

	/**
	 * Public so that callers can clone through the interface; implementations may still throw.
	 */
	public Object clone() throws CloneNotSupportedException;
}
