package com.fr.data;

import com.fr.base.FRContext;
import com.fr.general.data.DataModel;
import com.fr.general.data.TableDataException;
import com.fr.script.Calculator;

/**
 * 和参数相关的TableData
 */
public abstract class AbstractTableData extends AbstractParameterTableData {

	/**
	 * 创建数据模型
	 * @param calculator 计算器
	 * @return  数据模型
	 */
	public DataModel createDataModel(Calculator calculator) {
		// The model is built on a fresh instance of the runtime class, not on this object, so the
		// subclass needs an accessible no-argument constructor. Only the parameters are carried
		// over, already evaluated against the calculator.
		AbstractTableData clonetd = null;
		try {
			clonetd = (AbstractTableData) this.getClass().newInstance();
		} catch (Exception e) {
			FRContext.getLogger().error(e.getMessage(), e);
			// If instantiation fails, the error is logged and an empty model is returned instead
			// of throwing.
			return DataModel.EMPTY_DATAMODEL;
		}
		clonetd.parameters = super.processParameters(calculator);
		return new EmbDataModel(clonetd);
	}

	/**
	 * 取得表数据的列
	 * @return 列
	 */
	public abstract int getColumnCount() throws TableDataException;

	/**
	 * 取得表数据的某一列的名称
	 * @param columnIndex 列号
	 * @return 列的名称
	 */
	public abstract String getColumnName(int columnIndex) throws TableDataException;

	/**
	 * 取得表数据的行
	 * @return 行
	 */
	public abstract int getRowCount() throws TableDataException;

	/**
	 * 取得表数据的某一个值
	 * @param rowIndex 行
	 * @param columnIndex 列
	 * @return 表数据的某一个值
	 */
	public abstract Object getValueAt(int rowIndex, int columnIndex);

	/**
	 * 数据集中是否有这一行
	 * @param row 行
	 * @return 这一行是否包含在数据集中
	 */
	public boolean hasRow(int row) throws TableDataException {
		// With 5 rows, indices 0 to 4 give true, while -1 and 5 give false. getRowCount is called
		// on every check.
		return row >= 0 && row < getRowCount();
	}

	/**
	 * 释放表示实现TableData的资源
	 */
	public void release() throws Exception {
	}

	/**
	 * 相等
	 *
	 * @param o 待比较的对象
	 * @return 如果相等，则返回true，否则返回false
	 */
	public boolean equals(Object o) {
		// This adds only a type check; parameter equality comes from the superclass.
		return super.equals(o) && (o instanceof AbstractTableData);
	}


	/**
	 * 嵌入表格数据模型
	 */
	private static class EmbDataModel implements DataModel {
		private AbstractTableData tableData;

		/**
		 * 构造函数
		 * @param tableData 表格数据
		 */
		private EmbDataModel(AbstractTableData tableData) {
			this.tableData = tableData;
		}

		/**
		 * 列
		 * @return 列
		 * @throws TableDataException 表数据错误
		 */
		public int getColumnCount() throws TableDataException {
			return tableData.getColumnCount();
		}

		/**
		 * 某一列的名称
		 * @param columnIndex 列号
		 * @return 列的名称
		 * @throws TableDataException 表数据错误
		 */
		public String getColumnName(int columnIndex) throws TableDataException {
			return tableData.getColumnName(columnIndex);
		}

		/**
		 * 行
		 * @return 行
		 * @throws TableDataException 表数据错误
		 */
		public int getRowCount() throws TableDataException {
			return tableData.getRowCount();
		}

		/**
		 * 某一个值
		 * @param rowIndex 行
		 * @param columnIndex 列
		 * @return 某一个值
		 * @throws TableDataException 表数据错误
		 */
		public Object getValueAt(int rowIndex, int columnIndex) throws TableDataException {
			return tableData.getValueAt(rowIndex, columnIndex);
		}

		/**
		 * 行
		 * @param row 行
		 * @return 是否包含某一行
		 * @throws TableDataException 表数据错误
		 */
		public boolean hasRow(int row) throws TableDataException {
			return tableData.hasRow(row);
		}

		/**
		 * 释放
		 * @throws Exception 异常
		 */
		public void release() throws Exception {
			tableData.release();
		}
	}
}
