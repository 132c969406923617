/*
 * Presents a value by evaluating a stored formula, with the value being shown made available
 * through a CurrentValueNameSpace pushed onto the calculator. The formula text may start with '=',
 * which getPureFormulaContent strips before evaluation and before relation analysis. Blank formula
 * text or a null value falls back to the base behaviour. The text is persisted as a Content child
 * element, and equality compares only that text.
 */
package com.fr.base.present;

import com.fr.base.FRContext;
import com.fr.base.Formula;
import com.fr.general.ComparatorUtils;
import com.fr.general.PageCalRelationRuntimeException;
import com.fr.script.Calculator;
import com.fr.script.CurrentValueNameSpace;
import com.fr.script.PageCalObj;
import com.fr.stable.ColumnRow;
import com.fr.stable.StringUtils;
import com.fr.stable.UtilEvalError;
import com.fr.stable.script.CalculatorProvider;
import com.fr.stable.script.ExTool;
import com.fr.stable.xml.XMLPrintWriter;
import com.fr.stable.xml.XMLableReader;

/**
 * 公式展现.
 *   
 */
public class FormulaPresent extends AbstractPresent{
    /**
     * Never null: the setter replaces null with an empty string, and readXML leaves the field
     * unchanged when the element value is null.
     */
    private String formulaContent = "";

    public FormulaPresent() {
    }

    public FormulaPresent(String formulaContent){
        setFormulaContent(formulaContent);
    }


    /**
     * 返回公式内容.
     * 
     * @return 公式内容
     */
    public String getFormulaContent() {
        return formulaContent;
    }


    /**
     * 设置公式内容.
     * 
     * @param formulaContent 公式内容
     */
    public void setFormulaContent(String formulaContent) {
        if (formulaContent == null) {
            formulaContent = "";
        }
        this.formulaContent = formulaContent;
    }


    /**
     * 得到值.
     * 
     * @param value 更新的实例值
     * @param c 计算器
     * @return Object  返回值
     */
    public Object present(Object value, Calculator c){
        // Takes the column-row from the calculator's ColumnRow attribute, which the three-argument
        // overload then sets again.
        return this.present(value, c, (ColumnRow) c.getAttribute(ColumnRow.class));
    }

    /**
     * 根据公式计算得到值.
     * 
     * @param value 对应的值
     * @param c 计算器
     * @param cr 列行号
     * @return Object 得到的值
     */
    public Object present(Object value, Calculator c, ColumnRow cr) {

        if (StringUtils.isBlank(formulaContent) || value == null) {
            return super.present(value, c);
        }

        if (value instanceof Formula) {
            value = ((Formula)value).getResult();
        }

        // Pushed before evaluation so the formula can refer to the current value; the finally
        // block removes it whether evaluation returns or throws.
        CurrentValueNameSpace cvns = new CurrentValueNameSpace(value);
        c.pushNameSpace(cvns);
        String pureFormula = getPureFormulaContent();
        // Overwrites the calculator's ColumnRow attribute with cr; the old value is not restored
        // afterwards.
        c.setAttribute(ColumnRow.class, cr);
        try {
            return c.evalValue(pureFormula);
        } catch (PageCalRelationRuntimeException  e) {
            return new PageCalObj(c.exStatement((ColumnRow) c.getAttribute(ColumnRow.class), pureFormula));
        }  catch (UtilEvalError e) {
            // Other evaluation errors are logged with a leading '=' on the formula, so content
            // "A1*2" is logged as "=A1*2", and the unwrapped input value is returned.
            FRContext.getLogger().error("Present Formula Error, " + (formulaContent.startsWith("=") ? formulaContent : ("=" + formulaContent)) + " : " + e.getMessage(), e);
            return value;
        } finally {
            c.removeNameSpace(cvns);
        }
    }

    /**
     * 分析公式间的相关行.
     * 
     * @param provider 计算器的提供者
     * @param tool 公式对应的参数
     * @param cr 列行号
     */
    public void analyzeCorrelative(CalculatorProvider provider, ExTool tool, ColumnRow cr){
        // Relation creation on the tool is switched on only around the exStatement call.
        tool.setCreateRelation(true);
        provider.exStatement(cr, getPureFormulaContent());
        tool.setCreateRelation(false);
    }

    private String getPureFormulaContent(){
        // Example: "=SUM(A1)" becomes "SUM(A1)"; text without a leading '=' is returned unchanged.
        return formulaContent.startsWith("=") ?
                formulaContent.substring(1) : formulaContent;
    }

    /**
     * 解析器.
     * 
     * @param reader 解析读取
     */
    public void readXML(XMLableReader reader) {

        if (reader.isChildNode()) {
            String tagName = reader.getTagName();
            if ("Content".equals(tagName)) {
                String content = reader.getElementValue();
                if (content != null) {
                    formulaContent = content;
                }
            }
        }
    }

    /**
     * 输出.
     * 
     * @param writer 写到流中
     */
    public void writeXML(XMLPrintWriter writer) {


        // Blank content writes no element, which reads back as the default empty string.
        if (StringUtils.isNotBlank(formulaContent)){
            writer.startTAG("Content")
                   .textNode(getFormulaContent())
                    .end();
        }
    }

    /**
     * 比较函数
     * 
     * @param rhs 另一个公式
     * @return 比较的结果
     */
    public boolean equals(Object rhs) {
        return rhs instanceof FormulaPresent
               && ComparatorUtils.equals(formulaContent, ((FormulaPresent)rhs).formulaContent);
    }


}
