/*
 * Supplies a dictionary whose key and value columns come from a table data source, adding
 * data-source handling to the formula-display dictionary it extends. getDependence reports the
 * parameter names the dictionary needs. They come from the superclass, from the table data's own
 * parameters, or, when there are none and the source is a named database query, from parameter
 * references found in the query text. asTableData turns a named database source into a concrete
 * query by rendering its SQL with the calculator, with parameter defaults pushed for names the
 * calculator leaves null. readXML accepts two tag names with 1-based column indices, while
 * writeXML stores the table data under one tag.
 */
package com.fr.data.impl;

import com.fr.base.BaseScriptUtils;
import com.fr.base.FRContext;
import com.fr.base.Parameter;
import com.fr.base.ParameterHelper;
import com.fr.base.ParameterMapNameSpace;
import com.fr.base.TableData;
import com.fr.base.TemplateUtils;
import com.fr.base.Utils;
import com.fr.data.core.DataXMLUtils;
import com.fr.general.ComparatorUtils;
import com.fr.script.Calculator;
import com.fr.stable.UtilEvalError;
import com.fr.stable.xml.XMLPrintWriter;
import com.fr.stable.xml.XMLReadable;
import com.fr.stable.xml.XMLableReader;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * 依赖于TableData的Dictionary, 由键列和值列的索引指定字典的内容
 */

public class TableDataDictionary extends FormulaDisplayDictionary {

    /**
     * Source of rows; readXML may set it to a NameTableData that refers to a data set only by
     * name.
     */
    private TableData tableData;

    // 缓存
    private transient List kvs;

    public TableDataDictionary() {
        // Defaults to the empty table data, with column 0 as the key and column 1 as the value.
        this(TableData.EMPTY_TABLEDATA, 0, 1);
    }

    public TableDataDictionary(TableData tableData, int keyColumnIndex, int valueColumnIndex) {
        setTableData(tableData);
        setKeyColumnIndex(keyColumnIndex);
        setValueColumnIndex(valueColumnIndex);
    }

    public void setTableData(TableData tableData) {
        this.tableData = tableData;
    }


    public TableData getTableData() {
        return this.tableData;
    }


    public String[] getDependence(Calculator cal) {
        ArrayList depends = new ArrayList();
        // Builds the list in order: superclass names first, then the parameters the table data
        // declares. Only when it declares none is the database query text scanned, so a source
        // with declared parameters never has its SQL analysed. Null parameters and unnamed ones
        // are skipped, and duplicate names are kept.
        String[] superNames = super.getDependence(cal);

        if (superNames != null) {
            for (int i = 0; i < superNames.length; i++) {
                depends.add(superNames[i]);
            }
        }

        if (tableData != null) {
            Parameter[] parames = tableData.getParameters(cal);
            if (parames != null && parames.length != 0) {
                for (int i = 0; i < parames.length; i++) {
                    if (parames[i] != null && parames[i].getName() != null) {
                        depends.add(parames[i].getName());
                    }
                }
            } else {
                // 没有内置参数, 判断对应DB connection是否包含参数
                if(isDBNameTableData(cal)){
                    // Parameter references are pulled from the SQL of the named source's database
                    // query and turned into dependence names.
                    String[] dbNames = BaseScriptUtils.getDependenceByParameter(ParameterHelper.analyze4Parameters
                            (((DBTableData) ((NameTableData) getTableData()).getTableData()).getQuery(), true));
                    if (dbNames != null) {
                        for (int i = 0; i < dbNames.length; i++) {
                            depends.add(dbNames[i]);
                        }
                    }
                }
            }
        }
        return (String[]) depends.toArray(new String[0]);
    }

    private boolean isDBNameTableData(Calculator cal) {
        // True only when the source is a NameTableData whose table data, created for this
        // calculator, is a DBTableData.
        return getTableData() instanceof NameTableData
                && ((NameTableData)getTableData()).createTableData(cal) instanceof DBTableData;
    }

