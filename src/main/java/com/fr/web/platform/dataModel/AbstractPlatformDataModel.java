package com.fr.web.platform.dataModel;

import com.fr.base.FRContext;
import com.fr.general.data.DataModel;
import com.fr.general.data.TableDataException;
import com.fr.json.JSONException;

/**
 * 平台配置数据model.
 */
public abstract class AbstractPlatformDataModel implements DataModel,FormSubmitJob {

    //平台配置有关中间数据
    private PlatFormData formdata = new PlatFormData();
    
    /**
     * 构造函数.
     *
     */
    public AbstractPlatformDataModel() {
        // Called from this constructor, so a subclass's loadData sees formdata ready but its own
        // instance fields not yet initialized. A JSON failure is logged and keeps whatever was put
        // before it.
        try {
            loadData(formdata);
        } catch (JSONException jsone) {
            FRContext.getLogger().error(jsone.getMessage(), jsone);
        }
    }

    /**
     * 从载入信息到formData.
     *
     * @param formData 中间信息对象
     */
    protected abstract void loadData(PlatFormData formData) throws JSONException;

    /**
     * 默认什么都不用做.
     *
     * @throws Exception 数据异常根据具体情况而定
     */
    public void release() throws Exception {
    }

    /**
     * 获取行数.
     *
     * @return 总行数
     * @throws TableDataException 数据异常根据具体情况而定
     */
    public int getRowCount() throws TableDataException {
        // The whole form is one row; each column is one key put by loadData.
        return 1;
    }
    /**
     * 是否有此行.
     *
     * @param n 行索引
     * @return 如果可用存在返回true否则返回false
     * @throws TableDataException 数据异常根据具体情况而定
     */
    public boolean hasRow(int n) throws TableDataException {
        return n == 0;
    }
    /**
     * 获取列数.
     *
     * @return 总列数
     * @throws TableDataException 数据异常根据具体情况而定
     */
    public int getColumnCount() throws TableDataException {
        // Equals the number of entries loadData put, and is zero when it puts none.
        return formdata.size();
    }
    
    /**
     * 获取相应列的列名.
     *
     * @param columnIndex 列索引
     * @return 返回相应列的列名
     * @throws TableDataException 数据异常根据具体情况而定
     */
    public String getColumnName(int columnIndex) throws TableDataException {
        return formdata.getNameIndex(columnIndex);
    }
    
    
    /**
     * 获取相应单元格的对象.
     *
     * @param rowIndex 行索引
     * @param columnIndex 列索引
     * @return 返回相应单元格的对象
     * @throws TableDataException 数据异常根据具体情况而定
     */
    public Object getValueAt(int rowIndex, int columnIndex) throws TableDataException {
        // Only row 0 exists; any other row reads as null.
        if (rowIndex != 0) {
            return null;
        }

        try {
            return formdata.getDataIndex(columnIndex);
        } catch (Exception exp) {
            // Any failure reading the column is reported as a TableDataException.
            throw new TableDataException(exp.getMessage(), exp.getCause());
        }
    }
    
    /**
     * 设置相应单元格的对象.
     *
     * @param rowIndex 行索引
     * @param columnIndex 列索引
     * @throws TableDataException 数据异常根据具体情况而定
     */
    public void setValueAt(int rowIndex, int columnIndex, Object aValue) throws TableDataException {
        // Writes to any row but 0 are dropped without notice.
        if (rowIndex != 0) {
            return;
        }

        formdata.setValueIndex(columnIndex, aValue);
    }

    /**
     * 提交时存储数据信息.
     *
     * @throws Exception 受存储具体信息的影响
     */
    public void store() throws Exception {
        // Edits made through setValueAt reach the subclass here in the same formdata.
        store(formdata);
    }

    /**
     * 保存中间数据对象存储在具体的文件中.
     *
     * @param formData 中间信息对象
     */
    protected abstract void store(PlatFormData formData) throws Exception;
}
