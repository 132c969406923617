package com.fr.data.impl;

import com.fr.base.BaseXMLUtils;
import com.fr.base.FRContext;
import com.fr.base.TableData;
import com.fr.base.Utils;
import com.fr.data.AbstractDataModel;
import com.fr.data.AbstractParameterTableData;
import com.fr.general.ComparatorUtils;
import com.fr.general.DateUtils;
import com.fr.general.DefaultValues;
import com.fr.general.GeneralUtils;
import com.fr.general.data.DataModel;
import com.fr.general.data.TableDataException;
import com.fr.script.Calculator;
import com.fr.stable.CodeUtils;
import com.fr.stable.Mapper;
import com.fr.stable.Primitive;
import com.fr.stable.StableUtils;
import com.fr.stable.StringUtils;
import com.fr.stable.xml.XMLPrintWriter;
import com.fr.stable.xml.XMLable;
import com.fr.stable.xml.XMLableReader;

import java.awt.Image;
import java.io.UnsupportedEncodingException;
import java.sql.Timestamp;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/**
 * TableData that holds fixed data embedded in the template.
 * 
 */
public class EmbeddedTableData extends AbstractParameterTableData implements XMLable {

	/**
	 * String List of column names.
	 */
	private List columnNameList = new ArrayList();

	/**
	 * Class List of column types.
	 */
	private List columnClassList = new ArrayList();

	/**
	 * ArrayList of ArrayList (row->column arrays) for data
	 */
	private List rowData = new ArrayList();

	private transient DataModel dataModel = null;

	/**
	 * Turns each column class into its name for the ColumnTypes tag. Anything that is not a Class,
	 * such as the null class of an all-null column from embedify, maps to null.
	 */
	private static final Mapper CLASS2NAME = new Mapper() {
		public Object map(int i, Object item, List helper) {
			return item instanceof Class ? ((Class) item).getName() : null;
		}
	};

	/**
	 * Class handles are loaded on first use and then compared with ==.
	 */
	static Class stringClass;

	static Class integerClass;

	static Class doubleClass;

	static Class floatClass;

	static Class dateClass;

	static Class booleanClass;

	static Class imageClass;

	static Class timestampClass;

	public EmbeddedTableData() {
		super();
	}

	/**
	 * Add a column into table model.
	 * 
	 * @param columnName
	 *            name of column
	 * @param columnClass
	 *            java class of column
	 * @see #insertColumn(String, Class, int)
	 */
	public void addColumn(String columnName, Class columnClass) {
		// Every row gets one default value for the new column, so all rows stay as wide as
		// columnNameList.
		columnNameList.add(columnName);
		columnClassList.add(columnClass);

		//-- Add blank item to rowData arrays with default value by columnClass.
		for (int i = 0; i < rowData.size(); i++) {
			List rowList = (List) rowData.get(i);
			rowList.add(this.getDefaultValueOfClass(columnClass));
		}
	}

	/**
	 * Inserts a column into table model after the given index.
	 * 
	 * @param columnName
	 *            name of column
	 * @param columnClass
	 *            java class of column
	 * @param index
	 *            position to insert after
	 * @see #addColumn(String, Class)
	 */
	public void insertColumn(String columnName, Class columnClass, int index) {
		// The column goes after index. An index of -1 puts it first.
		columnNameList.add(index + 1, columnName);
		columnClassList.add(index + 1, columnClass);

		// -- Add blank item to rowData arrays with default value by columnClass.
		for (int i = 0; i < rowData.size(); i++) {
			List rowList = (List) rowData.get(i);
			rowList.add(index + 1, this.getDefaultValueOfClass(columnClass));
		}
	}

	/**
	 * Set the column with given name and class type to the table model.
	 * 
	 * @param column
	 *            index of column to set
	 * @param columnName
	 *            name of column
	 * @param columnClass
	 *            java class of column
	 */
	public void setColumn(int column, String columnName, Class columnClass) {
		// An out-of-range column is ignored without any error.
		if (column < 0 || column >= columnNameList.size()) {
			return;
		}

		columnNameList.set(column, columnName);
		columnClassList.set(column, columnClass);
		//-- Convert existing non-null items in rowData arrays to the new columnClass.
		for (int i = 0; i < rowData.size(); i++) {
            List rowList = (List) rowData.get(i);
            // Only non-null cells are converted. Nulls stay null whatever the new class is.
            Object currentValue = rowList.get(column);
            if (currentValue != null) {
                currentValue = this.getValueOfClass(currentValue, columnClass);
                rowList.set(column, currentValue);
            }
		}
	}

