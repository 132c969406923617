package com.fr.data.condition;

import com.fr.base.FRContext;
import com.fr.base.Formula;
import com.fr.base.MOD_COLUMN_ROW;
import com.fr.base.Parameter;
import com.fr.base.Utils;
import com.fr.cache.list.IntList;
import com.fr.data.core.Compare;
import com.fr.general.ComparatorUtils;
import com.fr.general.FArray;
import com.fr.general.Inter;
import com.fr.general.data.DataModel;
import com.fr.general.data.TableDataException;
import com.fr.json.JSONArray;
import com.fr.json.JSONException;
import com.fr.json.JSONObject;
import com.fr.script.Calculator;
import com.fr.stable.ArrayUtils;
import com.fr.stable.Primitive;
import com.fr.stable.UtilEvalError;
import com.fr.stable.script.CalculatorProvider;
import com.fr.stable.xml.XMLPrintWriter;
import com.fr.stable.xml.XMLableReader;

import java.util.List;

/**
 * A common condition is like the following:
 * <ul>
 * <li>TableName.Number > 3</li>
 * <li>OtherTable."Name" like "abc"</li>
 * <li>Foo.Bar = 'Test'</li>
 * <li>Foo.Rate > %Red%</li>
 * <li>"Foo" IN (1, 3, 45)</li>
 * </ul>
 * <p>
 * This implements this condition like TableName.Number, TableName."SomeThing"
 *
 * @see com.fr.data.condition.AbstractCondition
 */
public class CommonCondition extends AbstractCondition {
    protected String columnName;
    protected Compare compare;
    // 1-based column index; when it is out of range the column is looked up by name
    protected int columnNumber;

    /**
     * Construction.
     */
    public CommonCondition() {

    }

    /**
     * Construction.
     *
     * @param columnName  A name of a column.
     * @param compareType The compare type.
     * @param value       A value.
     */
    public CommonCondition(String columnName, int compareType, Object value) {
        this(columnName, new Compare(compareType, value));
    }

    /**
     * Construction.
     *
     * @param columnName A name of a column.
     * @param compare    A compare object.
     */
    public CommonCondition(String columnName, Compare compare) {
        this.columnName = columnName;
        this.compare = compare;
    }

    public CommonCondition(String columnName, int columnNumber, Compare compare) {
        this(columnName, compare);
        this.columnNumber = columnNumber;
    }

    /**
     * Get the compare object of this condition.
     *
     * @return the compare object
     */
    public Compare getCompare() {
        return this.compare;
    }

    /**
     * Set the compare object of this condition.
     *
     * @param compare the compare object this condition will use.
     */
    public void setCompare(Compare compare) {
        this.compare = compare;
    }

    /**
     * Get the column name attached to this condition.
     *
     * @return The name of the column that this condition hold.
     */
    public String getColumnName() {
        return this.columnName;
    }

    /**
     * Set the name of the column this condition applied to.
     *
     * @param columnName The new column name.
     */
    public void setColumnName(String columnName) {
        this.columnName = columnName;
    }

    /**
     * @return the 1-based column index
     */
    public int getColumnNumber() {
        return columnNumber;
    }

    /**
     * @param columnNumber the 1-based column index
     */
    public void setColumnNumber(int columnNumber) {
        this.columnNumber = columnNumber;
    }

    /**
     * ColumnRow变化了.
     */
    public void modColumnRow(MOD_COLUMN_ROW mod_columnRow) {
        Compare cmp = this.getCompare();
        if (cmp != null) {
            cmp.modColumnRow(mod_columnRow);
        }
    }

    public void formula2Value(Calculator c) {
        if (this.compare != null) {
            this.compare.fm2Value(c);
        }
    }

    public void buidExecuteSequenceList(List seqList, Calculator calculator) {
        if (compare != null) {
            // Only the compare's value takes part in the execution sequence. A null compare adds
            // nothing.
            Utils.dealBuidExecuteSequence(compare.getValue(), seqList, calculator);
        }
    }

    /**
     * 返回比较对象的依赖
     */
    public String[] getDependence() {
        // Needs a non-null compare, or this throws a NullPointerException.
        return compare.getDependence();
    }

    /**
     * Evaluate the condition.
     *
     * @param o   The object that this condition will be apply to.
     * @param ctx ctx: Stack.
     * @return true or false
     */
    public boolean eval(Object o, CalculatorProvider ctx) {
        // Needs a non-null compare. The stored compare is never changed here. A resolved value
        // goes into a clone.
        Compare theComp = this.getCompare();
        Object left = theComp.getValue();
        // 左值是数字等时不会再运算了

        if (!(left instanceof String) && !(left instanceof Primitive)) {
            // The value is resolved against the context. When it resolves to null, the original
            // compare is used unchanged.
            Object value = ctx.resolveVariable(left);
            if (value != null) {
                try {
                    // Cloning keeps a shared condition's compare untouched across evaluations. If
                    // cloning fails, the original value is used.
                    theComp = (Compare) theComp.clone();
                    theComp.setValue(value);
                } catch (CloneNotSupportedException e) {
                    FRContext.getLogger().error(e.getMessage(), e);

                }
            }
        }

        // A Result turns itself into the value to compare through this condition.
        if (o instanceof Result) {
            o = ((Result) o).toResult(this);
            // a null result never matches
            if (o == null) {
                return false;
            }
            return theComp.eval(o);
        } else {
            return theComp.eval(o);
        }
    }

