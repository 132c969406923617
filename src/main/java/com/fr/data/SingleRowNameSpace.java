/*
 * Resolves formula variables against one row of a DataModel: "$$$" gives the current value, and a
 * column name, a letters-then-digits reference or an AtomColumnIndex gives that column's value in
 * the current row. Names are matched case-insensitively through a map built on first use. The row
 * and current value have setters, so one instance can be moved from row to row while the column
 * map stays.
 */
package com.fr.data;

import com.fr.data.core.DataUtils;
import com.fr.general.FRLogger;
import com.fr.general.data.DataModel;
import com.fr.general.data.TableDataException;
import com.fr.parser.AtomColumnIndex;
import com.fr.stable.script.AbstractNameSpace;
import com.fr.stable.script.CalculatorProvider;
import com.fr.stable.script.ColumnRowRange;

import java.util.HashMap;
import java.util.Map;

public class SingleRowNameSpace extends AbstractNameSpace {

    private DataModel resultSet;
    private int rowIndex;
    private Object currentValue;
    /**
     * Maps upper-cased column names to indexes; built once and never rebuilt, so it matches the
     * columns of the model given at construction.
     */
    private transient Map columnNameIndexMap = null;

    public SingleRowNameSpace(DataModel resultSet, int rowIndex, Object currentValue) {
        this.resultSet = resultSet;
        this.rowIndex = rowIndex;
        this.currentValue = currentValue;
    }

    public void setRowIndex(int rowIndex) {
        this.rowIndex = rowIndex;
    }

    public void setCurrentValue(Object currentValue) {
        this.currentValue = currentValue;
    }

    /**
     * 获取变量名对应的变量值
     *
     * @param o 变量名称
     * @param provider 提供计算环境,数据提供器
     * @return 变量名对应的变量值
     */
    @Override
	public Object getVariable(Object o, CalculatorProvider provider) {
        // "$$$" is answered before the model or row is checked, so it works even with no model.
        if ("$$$".equals(o)) {
            return this.currentValue;
        } else if (o instanceof ColumnRowRange) {
            o = o.toString();
            // Only text of letters followed by digits, such as "B12", goes on to be looked up as a
            // column name; anything else gives null.
            if (!((String) o).matches("^[a-zA-Z]+\\d+$")) {
                return null;
            }
        }
        // Any key that is not a string or a column index by this point, no model, or a negative row gives null.
        if (!(o instanceof String || o instanceof AtomColumnIndex) || resultSet == null || rowIndex < 0) {
            return null;
        }

        int index = getColumnIndex(o);

        return DataUtils.getTableDataValue(resultSet, rowIndex, index);
    }

    private int getColumnIndex(Object o){
        if (o instanceof AtomColumnIndex){
            // AtomColumnIndex counts from 1, so index 3 reads model column 2.
            return ((AtomColumnIndex) o).getIndex() - 1;
        }
        if (columnNameIndexMap == null) {
            columnNameIndexMap = new HashMap();
            // If reading the columns fails, the error is logged and the partly filled map is kept;
            // since it is no longer null it is not rebuilt.
            try {
                int columnCount = resultSet.getColumnCount();
                for (int col = 0; col < columnCount; col++) {
                    // Upper-casing both keys and queries makes lookup case-insensitive; two names
                    // differing only in case keep the later column.
                    columnNameIndexMap.put(resultSet.getColumnName(col).toUpperCase(), new Integer(col));
                }
            } catch (TableDataException tde) {
                // 交给后面去做取值
                FRLogger.getLogger().error(tde.getMessage(), tde);
            }
        }
        String columnName = ((String)o).toUpperCase();
        Integer colo = (Integer)columnNameIndexMap.get(columnName);
        // 去掉前缀$后再查找一次
        if (colo == null && columnName.startsWith("$")) {
            // "$NAME" falls back to "NAME" when no column is literally named "$NAME".
            colo = (Integer)columnNameIndexMap.get(columnName.substring(1));
        }

        // Integer.MIN_VALUE marks a name not found in either lookup.
        return colo == null ? Integer.MIN_VALUE : colo.intValue();
    }
}
