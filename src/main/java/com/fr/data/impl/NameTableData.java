/*
 * A TableData that stands for another table data given by name. createDataModel tries three
 * sources in turn: a shared live model for the calculator, then a model from the resolved table
 * data, then a live model from DataUtils. Resolution looks first at the calculator's
 * TableDataSource attribute and then at a clone from the global DatasourceManager, and the result
 * is cached. Parameters come from the resolved table or, when none is found, from a stored
 * procedure of the same name.
 */
package com.fr.data.impl;

import com.fr.base.FRContext;
import com.fr.base.Parameter;
import com.fr.base.SynchronizedLiveDataModelUtils;
import com.fr.base.TableData;
import com.fr.data.TableDataSource;
import com.fr.data.core.DataUtils;
import com.fr.data.impl.storeproc.StoreProcedure;
import com.fr.file.DatasourceManager;
import com.fr.general.ComparatorUtils;
import com.fr.general.data.DataModel;
import com.fr.script.Calculator;
import com.fr.stable.xml.XMLPrintWriter;
import com.fr.stable.xml.XMLable;
import com.fr.stable.xml.XMLableReader;

/**
 * 拥有名称的TableData
 */
public class NameTableData implements XMLable,TableData{
    private String name;

    //缓存按名称获取到的TableData
    private transient TableData _tableData;

    public NameTableData() {

    }

    public NameTableData(String name) {
        this.name = name;
    }


    public String getName() {
        return name;
    }

    public TableData getTableData() {
        return _tableData;
    }

    public DataModel createDataModel(Calculator calculator){
        DataModel dataModel = null;
        
        // Without a calculator, the shared live model step is skipped.
        if(calculator != null) {
        	dataModel = SynchronizedLiveDataModelUtils.getSELiveDataModel4Share(calculator, name);
        }

        if(dataModel == null){
        	TableData tableData = createTableData(calculator);
            if (tableData != null) {
            	// The name is passed as the sql argument of the resolved table's createDataModel.
            	dataModel = tableData.createDataModel(calculator, name);
            }
        }
        
        if(dataModel == null){
        	// Reached only when neither step above produced a model.
        	dataModel = DataUtils.getLiveDataModel(calculator, name);
        }

        return dataModel;
    }

    @Override
    public DataModel createDataModel(Calculator calculator, String sql) {
        return createDataModel(calculator);
    }

    @Override
    public DataModel createDataModel(Calculator calculator, int count) {
        return createDataModel(calculator);
    }

    /**
     * 如果_tableData有则返回, 否则从计算器的数据源或全局数据源中获取
     * @return 缓存的TableData
     */
    public TableData createTableData(Calculator calculator) {
        // The calculator is consulted only while nothing is cached. After the first successful
        // resolution, a different calculator with its own source still gets the cached table.
        if(this._tableData == null && calculator != null) {
        	TableDataSource source = (TableDataSource)calculator.getAttribute(TableDataSource.class);
        	this._tableData = source == null ? null : source.getTableData(this.name);
        }
    	
		if (_tableData == null) {
			DatasourceManager dsm = DatasourceManager.getInstance();
			try {
				_tableData = DataUtils.getClonedTableData(dsm, this.name);
			} catch (Exception e) {
				FRContext.getLogger().error(e.getMessage(), e);
				// A failed global lookup is logged and rethrown unchecked, so createDataModel and
				// getParameters propagate it.
				throw new RuntimeException(e.getMessage(), e);
			}
		}

		return _tableData;
	}
    
    public Parameter[] getParameters(Calculator calculator){
        TableData tableData = this.createTableData(calculator);
        if (tableData == null) {
        	StoreProcedure sp = DatasourceManager.getInstance().getProcedure(this.name);
        	// If the name resolves to no table data, the IN parameters of a stored procedure with
        	// that name are used, or an empty array if there is none.
        	return sp == null ? new Parameter[0] : sp.get_IN_Parameters();
        }

        return tableData.getParameters(calculator);
    }

    /**
     * 克隆
     * @return 克隆
     * @throws CloneNotSupportedException 异常
     */
     public Object clone() throws CloneNotSupportedException {
        // The copy is shallow, so the clone keeps the same cached _tableData.
        return super.clone();
    }

    public boolean equals(Object obj) {
        return obj instanceof NameTableData && ComparatorUtils.equals(this.name, ((NameTableData)obj).name);
    }

    public int hashCode() {
        return name == null ? 0 : name.hashCode();
    }

    public void readXML(XMLableReader reader) {
        String value;
        if (reader.isChildNode()) {
            String tagName = reader.getTagName();

            if ("Name".equals(tagName)) {

                // Tags other than Name are ignored, and an element with no value keeps the
                // previous name.
                if ((value = reader.getElementValue()) != null) {
                    name = value;
                }
            }
        }
    }

    public void writeXML(XMLPrintWriter writer) {
        writer.startTAG("Name").textNode(getName()).end();
    }

    public String toString(){
        return "TableData[" + name + "]";
    }
}