    /**
     * 得到每一列的过滤值(行号)
     *
     * @param data         DataModel的数据
     * @param srcColumnRow 原始的行号数组
     * @param colIdx       列号
     * @param ctx          计算器
     * @return 每列经过过滤之后剩下的值(行号)
     */
    public int[] evalTableData(DataModel data, int[] srcColumnRow, int colIdx,
                               CalculatorProvider ctx) {
        if (data == null) {
            return new int[0];
        }

        // A null name is stored as empty, so it changes the field and not just this call.
        if (this.columnName == null) {
            this.columnName = "";
        }

        // -1 means no column matched by number or name, or the column count could not be read.
        // Either way no rows match.
        int columnIndex = findColumIndexInDataModel(data);
        if (columnIndex == -1) {
            return ArrayUtils.EMPTY_INT_ARRAY;
        }

        // If the row count cannot be read it stays 0, so every source row is skipped.
        int rowCount = this.calculateRowCount(data);
        // A null source array stands for all rowCount rows. A given array is used as is, including
        // its order.
        int[] sourceRowIndexes = initSourceIndices(srcColumnRow, rowCount);

        IntList al = new IntList();

        // Without a compare no row matches, and an empty array is returned.
        if (this.getCompare() != null) {
            Compare theComp = this.resolveRightValueOfCompare(ctx);

            al = this.calculateSuitableRowIndexes(data, theComp, sourceRowIndexes, columnIndex, rowCount);
        }

        return al.toArray();
    }

    private int findColumIndexInDataModel(DataModel data) {
        int columnIndex = -1;

        try {
            String cn = this.columnName;
            int columnCount = data.getColumnCount();
            // The number is 1-based. With 5 columns, number 3 selects index 2. Number 0, a
            // negative number or 6 falls back to the name search, and the first matching name
            // wins.
            if (columnNumber > 0 && columnNumber < columnCount + 1) {
                columnIndex = columnNumber - 1;
            } else {
                for (int i = 0; i < columnCount; i++) {
                    String columnNameOfDataModel = data.getColumnName(i);

                    if (ComparatorUtils.tableDataColumnNameEquals(cn, columnNameOfDataModel)) {
                        columnIndex = i;
                        break;
                    }
                }
            }
        } catch (TableDataException e) {
            FRContext.getLogger().error(e.getMessage(), e);
        }

        return columnIndex;
    }

    private int calculateRowCount(DataModel data) {
        int rowCount = 0;

        try {
            rowCount = data.getRowCount();
        } catch (TableDataException e) {
            FRContext.getLogger().error(e.getMessage(), e);
        }

        return rowCount;
    }

    private int[] initSourceIndices(int[] srcColumnRow, int rowCount) {
        int[] sourceRowIndexes = srcColumnRow;

        if (srcColumnRow == null) {
            sourceRowIndexes = IntList.range(rowCount);
        }

        return sourceRowIndexes;
    }

    private Compare resolveRightValueOfCompare(CalculatorProvider ctx) {
        Compare theComp = this.compare;

        Object left = theComp.getValue();
        // Strings and primitives are literal values and are compared as they are.
        if (left instanceof String || left instanceof Primitive) {
            return theComp;
        }

        // A failing formula gives null, so the original compare is kept.
        if (left instanceof Formula) {
            try {
                left = ctx.evalValue(((Formula) left).getContent());
            } catch (UtilEvalError e) {
                left = null;
            }
        } else if (left instanceof Parameter) {
            try {
                // If evaluation fails, left keeps the Parameter object itself and it becomes the
                // compare value.
                left = ctx.eval(((Parameter) left).getName());
            } catch (UtilEvalError e) {
                FRContext.getLogger().info(e.getMessage());
            }

            // An array parameter becomes an FArray. Elements that cannot be read are dropped and
            // the rest keep their order.
            if (left instanceof JSONArray) {
                JSONArray ja = (JSONArray) left;
                FArray fArray = new FArray();
                int length = ja.length();
                for (int i = 0; i < length; i++) {
                    try {
                        fArray.add(ja.get(i));
                    } catch (JSONException ignore) {
                    }
                }
                left = fArray;
            }

        } else {
            // Any other value is resolved as a variable.
            left = ctx.resolveVariable(left);
        }

        // A null result keeps the original compare. Otherwise a clone carries the value, so the
        // field is never modified.
        if (left != null) {
            try {
                theComp = (Compare) theComp.clone();
                theComp.setValue(left);
            } catch (CloneNotSupportedException e) {
                FRContext.getLogger().error(e.getMessage(), e);
            }
        }

        return theComp;
    }