	/**
	 * Delete column by given index.
	 * 
	 * @param column
	 *            index to delete
	 */
	public void removeColumn(int column) {
		if (column < 0 || column >= columnNameList.size()) {
			return;
		}

		columnNameList.remove(column);
		columnClassList.remove(column);

		//-- Remove the item from rowData arrays..
		int rowCount = rowData.size();
		for (int i = 0; i < rowCount; i++) {
			List rowList = (List) rowData.get(i);
			rowList.remove(column);
		}
	}

	/**
	 * Add one row to rowData with given new rowValues
	 * 
	 * @param rowValues
	 *            values of row to add
	 * @see #addRow(int, List)
	 */
	public void addRow(List rowValues) {
		addRow(getRowCount(), rowValues);
	}

	/**
	 * Insert one row to rowData in index with given new rowValues
	 * 
	 * @param index
	 *            index to insert
	 * @param rowValues
	 *            values of row to add
	 * @see #addRow(List)
	 */
	public void addRow(int index, List rowValues) {
		int columnCount = getColumnCount();
		// Short rows are padded with column defaults by appending to the caller's list. That same
		// list object is then stored as the row, not a copy. Longer lists are kept as they are.
		if (rowValues.size() < columnCount) {
			for (int cIdx = rowValues.size(); cIdx < columnCount; cIdx++) {
				rowValues.add(this.getDefaultValueOfClass(this
						.getColumnClass(cIdx)));
			}
		}
		// An index at or past the end appends. A negative index throws from ArrayList.add.
		if (index >= rowData.size()) {
			rowData.add(rowValues);
		} else {
			rowData.add(index, rowValues);
		}
	}

	/**
	 * Add a row into data model.
	 * 
	 * @param index
	 *            row index for insert
	 * @param rowData
	 *            array of String for insert
	 */
	public void addRow(int index, String[] rowData) {
		// The strings are stored unconverted, whatever the column classes are. Missing trailing
		// cells are padded by addRow.
		List rowList = new ArrayList();
		for (int i = 0; i < rowData.length; i++) {
			rowList.add(rowData[i]);
		}

		this.addRow(index, rowList);
	}

	/**
	 * Add a default row to rowData in index.
	 * 
	 * @param index
	 *            index to insert
	 */
	public void addNewRow(int index) {
		int columnCount = getColumnCount();
		// With no columns there is nothing to build, so no row is added.
		if (columnCount <= 0) {
			return;
		}
		List newRowData = new ArrayList(columnCount);
		for (int column = 0; column < columnCount; column++) {
			newRowData.add(this.getDefaultValueOfClass(this
					.getColumnClass(column)));
		}
		this.addRow(index, newRowData);
	}

	public void removeRow(int index) {
		if (index < 0 || index >= rowData.size()) {
			return;
		}
		rowData.remove(index);
	}

	/**
	 * Returns number of columns in table data
	 * 
	 * @return number of columns in table data
	 */
	public int getColumnCount() {
		return columnNameList.size();
	}

	/**
	 * Gets name of column by column index.
	 * 
	 * @param columnIndex
	 *            index of column
	 * @return name of column with index columnIndex
	 */
	public String getColumnName(int columnIndex) {
		return (String) columnNameList.get(columnIndex);
	}

	/**
	 * Returns type of column by column index.
	 * 
	 * @param columnIndex
	 *            index of column
	 * @return java class of column, String if the index is out of range
	 */
	public Class getColumnClass(int columnIndex) {
		// An out-of-range index reports String, so callers always get a usable class.
		if (columnIndex < 0 || columnIndex >= columnClassList.size()) {
			if (stringClass == null) {
				stringClass = loadClass("java.lang.String");
			}
			return stringClass;
		}
		return (Class) columnClassList.get(columnIndex);
	}

