/*
 * Combines several named table data sources into one union data model, keeping for each added name
 * an optional condition formula in a list that runs parallel to the inherited name list.
 * addTableData and removeTableData keep both lists aligned by index, and readNode and writeNode
 * store each formula as the FC attribute of its TDName node. createDataModel first pushes the
 * user-defined parameters into the calculator. It then evaluates each condition and unions the
 * data models of the names whose condition is blank or evaluates to Boolean.TRUE, and removes the
 * pushed namespace afterwards. Defined parameters are also written and read as a Parameters node.
 */
package com.fr.data.impl;

import com.fr.base.BaseXMLUtils;
import com.fr.base.FRContext;
import com.fr.base.Parameter;
import com.fr.base.ParameterMapNameSpace;
import com.fr.base.TableData;
import com.fr.general.ComparatorUtils;
import com.fr.general.data.DataModel;
import com.fr.script.Calculator;
import com.fr.stable.ArrayUtils;
import com.fr.stable.ParameterProvider;
import com.fr.stable.StringUtils;
import com.fr.stable.UtilEvalError;
import com.fr.stable.xml.StableXMLUtils;
import com.fr.stable.xml.XMLPrintWriter;
import com.fr.stable.xml.XMLReadable;
import com.fr.stable.xml.XMLableReader;

import java.util.ArrayList;
import java.util.List;

/**
 *
 * @P TableData
 * @N 过滤过表数据
 */
public class ConditionTableData extends MultiTDTableData {

    /**
     * Condition formulas indexed in step with tableDataNameList; an entry may be null or blank,
     * which means that table data is included unconditionally.
     */
    private List formulaContentList = null;
    /**
     * Parameters defined on the data panel; when null, createDataModel pushes no namespace and
     * getParameters returns null.
     */
    private Parameter[] defineParameters = null;

    /**
     * 添加表数据
     *
     * @param tableDataName 表数据名
     * @return 添加的是否成功
     */
    public boolean addTableData(String tableDataName) {
        return addTableData(tableDataName, null);
    }

    /**
     * 添加表数据
     *
     * @param tableDataName 表数据名
     * @param formulaContent 表达式
     * @return 添加的是否成功
     */
    public boolean addTableData(String tableDataName, String formulaContent) {
        // The formula is appended only when the parent accepted the name, so both lists grow
        // together and index i in one matches index i in the other.
        boolean result = super.addTableData(tableDataName);

        if (result) {
            if (formulaContentList == null) {
                formulaContentList = new ArrayList();
            }

            formulaContentList.add(formulaContent);
        }

        return result;
    }

    /**
     * 获取参数
     *
     * @param  calculator 计算器
     * @return 参数数组
     */
    public Parameter[] getParameters(Calculator calculator) {
        return defineParameters;
    }

    /**
     * 删除指定表数据
     *
     * @param tableDataName 表数据名
     * @return 删除是否成功
     */
    public boolean removeTableData(String tableDataName) {
        //先根据tableDataName 得到index值
        if (tableDataNameList != null) {
            // The index is looked up before the parent removes the name, because afterwards the
            // position of the matching formula could no longer be found.
            int i = tableDataNameList.indexOf(tableDataName);

            if (i >= 0) {
                formulaContentList.remove(i);
            }
        }

        return super.removeTableData(tableDataName);
    }

    /**
     * 返回指定索引处表数据的条件表达式
     *
     * @param index 索引
     * @return 条件表达式，索引无效时返回null
     */
    public String getConditionContent(int index) {
        if (index >= 0 && formulaContentList != null && index < formulaContentList.size()) {
            return (String) formulaContentList.get(index);
        }

        return null;
    }

    /**
     * 删除所有表数据
     */
    public void removeAllTableData() {
        // Both parallel lists are cleared together, so createDataModel then returns the empty data
        // model.
        tableDataNameList = null;
        formulaContentList = null;
    }

