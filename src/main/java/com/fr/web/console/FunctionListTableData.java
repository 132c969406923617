/*
 * Exposes a fixed list of FUNC values as a three-column in-memory table of name, support and
 * value, for listing each function's support flag and marker. The constructor snapshots every
 * listed FUNC once through createEntry. createDataModel hands back this same object, and the
 * DataModel methods index straight into that snapshot array. Nothing is held open, so release has
 * no work.
 */
package com.fr.web.console;

import com.fr.data.AbstractParameterTableData;
import com.fr.general.VT4FR.FUNC;
import com.fr.general.data.DataModel;
import com.fr.general.data.TableDataException;
import com.fr.script.Calculator;

import java.math.BigInteger;

import static com.fr.general.VT4FR.*;

public class FunctionListTableData extends AbstractParameterTableData implements DataModel {

    /**
     * One row, captured at construction so later reads never call FUNC again.
     */
    private static final class FunctionAndSupport {
        String name;
        boolean support;
        BigInteger marker;
    }
    private FunctionAndSupport[] datas;
    /**
     * Column order here must match the colIndex branches in getValueAt.
     */
    private String[] names = new String[]{"name", "support", "value"};

    private static FunctionAndSupport createEntry(FUNC f) {
        FunctionAndSupport entry = new FunctionAndSupport();
        entry.name = f.toString();
        entry.support = f.support();
        entry.marker = f.marker();
        return entry;
    }

    public FunctionListTableData() {

        // Row order is array order; the trailing numbers count rows from 1, so FORM is row 25 and
        // a new entry appended after it becomes row 26.
        datas = new FunctionAndSupport[] {
                createEntry(SOURCE_RELATION),
                createEntry(WORK_BOOK),
                createEntry(PARAMETER_INTERFACE),
                createEntry(PRIVILIGE),
                createEntry(ADVANCED_FORMULA),//5
                createEntry(ONLINE_WRITE),
                createEntry(FLASH_PRINT),
                createEntry(DYNAMIC_CHART),
                createEntry(SCHEDULE),
                createEntry(REMOTE_DESIGN),//10
                createEntry(PERFORMCE_OPTIMISE),
                createEntry(ADVANCED_ONLINE_WRITE),
                createEntry(MULTI_ENV),
                createEntry(OVER_SHEET),
                createEntry(POLY),//15
                createEntry(INTERACTIVE_CHART),
                createEntry(CHART_MAP),
                createEntry(DATA_ANALYSIS),
                createEntry(BS_DESIGNER),
                createEntry(MOBILE_SHOW),//20
                createEntry(MUITI_EXCEL_IMPORT),
                createEntry(FS_BI),
                createEntry(WORK_FLOW),
                createEntry(MOBILE_BI),
                createEntry(FORM)
        };
    }


    /**
     * 创建DataModel
     *
     * @param calculator 计算器
     * @return 模型
     */
    public DataModel createDataModel(Calculator calculator) {
        // Table data and model are one object, so the calculator is ignored and every caller
        // shares the same rows.
        return this;
    }

    /**
     * 返回列数
     *
     * @return 返回列数
     * @throws TableDataException 本异常表示表格数据出错
     */
    public int getColumnCount() throws TableDataException {
        return names.length;
    }

    /**
     * 返回列名
     *
     * @param colIndex 需要返回的列号
     * @return 返回列号为colIndex的列名
     * @throws TableDataException 本异常表示表格数据出错
     */
    public String getColumnName(int colIndex) throws TableDataException {
        // An index outside 0 to 2 throws ArrayIndexOutOfBoundsException, not TableDataException.
        return names[colIndex];
    }

    /**
     * 获取行数
     *
     * @return 返回行数
     * @throws TableDataException 本异常表示表格数据出错
     */
    public int getRowCount() throws TableDataException {
        return datas.length;
    }

    /**
     * 根据给定的行号和列号，返回点值
     *
     * @param rowIndex 行号
     * @param colIndex 列号
     * @return 点值
     * @throws TableDataException 本异常表示表格数据出错
     */
    public Object getValueAt(int rowIndex, int colIndex) throws TableDataException {
        // Only rowIndex is bounds-checked, by the array itself; any colIndex other than 0 or 1,
        // such as 2, 5 or -1, returns the marker.
        FunctionAndSupport entry = datas[rowIndex];
        if (colIndex == 0) {
            return entry.name;
        }
        if (colIndex == 1) {
            // The primitive flag is autoboxed to Boolean for the Object return.
            return entry.support;
        }
        return entry.marker;
    }

    /**
     *
     * 判断是否有rowIndex行数据
     * @param rowIndex 行号
     * @return 是否有rowIndex行数据
     * @throws TableDataException java异常
     */
    public boolean hasRow(int rowIndex) throws TableDataException {
        // True for 0 through row count minus one; with 25 rows, 24 is true while 25 and -1 are
        // false.
        return datas.length > rowIndex && rowIndex >= 0;
    }

    /**
     * 关闭数据集，释放相应的资源
     *
     * @throws Exception java异常
     */
    public void release() throws Exception {

    }
}