	public int getRowCount() {
		return rowData.size();
	}

	/**
	 * Returns value of data at rowIndex and colIndex.
	 * 
	 * @param rowIndex
	 *            row index
	 * @param colIndex
	 *            column index
	 * @return value of data at rowIndex and colIndex
	 */
	public Object getValueAt(int rowIndex, int colIndex) {
		// The row index is not range-checked. A bad index throws from List.get.
		List rowList = (List) rowData.get(rowIndex);
		if (colIndex < 0 || colIndex >= rowList.size()) {
			return null;
		}
		Object value = rowList.get(colIndex);
		if (value == null) {
			// A stored null is reported as Primitive.NULL. A column past the end of the row
			// returns plain null, so the two cases stay distinct.
			return Primitive.NULL;
		}
		return value;
	}
	
	/**
	 * 同步获取指定列对应数据类型的值
	 * @param value 当前值
	 * @param columnClass 当前存储的Class类
	 * @return 转换为columnClass类型后的值
	 */
	public Object getValueOfClass(Object value, Class columnClass) {
		if (value == null) {
			return Primitive.NULL;
		}
		// Only an exact class match is returned untouched. Everything else, subclasses included,
		// is converted from its toString() text.
		if(value.getClass() == columnClass) {
			return value;
		}
		String stringValue = value.toString();
		try {
			// The value goes through Float first, so decimal text is accepted and rounded. For
			// example, "3.6" gives 4 and "2.5" gives 3.
			if (columnClass == (integerClass == null ? integerClass = loadClass("java.lang.Integer")
					: integerClass)) {
				// 如果数据库返回的是Float等类型数字，那么需要通过此中间类型进行转化
				Float vv = Float.valueOf(stringValue);
				return new Integer(Math.round(vv.floatValue()));
			} else if (columnClass == (doubleClass == null ? doubleClass = loadClass("java.lang.Double")
					: doubleClass)
					|| columnClass == (floatClass == null ? floatClass = loadClass("java.lang.Float")
							: floatClass)) {
				// Float columns also receive a Double, the same as getDefaultValueOfClass.
				return new Double(stringValue);
			} else if (columnClass == (dateClass == null ? dateClass = loadClass("java.util.Date")
					: dateClass)) {
				// A Date is built only from a millisecond count in text. For example, "0" gives
				// the epoch. Any other text falls through to the default, the current time.
				return new java.util.Date(Long.parseLong(stringValue));
			} else if (columnClass == (booleanClass == null ? booleanClass = loadClass("java.lang.Boolean")
					: booleanClass)) {
				return Boolean.valueOf(stringValue);
			} else if (columnClass == (imageClass == null ? imageClass = loadClass("java.awt.Image")
					: imageClass)) {
				return "Image";
			} else {
				return stringValue;
			}
		} catch (Exception e) {			
			// Any conversion failure yields the column's default value instead of throwing.
			return this.getDefaultValueOfClass(columnClass);
		}
	}

	/**
	 * Sets new value to rowData.get(rowIndex).get(columnIndex)
	 * 
	 * @param aValue
	 *            new value
	 * @param rowIndex
	 *            row to set
	 * @param columnIndex
	 *            column to set
	 */
	public void setValueAt(Object aValue, int rowIndex, int columnIndex) {
		if (columnIndex < 0 || columnIndex >= getColumnCount()
		        || rowIndex < 0 || rowIndex >= getRowCount()) {
			return;
		}

		List rowList = (List) rowData.get(rowIndex);
		if (rowList == null) {
			rowList = new ArrayList();
		}
		//如果当前位置存在，设置当前位置，避免下标越界
		if (rowList.size() > columnIndex) {
            rowList.set(columnIndex, aValue);
		} else {
			//补齐
			int index = rowList.size();
			// Fills any gap before columnIndex with empty strings, so the value lands at
			// columnIndex.
			while (index < columnIndex) {
				rowList.add(index, "");
				index++;
			}
			rowList.add(columnIndex, aValue);
		}
	}

