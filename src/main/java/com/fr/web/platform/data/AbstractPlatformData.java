package com.fr.web.platform.data;

import com.fr.base.Parameter;
import com.fr.base.TableData;
import com.fr.general.FRLogger;
import com.fr.general.data.DataModel;
import com.fr.script.Calculator;
import com.fr.stable.xml.XMLPrintWriter;
import com.fr.stable.xml.XMLableReader;

/**
 * 平台配置界面的数据集基类.
 */
public abstract class AbstractPlatformData implements TableData {
    /**
     * 平台配置界面对应的dataModel.
     */
    private DataModel dataModel = createDataModel();

    /**
     * 平台配置界面采用dataModel的情况，根据包名相应的获取dataModel.
     *
     * @return dataModel
     */
    protected DataModel createDataModel() {
        // Runs from the field initializer, before any subclass field or constructor body. The
        // model class is named after the simple class name, e.g. NoControl resolves to
        // com.fr.web.platform.dataModel.NoControlDataModel, built through its no-argument
        // constructor.
        try {
            String [] ps = this.getClass().getName().split("\\.");
            String dataModelName = "com.fr.web.platform.dataModel." +
                                   ps[ps.length - 1] + "DataModel";
            this.dataModel = (DataModel)Class.forName(dataModelName).newInstance();
            
        } catch (ClassNotFoundException cnfe) {
            // An unknown model name falls back to the empty model, so the data set shows no data.
            this.dataModel = DataModel.EMPTY_DATAMODEL;
            FRLogger.getLogger().error(cnfe.getMessage(), cnfe);
        } catch (Exception exp) {
            this.dataModel = DataModel.EMPTY_DATAMODEL;
            FRLogger.getLogger().error(exp.getMessage(), exp);
        }
        
        return dataModel;
    }

    /**
     * 重载方法.
     *
     * @param c 参数运算器
     * @return 返回无参数的集合
     */
    public Parameter[] getParameters(Calculator c) {
        // Platform data sets take no parameters.
        return new Parameter[0];
    }

    /**
     * 重载方法.
     *
     * @param reader xml读取流
     */
    public void readXML(XMLableReader reader) {
    }

    /**
     * 重载方法.
     *
     * @param writer xml输出流
     */
    public void writeXML(XMLPrintWriter writer) {
    }

    /**
     * 重载方法.
     *
     * @param calculator 参数运算器
     * @return dataModel
     */
    public DataModel createDataModel(Calculator calculator) {
        // Always returns the one instance built at construction; the calculator is not used.
        return dataModel;
    }

    /**
     * 重载方法.
     *
     * @param calculator 参数运算器
     * @param reuseName 复用名
     * @return dataModel
     */
    public DataModel createDataModel(Calculator calculator, String reuseName) {
        return this.createDataModel(calculator);
    }

    /**
     * 重载方法.
     *
     * @param calculator 参数运算器
     * @param very 版本号
     * @return dataModel
     */
    public DataModel createDataModel(Calculator calculator, int very) {
        return this.createDataModel(calculator);
    }

    /**
     * 重载方法.
     *
     * @return null
     */
    public Object clone() throws CloneNotSupportedException {
        return null;
    }

}