    /**
     * 返回用户在数据面板中定义的参数
     * @return 参数
     */
    public Parameter[] getDefineParameters() {
        // An unset array yields a new zero-length array here, unlike getParameters, which returns
        // the field as it is.
        return defineParameters == null ? new Parameter[0] : defineParameters;
    }

    /**
     * 将用户在数据面板中定义的参数保存
     * @param defineParameters 参数
     */
    public void setDefineParameters(Parameter[] defineParameters) {
        this.defineParameters = defineParameters;
    }

    /**
     * 根据参数和模块去生成数据模块
     *
     * @param  calculator 计算器（计算过程中用到）
     * @return 数据模块
     */
    public synchronized DataModel createDataModel(Calculator calculator) {
        // Without a calculator or any added table data there is nothing to evaluate, so the shared
        // empty model is returned.
        if (calculator == null || formulaContentList == null || tableDataNameList == null) {
            return DataModel.EMPTY_DATAMODEL;
        }

        /**
         *首先需要把模板中的defineParameters放入计算器中去
         */
        ParameterMapNameSpace mapNameSpace = null;

        if (!ArrayUtils.isEmpty(defineParameters)) {
            ParameterProvider[] providers = new ParameterProvider[defineParameters.length];

            for (int i = 0; i < defineParameters.length; i++) {
                Parameter p = defineParameters[i];

                // A null entry leaves a null slot in the providers array.
                if (p == null) {
                    continue;
                }

                // A value the calculator can already resolve overrides the stored default; for
                // example, if the caller supplied area=East and the defined default is West, the
                // pushed parameter holds East.
                Object value = calculator.resolveVariable(p.getName());

                if (value != null) {
                    providers[i] = new Parameter(p.getName());
                    providers[i].setValue(value);
                } else {
                    providers[i] = new Parameter(p.getName());
                    providers[i].setValue(p.getValue());
                }
            }

            mapNameSpace = ParameterMapNameSpace.create(providers);
            // The namespace is pushed so the condition formulas and the nested data models can
            // resolve these parameter names; the finally block below removes it again, even when
            // an error escapes.
            calculator.pushNameSpace(mapNameSpace);
        }

        try {
            List dmList = new ArrayList();

            /**
             * 这里，需要把公式值等于TRUE的找出来，然后把对应的数据集合在一起。
             */
            for (int i = 0; i < tableDataNameList.size() && i < formulaContentList.size(); i++) {
                String formulaContent = (String) formulaContentList.get(i);

                try {
                    // A blank formula selects the table data unconditionally; otherwise only an
                    // exact Boolean.TRUE result selects it, so a non-boolean value such as the
                    // string true does not.
                    if (StringUtils.isEmpty(formulaContent) ||
                            Boolean.TRUE.equals(calculator.evalValue(formulaContent))) {
                        TableData tableData = super.createTableData((String) tableDataNameList.get(i));

                        if (tableData == null) {
                            // A name that resolves to nothing contributes the empty table data
                            // instead.
                            tableData = TableData.EMPTY_TABLEDATA;
                        }
                        // A nested ConditionTableData is flattened: each of its names is resolved
                        // through this object's createTableData and added separately, and the
                        // nested object's own conditions are not evaluated here.
                        if (tableData instanceof ConditionTableData) {
                            int size = ((ConditionTableData) tableData).getTableDataCount();

                            for (int k = 0; k < size; k++) {
                                dmList.add(super.createTableData(((ConditionTableData) tableData).getTableDataName(k))
                                        .createDataModel(calculator));
                            }
                        } else {
                            dmList.add(tableData.createDataModel(calculator));
                        }
                    }
                } catch (UtilEvalError e) {
                    // A formula that fails to evaluate is logged and its table data is skipped,
                    // while the remaining entries are still processed.
                    FRContext.getLogger().error(e.getMessage(), e);
                }
            }

            // The selected models are combined in the order their names were added.
            return new UnionDataModel(dmList);
        } finally {
            if (mapNameSpace != null) {
                calculator.removeNameSpace(mapNameSpace);
            }
        }
    }