	/**
	 * Returns String describe of EmbeddedTableData.
	 */
	public String toString() {
		return "EmbeddedTableData[ColumnCount:" + this.getColumnCount()
		        + ",RowCount" + this.getRowCount() + "]";
	}

	/**
	 * Clone self.
	 * 
	 * @return new EmbeddedTableData cloned from this.
	 * @throws CloneNotSupportedException
	 */
	public Object clone() throws CloneNotSupportedException {
		// Lists and rows are copied, but cell values are shared with this instance. A null row
		// becomes an empty row in the clone.
		EmbeddedTableData etd = (EmbeddedTableData) super.clone();
		etd.dataModel = null;
		List columnNames = new ArrayList();
		etd.columnNameList = columnNames;
		for (int i = 0; i < columnNameList.size(); i++) {
			columnNames.add(columnNameList.get(i));
		}
		List columnClazes = new ArrayList();
		etd.columnClassList = columnClazes;
		for (int i = 0; i < columnClassList.size(); i++) {
			columnClazes.add(columnClassList.get(i));
		}
		List rowDatas = new ArrayList();
		etd.rowData = rowDatas;
		for (int i = 0; i < rowData.size(); i++) {
			List aRowData = new ArrayList();
			rowDatas.add(aRowData);
			List rowVector = (List) rowData.get(i);
			if (rowVector != null) {
				for (int j = 0; j < rowVector.size(); j++) {
					aRowData.add(rowVector.get(j));
				}
			}
		}

		return etd;
	}