    protected TableData asTableData(Calculator cal) {
        // A named database source yields a new DBTableData on the same database, with template
        // expressions in its query rendered; any other source is returned as is.
        if(isDBNameTableData(cal)){
            // 传入参数的值
            ParameterMapNameSpace ns = getDBParameterNameSpace(cal);
            // The defaults must be on the calculator while the query is rendered and are removed
            // right after, so later evaluations with this calculator no longer see them.
            cal.pushNameSpace(ns);

            DBTableData dbTableData = (DBTableData) ((NameTableData) getTableData()).getTableData();
            DBTableData td = new DBTableData(dbTableData.getDatabase(),
                    TemplateUtils.renderTpl(cal, dbTableData.getQuery()));
            cal.removeNameSpace(ns);
            return td;
        }
        return getTableData();
    }

    /**
     * Name TableData 获取接口所需要的参数值
     *
     * @param cal
     * @return
     */
    public ParameterMapNameSpace getDBParameterNameSpace(Calculator cal) {
        // A parameter's stored value goes into the map only when the calculator evaluates its name
        // to null and the stored value is not null, so values the calculator already has take
        // precedence; with a stored value of 10 and nothing in the calculator, the name maps to
        // 10.
        Parameter[] parames = ((DBTableData) ((NameTableData) getTableData()).getTableData()).getParameters(cal);
        Map map = new HashMap();
        for (int i = 0; i < parames.length; i++) {
            try {
                if (Utils.isNull(cal.eval(parames[i].getName())) && (!Utils.isNull(parames[i].getValue()))) {
                    map.put(parames[i].getName(), parames[i].getValue());
                }
            } catch (UtilEvalError e) {
                // A failed evaluation is logged and that parameter is left out of the map; the
                // loop continues with the next one.
                FRContext.getLogger().error(e.getMessage());
            }
        }
        return ParameterMapNameSpace.create(map);
    }

    public void readXML(final XMLableReader reader) {
        super.readXML(reader);

        if (reader.isChildNode()) {
            String tagName = reader.getTagName();
            // Both tag names are read the same way.
            if ("TableDataDictAttr".equals(tagName) || "TableDataMapAttr".equals(tagName)) {

                // 兼容
                String keyValue = reader.getAttrAsString("keyColumnIndex", null);
                if (keyValue != null) {
                    // Stored indices are 1-based and converted to 0-based, so keyColumnIndex="2"
                    // sets key column 1.
                    setKeyColumnIndex(Integer.parseInt(keyValue) - 1);
                }

                String valueValue = reader.getAttrAsString("valueColumnIndex", null);
                if (valueValue != null) {
                    setValueColumnIndex(Integer.parseInt(valueValue) - 1);
                }

                String dataName = reader.getAttrAsString("tableDataName", null);
                if (dataName != null) {
                    // A name-only attribute becomes a NameTableData; a nested TableData element
                    // read below replaces it.
                    setTableData(new NameTableData(dataName));
                }

                reader.readXMLObject(new XMLReadable() {
                    public void readXML(XMLableReader reader) {
                        if (reader.isChildNode()) {
                            if ("TableData".equals(reader.getTagName())) {
                                setTableData(DataXMLUtils.readXMLTableData(reader));
                            }
                            if ("Condition".equals(reader.getTagName())) {
                                // The condition is assigned straight to the inherited field.
                                condition = DataXMLUtils.readCondition(reader);
                            }
                        }
                    }
                });

            }
        }

    }

    public void writeXML(XMLPrintWriter writer) {
        super.writeXML(writer);
        // Only the table data is written under this tag.
        writer.startTAG("TableDataDictAttr");
        // 无论现在保存的是NameTableData还是TableData，关于数据集方面的代码完全通过DateXMLUtils来处理.
        DataXMLUtils.writeXMLTableData(writer, getTableData());
        writer.end();
    }

    public boolean equals(Object obj) {

        if (obj == this) {
            return true;
        }

        if (!(obj instanceof TableDataDictionary)) {
            return false;
        }

        // Equality needs both the inherited state and equal table data.
        return super.equals(obj) &&
                ComparatorUtils.equals(tableData, ((TableDataDictionary) obj).tableData);
    }

    public String toString() {
        return "TableDataDict[" + this.getTableData() + "]";
    }

    public Object clone() throws CloneNotSupportedException {
        return super.clone();
    }

}
