/*
 * Counts the rows of the data set named by the first argument, looked up through the current
 * calculator, and reports 0 whenever no row count can be obtained.
 */
package com.fr.function;

import com.fr.base.BaseUtils;
import com.fr.base.FRContext;
import com.fr.general.data.DataModel;
import com.fr.general.data.TableDataException;
import com.fr.script.AbstractFunction;
import com.fr.stable.Primitive;
import com.fr.stable.script.Function;

/**
 * 
 * 返回指定名字的数据集的行数
 */
public class ROWCOUNT extends AbstractFunction {
    
    /**
     * 
     * 运行公式, 由它的子类去完成, 同时把结果返回
     * <p>这个方法既可以用于单元格公式, 也可以用于单元格以外的计算，所以参数是Object[]型的
     * @param args 运行公式必须的参数
     * @return 结果
     */
    public Object run(Object[] args) {
        // With no arguments the result is the name error rather than a count.
        if (args == null || args.length < 1){
            return Primitive.ERROR_NAME;
        }
        DataModel dm = BaseUtils.getDataModelFromTableDataName(getCalculator(), args[0].toString());
        try {
            // A name that resolves to no data model, for example a misspelt "ds9", yields 0
            // instead of an error.
            return new Integer((dm == null) ? 0 : dm.getRowCount());
        } catch(TableDataException t) {
            // A read failure is logged with its stack trace and also returns 0, so it looks the
            // same as an empty data set.
            FRContext.getLogger().error(t.getMessage(), t);
            return new Integer(0);
        }
    }

    /**
     * 返回类型
     * @return 类型
     */
    public Function.Type getType(){
        return Function.REPORT;
    }

    /**
     * 返回中文解释
     * @return 中文描述
     */
    public String getCN(){
        return "ROWCOUNT(tableData)返回tableData的行数。\ntableData:TableData的名字，字符串形式的。\n备注:\n    先从私有数据源中查找，然后再从公有数据源中查找，返回的是tableData的行数。\n示例:\n以我们提供的数据源FRDemo为例\n新建数据集ds1:SELECT * FROM [CUSTOMER]\nROWCOUNT(\"ds1\")等于20。";
    }
    
    /**
     * 返回英文解释
     * @return 英文描述
     */
    public String getEN(){
        return "";
    }


}