	public void readXML(XMLableReader reader) {
		super.readXML(reader);
		//读取属性时重置列类型
		if (reader.isAttr()) {
			columnClassList = new ArrayList();
		}
		if (reader.isChildNode()) {
			String tagName = reader.getTagName();
			if (tagName.equals("XMLVersion")) {
				String versionString = null;
				if ((versionString = reader.getElementValue()) != null) {
					reader.setXmlVersionByString(versionString);
				}
			} else if ("ColumnNames".equals(tagName)) {
				String columnNameStr = null;
				if ((columnNameStr = reader.getElementValue()) != null) {
					columnNameList.clear();
					String[] columnNameArray = StableUtils.splitString(
					        columnNameStr, ",,.,,");
					for (int i = 0; i < columnNameArray.length; i++) {
						columnNameList.add(columnNameArray[i]);
					}
				}

			} else if ("ColumnTypes".equals(tagName)) {
				String columnTypeStr = null;
				if ((columnTypeStr = reader.getElementValue()) != null) {
					String[] columnTypeArray = StableUtils.splitString(
					        columnTypeStr, ",");
					for (int i = 0; i < columnTypeArray.length; i++) {

						try {
							// A type name that cannot be loaded falls back to String, so the
							// column count still matches ColumnNames.
							columnClassList.add(GeneralUtils
							        .classForName(columnTypeArray[i]));
						} catch (Exception e) {
							columnClassList
							        .add(stringClass == null ? (stringClass = loadClass("java.lang.String"))
							                : stringClass);
						}
					}
				}

			} else if ("RowData".equals(tagName)) {
				String dataRowsStr = null;
				// Files written after the EM code XML version store RowData as UTF-8. Older ones
				// are decoded with the platform default charset.
				if (reader.getXMLVersion().isAfterEM_CODE_XML_VERSION()) {
					try {
						dataRowsStr = new String(BaseXMLUtils
						        .readByteArray(reader), "utf-8");
					} catch (UnsupportedEncodingException ex) {
						FRContext.getLogger().error(ex.getMessage(), ex);
					}
				} else {
					dataRowsStr = new String(BaseXMLUtils.readByteArray(reader));
				}
				
				// RowData is parsed only when ColumnTypes has already been read, because each cell
				// is converted by its column's class. This depends on the tag order that writeXML
				// produces.
				if (columnClassList.size() > 0 && dataRowsStr != null) {
					rowData.clear();
					String[] rowArray = StableUtils
					        .splitString(dataRowsStr, "\n");
					for (int i = 0; i < rowArray.length; i++) {
						String[] anRowArray = StableUtils.splitString(
						        rowArray[i], "\t");
						List currentRowList = new ArrayList();
						rowData.add(currentRowList);
						for (int j = 0; j < anRowArray.length; j++ ) {
							String currentData = anRowArray[j];
                            //解析特殊字符
                            currentData = Utils.replaceAllString(currentData, new String[]{"&t;", "&n;"}, new String[]{"\t", "\n"});
							Class colClass = (Class) columnClassList.get(j);
							if (ComparatorUtils.equals(doubleClass == null ? (doubleClass = loadClass("java.lang.Double"))
							        : doubleClass, colClass) || ComparatorUtils.equals(floatClass == null ? (floatClass = loadClass("java.lang.Float"))
							        : floatClass, colClass)) {
								// Unparsable numbers become 0 rather than failing the whole read.
								// Float columns also receive a Double, the same as getValueOfClass.
								try {
									currentRowList.add(Double
									        .valueOf(currentData));
								} catch (java.lang.NumberFormatException exc) {
									//无法解析时使用默认值
									currentRowList.add(new Double(0));
								}
							} else if (ComparatorUtils
							        .equals(
							                integerClass == null ? (integerClass = loadClass("java.lang.Integer"))
							                        : integerClass, colClass)) {
								try {
									currentRowList.add(Integer
									        .valueOf(currentData));
								} catch (java.lang.NumberFormatException exc) {
									//无法解析时使用默认值
									currentRowList.add(new Integer(0));
								}
							} else if (ComparatorUtils.equals(
							        booleanClass == null ? (booleanClass = loadClass("java.lang.Boolean"))
							                : booleanClass, colClass)) {
								currentRowList.add(Boolean.valueOf(currentData));

							} else if (ComparatorUtils.equals(
							        imageClass == null ? (imageClass = loadClass("java.awt.Image"))
							                : imageClass, colClass)) {
								// An image cell is either three ",;,"-separated parts (two
								// integers and the data, decoded the older way) or a single
								// encoded part. Any other shape is only logged.
								String[] subCell = StableUtils.splitString(
								        currentData, ",;,");
								if (subCell.length == 3) {
									try {
										currentRowList.add(BaseXMLUtils
										        .deprecatedDecodeImage(Integer
										                .parseInt(subCell[0]),
										                Integer
										                        .parseInt(subCell[1]),
										                subCell[2].getBytes()));
									} catch (Exception exc) {
										FRContext.getLogger()
										        .error(exc.getMessage(), exc);
									}
								} else if (subCell.length == 1){
									currentRowList.add(BaseXMLUtils.imageDecode(subCell[0].getBytes()));
								} else {
									FRContext.getLogger().error("Error to load embbed image object");
								}
							} else if (ComparatorUtils.equals(
							        dateClass == null ? (dateClass = loadClass("java.util.Date"))
							                : dateClass, colClass)) {
								currentRowList.add(DateUtils
								        .object2Date(currentData, false));
							} else if (ComparatorUtils.equals(
							        timestampClass == null ? (timestampClass = loadClass("java.sql.Timestamp"))
							                : timestampClass, colClass)) {
								// writeXML writes nothing for a blank Timestamp, which reads back as null.
								java.util.Date dateTime = DateUtils.object2Date(currentData, true);
								currentRowList.add(dateTime == null ? null : new Timestamp(dateTime.getTime()));
                            } else {
                                currentRowList.add(currentData);
                            }
						}
					}
				}

			}
		}
	}