    /**
     * 重写equals函数
     *
     * @param obj 待比较的对象.
     * @return object 类型和内容是否相同
     */
    public boolean equals(Object obj) {
        // Beyond what the parent compares, equality also requires the same formula list and the
        // same defined parameters.
        return (obj instanceof ConditionTableData) && super.equals(obj) &&
                ComparatorUtils.equals(formulaContentList, ((ConditionTableData) obj).formulaContentList) &&
                ComparatorUtils.equals(defineParameters, ((ConditionTableData) obj).defineParameters);
    }


    /**
     * 读取Multiple table data的XML文档.
     *
     * 读xml node循环需要自定义去读的
     *
     * @param reader XML文件读取流
     */
    public void readXML(XMLableReader reader) {
        super.readXML(reader);

        // Called once per child node; only the Parameters node is handled here, and every other
        // node is left to the parent.
        if (reader.isChildNode()) {
            String tag = reader.getTagName();

            if ("Parameters".equals(tag)) {
                final List tmpParameterList = new ArrayList();

                reader.readXMLObject(new XMLReadable() {
                    public void readXML(XMLableReader reader) {
                        String tagName = reader.getTagName();

                        if ("Parameter".equals(tagName)) {
                            tmpParameterList.add(BaseXMLUtils.readParameter(reader));
                        }
                    }
                });

                // An empty Parameters node leaves defineParameters unchanged instead of setting a
                // zero-length array.
                if (tmpParameterList.size() > 0) {
                    defineParameters = new Parameter[tmpParameterList.size()];
                    tmpParameterList.toArray(defineParameters);
                }
            }
        }
    }

    /**
     * 读取括展文档节点.
     *
     * @param reader XML file's reader.
     */
    protected void readNode(XMLableReader reader) {
        // The formula comes from the FC attribute and the name from the element text; a node
        // without text adds nothing.
        String fc = reader.getAttrAsString("FC", null);

        String name = reader.getElementValue();

        if (name != null) {
            addTableData(name, fc);
        }
    }

    /**
     * 输出XML.
     *
     * @param writer Xml file's writer.
     */
    public void writeXML(XMLPrintWriter writer) {
        super.writeXML(writer);

        // Defined parameters are written after the parent's output, so readXML meets them as a
        // separate Parameters child.
        StableXMLUtils.writeParameters(writer, defineParameters);
    }

    /**
     * 输出Node.
     *
     * @param writer 输出器
     * @param tableDataName 表数据名
     * @param i 表数据的索引index
     */
    protected void writeNode(XMLPrintWriter writer, String tableDataName, int i) {
        writer.startTAG("TDName");
        String formulaContent = (String) formulaContentList.get(i);

        // Blank formulas are omitted, and readNode then reads the missing FC as null, which
        // createDataModel treats the same as blank.
        if (StringUtils.isNotBlank(formulaContent)) {
            writer.attr("FC", formulaContent);
        }

        writer.textNode(tableDataName).end();
    }

    /**
     * 克隆一个出来.
     *
     * @return Object
     * @throws CloneNotSupportedException 克隆不支持，抛出此异常
     */
    public Object clone() throws CloneNotSupportedException {
        ConditionTableData mtd = (ConditionTableData) super.clone();

        // The clone gets its own formula list and cloned Parameter objects, so editing the copy's
        // conditions or parameters does not affect this instance.
        if (formulaContentList != null) {
            mtd.formulaContentList = new ArrayList();

            for (int i = 0; i < this.formulaContentList.size(); i++) {
                mtd.formulaContentList.add(this.formulaContentList.get(i));
            }
        }

        if (defineParameters != null) {
            mtd.defineParameters = new Parameter[defineParameters.length];

            for (int i = 0; i < defineParameters.length; i++) {
                mtd.defineParameters[i] = (Parameter) defineParameters[i].clone();
            }
        }
        return mtd;
    }
}