    private IntList calculateSuitableRowIndexes(DataModel data, Compare theComp, int[] sourceRowIndexes, int columnIndex, int rowCount) {
        IntList matchedRows = new IntList();

        for (int row : sourceRowIndexes) {
            // Indexes outside 0..rowCount-1 are skipped. Duplicate indexes are matched and
            // returned once per occurrence, in source order.
            if (row < 0 || row >= rowCount) {
                continue;
            }

            try {
                if (theComp.eval(data.getValueAt(row, columnIndex))) {
                    matchedRows.add(row);
                }
            } catch (TableDataException e) {
                FRContext.getLogger().error(e.getMessage(), e);
            }
        }

        return matchedRows;
    }

    /**
     * Compare to a object.
     *
     * @param o The compare object.
     * @return true if equals to a CommonCondition instance osthers false
     */
    public boolean equals(Object o) {
        // Two conditions are equal only when column number, column name and compare are all equal.
        return o instanceof CommonCondition &&
                ((CommonCondition) o).columnNumber == this.columnNumber &&
                ComparatorUtils.equals(((CommonCondition) o).columnName, this.columnName) &&
                ComparatorUtils.equals(((CommonCondition) o).compare, this.compare);
    }

    /**
     * String represent of the CommonCondition.
     */
    public String toString() {
        return new StringBuffer().append(this.columnName).append(
                "(").append(Inter.getLocText("Datasource-Column_Index")).append(":").append(
                this.columnNumber)
                .append(") ").append(this.compare).toString();
    }

    /**
     * Read the object from Reader.
     */
    public void readXML(XMLableReader reader) {
        // Child nodes.
        if (reader.isChildNode()) {
            String tag = reader.getTagName();
            if ("Compare".equals(tag) || "Condition".equals(tag)) {
                // Both tag names are read as the compare. A placeholder is created first and then
                // filled from the reader.
                this.compare = new Compare(0, "");
                reader.readXMLObject(this.compare);

            } else if ("CNAME".equals(tag)) {
                // CNAME may have been written without a value, so treat null as empty.
                String cn = reader.getElementValue();
                this.columnName = cn == null ? "" : cn;
            } else if ("CNUMBER".equals(tag)) {
                // Throws NumberFormatException when the value is missing or not an integer.
                this.columnNumber = Integer.parseInt(reader.getElementValue());
            } else if ("SelectionColumn".equals(tag)) {
                // The name comes from the "name" attribute, empty when absent.
                this.columnName = reader.getAttrAsString("name", "");
            }
        }
    }

    /**
     * Write the compare object into a writer.
     */
    public void writeXML(XMLPrintWriter writer) {
        // The number is always written, and a null name is written as empty. The compare is left
        // out when null, and then reading back leaves it unset.
        writer.startTAG("CNUMBER")
                .textNode(String.valueOf(this.columnNumber))
                .end();

        writer.startTAG("CNAME")
                .textNode(this.columnName == null ? "" : this.columnName)
                .end();
        if (this.compare != null) {
            this.compare.writeXML(writer);
        }
    }

    /**
     * @return a copy of this condition with its own compare object
     * @throws CloneNotSupportedException if cloning fails
     */
    public Object clone() throws CloneNotSupportedException {
        // The compare is copied so that the clone and the original never share it.
        CommonCondition common = (CommonCondition) super.clone();
        if (compare != null) {
            common.compare = (Compare) compare.clone();
        }
        return common;
    }

    @Override
    public JSONObject createJSON() throws Exception {
        JSONObject jo = super.createJSON();
        if (this.columnName != null) {
            jo.put("columnname", columnName);
        }
        // A column number of 0 is not written. Parsing leaves the field as it is when the key is
        // absent.
        if (this.columnNumber != 0) {
            jo.put("columnNumber", columnNumber);
        }
        if (this.compare != null) {
            jo.put("compare", compare.createJSON());
        }
        return jo;
    }

    @Override
    public void parseJSON(JSONObject jo) throws Exception {
        // Absent keys keep the current values. A present compare replaces the old one entirely.
        if (jo.has("columnname")) {
            this.columnName = jo.getString("columnname");
        }
        if (jo.has("columnNumber")) {
            this.columnNumber = jo.getInt("columnNumber");
        }
        if (jo.has("compare")) {
            Compare nc = new Compare();
            nc.parseJSON(jo.getJSONObject("compare"));
            this.compare = nc;
        }
    }
}