	public void writeXML(XMLPrintWriter writer) {
		super.writeXML(writer);
		writer.startTAG("ColumnNames").textNode(
		        StableUtils.join(columnNameList, ",,.,,")).end();
		writer.startTAG("ColumnTypes").textNode(
		        StableUtils.join(StableUtils.map(columnClassList, CLASS2NAME),
		                ",")).end();

		// With no rows, no RowData tag is written, so a later readXML keeps whatever rows it
		// already had.
		if (rowData.size() <= 0) {
			return;
		}
		StringBuffer buffer = new StringBuffer();
		for (int i = 0; i < rowData.size(); i++) {
			//-- 写入一行之前换行
			if (i != 0) {
				buffer.append('\n');
			}
			List rowList = (List) rowData.get(i);
			for (int j = 0; j < rowList.size(); j++) {
				if (j != 0) {
					buffer.append('\t');
				}
				Object dataValue = rowList.get(j);
				if (dataValue == null) {
					// A null cell is written as an empty string. On reading it back, Integer, Double
					// and Float columns turn it into 0.
					buffer.append("");
				} else {
					Class currentClass = (Class) columnClassList.get(j);
					if (currentClass == (integerClass == null ? (integerClass = loadClass("java.lang.Integer"))
							: integerClass)
							|| currentClass == (doubleClass == null ? (doubleClass = loadClass("java.lang.Double"))
									: doubleClass)
							|| currentClass == (floatClass == null ? (floatClass = loadClass("java.lang.Float"))
									: floatClass)
							|| currentClass == (booleanClass == null ? (booleanClass = loadClass("java.lang.Boolean"))
									: booleanClass)) {
						buffer.append(Utils.objectToString(dataValue));
					} else if (currentClass == (dateClass == null ? dateClass = loadClass("java.util.Date")
							: dateClass)
							&& dataValue instanceof java.util.Date) {
						// Dates are written in the default date-time format. readXML reads them
						// back with DateUtils.object2Date.
						buffer.append(FRContext.getDefaultValues()
								.getDateTimeFormat().format(dataValue));
					} else if (currentClass == (imageClass == null ? imageClass = loadClass("java.awt.Image")
							: imageClass)) {
						buffer.append(
								new String(BaseXMLUtils.imageEncode((Image) dataValue)));
					} else if (currentClass == (timestampClass == null ? timestampClass = loadClass("java.sql.Timestamp")
							: timestampClass)) {
						Timestamp dateTime = null;
						DefaultValues defaultValues = FRContext
								.getDefaultValues();
						SimpleDateFormat dateFormat = new SimpleDateFormat(
								"yyyy-MM-dd HH:mm:ss");
						// A Timestamp column accepts a String, a Date or a Timestamp. A string
						// without ':' is parsed with java.sql.Date.valueOf as a date only and
						// becomes midnight. A blank string writes nothing.
						if (dataValue instanceof String) {
							if (StringUtils.isBlank((String) dataValue)) {
								dateTime = null;
							} else if (((String) dataValue).indexOf(":") == -1) {// 没有时分秒
								java.sql.Date date = java.sql.Date
										.valueOf((String) dataValue);
								dateTime = Timestamp
										.valueOf(dateFormat.format(date));
							} else {
								dateTime = Timestamp.valueOf((String) dataValue);
							}
						} else if (dataValue instanceof java.util.Date) {
							dateTime = Timestamp
									.valueOf(dateFormat
											.format((java.util.Date) dataValue));
						} else if (dataValue instanceof Timestamp) {
							dateTime = (Timestamp) dataValue;
						}

						if (dateTime != null) {
							buffer.append(defaultValues.getDateTimeFormat()
									.format(new java.util.Date(dateTime
											.getTime())));
						}
					} else {
						//对特殊字符不进行数据持久化，用&n;和&t;代替。
						String translatedStr = Utils.objectToString(dataValue);
                        // Tabs and newlines are the cell and row separators of RowData, so they
                        // are escaped as &t; and &n; before writing.
                        translatedStr = CodeUtils.encodeString(translatedStr, new String[][]{{"&t;", "&n;"}, {"\t", "\n"}});
                        buffer.append(translatedStr);
					}
				}
			}
		}
		writer.startTAG("RowData");
		try {
			// RowData is always written as UTF-8, which matches the reading side only for files
			// marked after the EM code XML version.
			BaseXMLUtils.writeByteArray(writer, buffer.toString().getBytes(
			        "utf-8"));
		} catch (UnsupportedEncodingException ex) {
			FRContext.getLogger().error(ex.getMessage(), ex);
		}
		writer.end();
	}

	/**
	 * Embedify given TableData into EmbeddedTableData
	 * 
	 * @param tableData
	 *            given TableData for data source of EmbeddedTableData
	 * @param calculator
	 *            params for evaluate TableData
	 * @return a new EmbeddedTableData holding the data
	 * @throws TableDataException
	 *             if error happen
	 */
	public static EmbeddedTableData embedify(TableData tableData,
            Calculator calculator) throws TableDataException {

		// -1 means no limit: every row of the source is copied.
		return embedify(tableData, calculator, -1);
	}
	

    /**
     * 清除数据
     */
    public void clear(){

        columnClassList.clear();
        columnNameList.clear();
        rowData.clear();
    }

	/**
	 * Embedify given TableData into EmbeddedTableData with limit.
	 * 
	 * @param tableData
	 *            given TableData for data source of EmbeddedTableData
	 * @param calculator
	 *            params for evaluate TableData
	 * @param rowLimit
	 *            limit row count in embedify data from raw TableData
	 * @return a new EmbeddedTableData holding the data
	 * @throws TableDataException if error happen
	 * @see TableData#createDataModel(com.fr.script.Calculator, int)
	 */
	public static EmbeddedTableData embedify(TableData tableData,
            Calculator calculator, int rowLimit) throws TableDataException {
		EmbeddedTableData result = new EmbeddedTableData();

		if (tableData != null) {
			DataModel dataModel = null;
			// A rowLimit of -100 first asks the source for a model with that same limit. If
			// checkValid rejects that model, a one-row model is used instead, so only one row is
			// fetched at most. The value stays negative, so the branch below then copies every row
			// the chosen model has.
			if (rowLimit == -100) {
				dataModel = tryGetZoreResultSet(tableData, calculator);
				if (dataModel == null) {
					dataModel = tableData.createDataModel(calculator, 1);
				}
			} else {
				dataModel = tableData.createDataModel(calculator, rowLimit);
			}
			if (dataModel == null) {
				dataModel = DataModel.EMPTY_DATAMODEL;
			}
			int colCount = dataModel.getColumnCount();

			Class[] colClass = new Class[colCount];
			String[] colName = new String[colCount];

			for (int i = 0, len = colCount; i < len; i++) {
				colName[i] = dataModel.getColumnName(i);
			}

			// -- If user set rowLimit less than 0 (means that use a large rowLimit), just use the dataModel's row count.
			if (rowLimit < 0) {
				rowLimit = dataModel.getRowCount();
			}		
			// rowLimit如果大于数据中的行数,设置为行数就好
			else if (rowLimit != 0 && !dataModel.hasRow(rowLimit - 1)) {
				rowLimit = dataModel.getRowCount();
			}

			for (int iRow = 0; iRow < rowLimit; iRow++) {
				List rowValues = new ArrayList();
				for (int iCol = 0; iCol < colCount; iCol++) {
					Object value = dataModel.getValueAt(iRow, iCol);
					// Each column's class comes from the first non-null value in that column. A
					// column holding only nulls keeps a null class, which CLASS2NAME then writes
					// as null.
					if (colClass[iCol] == null && value != null) {
						colClass[iCol] = value.getClass();
					}
					rowValues.add(value);
				}
				result.addRow(rowValues);
			}

			// Columns are set only after all rows are added. While the loop runs, getColumnCount()
			// is 0, so addRow pads nothing and the rows are stored exactly as fetched.
			result.columnClassList = new ArrayList();
			result.columnClassList.addAll(Arrays.asList(colClass));

			result.columnNameList = new ArrayList();
			result.columnNameList.addAll(Arrays.asList(colName));
			
			try {
				// A failure while releasing the source model is rethrown as TableDataException,
				// and the built result is then not returned.
				dataModel.release();
			} catch (Exception e) {
				throw new TableDataException(e.getMessage(), e);
			}
		}

		return result;
	}

    private static DataModel tryGetZoreResultSet(TableData tableData,
            Calculator calculator) {
        DataModel dataModel;
        dataModel = tableData.createDataModel(calculator, -100);
        // A model counts as usable when getColumnCount() does not throw TableDataException. Other
        // exceptions are not caught here.
        if (!checkValid(dataModel)) {
            dataModel = null;
        }
        return dataModel;
    }

    private static boolean checkValid(DataModel dataModel) {
        try {
            dataModel.getColumnCount();
        } catch (TableDataException e) {
            return false;
        }
        return true;
    }

	public boolean equals(Object obj) {
		return obj instanceof EmbeddedTableData
		        && ComparatorUtils.equals(columnClassList,
		                ((EmbeddedTableData) obj).columnClassList)
		        && ComparatorUtils.equals(columnNameList,
		                ((EmbeddedTableData) obj).columnNameList)
		        && ComparatorUtils.equals(rowData,
		                ((EmbeddedTableData) obj).rowData);

	}

	public DataModel createDataModel(Calculator calculator) {
		// The model is created once and cached. It reads through to this object, so later edits
		// show in it. The calculator is not used.
		if (dataModel == null) {
			dataModel = new EmbeddedTDDataModel();
		}
		return dataModel;
	}

	/**
	 * 根据对应的栏位类型获得对应的默认值
	 * 
	 * @param columnClass
	 *            栏位类型
	 * @return 默认显示值；例如:integer型则显示0;string型则显示""
	 */
	private Object getDefaultValueOfClass(Class columnClass) {
		// Defaults: Integer 0, Double or Float 0.0 as a Double, Date the current time, Boolean
		// TRUE, Image the "Image" placeholder, anything else "".
		if (columnClass == (integerClass == null ? integerClass = loadClass("java.lang.Integer")
				: integerClass)) {
			return new Integer(0);
			
		} else if (columnClass == (doubleClass == null ? doubleClass = loadClass("java.lang.Double")
				: doubleClass)
				|| columnClass == (floatClass == null ? floatClass = loadClass("java.lang.Float")
						: floatClass)) {
			return new Double(0);
		} else if (columnClass == (dateClass == null ? dateClass = loadClass("java.util.Date")
				: dateClass)) {
			return new java.util.Date();
		} else if (columnClass == (booleanClass == null ? booleanClass = loadClass("java.lang.Boolean")
				: booleanClass)) {
			return Boolean.TRUE;
		} else if (columnClass == (imageClass == null ? imageClass = loadClass("java.awt.Image")
				: imageClass)) {
			return "Image";
		} 
		return "";
	}

	/**
	 *
	 * DataModel implement for EmbeddedTableData
	 * 
	 */
	public class EmbeddedTDDataModel extends AbstractDataModel {

		/**
		 * Constructor
		 */
		public EmbeddedTDDataModel() {

		}

		/**
		 * Returns the number of columns in the model.
		 * 
		 * @return the number of columns in the model
		 */
		public int getColumnCount() throws TableDataException {
			return EmbeddedTableData.this.getColumnCount();
		}

		/**
		 * Returns the type (class) of a column.
		 * 
		 * @param column
		 *            the column being queried
		 * @return the class of the column
		 */
		public Class getColumnClass(int column) {
			return EmbeddedTableData.this.getColumnClass(column);
		}

		/**
		 * Returns the name of the column.
		 * 
		 * @param column
		 *            the column being queried
		 * @return the name of <code>column</code>
		 * @throws TableDataException
		 */
		public String getColumnName(int column) throws TableDataException {
			return EmbeddedTableData.this.getColumnName(column);
		}

		/**
		 * Returns the number of rows in the model.
		 * 
		 * @return the number of rows in the model
		 */
		public int getRowCount() throws TableDataException {
			return EmbeddedTableData.this.getRowCount();
		}

		/**
		 * Returns the value for the cell at <code>columnIndex</code> and
		 * <code>rowIndex</code>.
		 * 
		 * @param rowIndex
		 *            the row whose value is to be queried
		 * @param columnIndex
		 *            the column whose value is to be queried
		 * @return the value Object at the specified cell
		 */
		public Object getValueAt(int rowIndex, int columnIndex)
				throws TableDataException {
			return EmbeddedTableData.this.getValueAt(rowIndex, columnIndex);
		}

		/**
		 * The data belongs to the enclosing table data, so there is nothing to release here.
		 */
		public void release() throws Exception {
		}
	}

	/**
	 * A missing class surfaces as NoClassDefFoundError, with the ClassNotFoundException as its
	 * cause.
	 */
	static Class loadClass(String s) {
		try {
			return Class.forName(s);
		} catch (ClassNotFoundException classNotFoundException) {
			throw (NoClassDefFoundError) new NoClassDefFoundError().initCause(classNotFoundException);
		}
	}
}
