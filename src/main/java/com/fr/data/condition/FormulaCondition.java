/*
 * Filters single values and table rows by evaluating a stored formula text, where only a Boolean
 * TRUE result counts as a match. The text is read from XML without a leading "=", rewritten when
 * cell positions shift, and scanned for dependences. For one value, eval pushes a name space
 * holding that value, evaluates, then removes it. evalTableData pushes one name space, points it
 * at each row in turn, and collects the rows that evaluate to TRUE. Evaluation errors are logged
 * and count as no match.
 */
package com.fr.data.condition;

import com.fr.base.BaseScriptUtils;
import com.fr.base.FRContext;
import com.fr.base.Formula;
import com.fr.base.MOD_COLUMN_ROW;
import com.fr.cache.list.IntList;
import com.fr.data.SingleRowNameSpace;
import com.fr.general.ComparatorUtils;
import com.fr.general.data.DataModel;
import com.fr.general.data.TableDataException;
import com.fr.json.JSONObject;
import com.fr.script.CurrentValueNameSpace;
import com.fr.stable.ColumnRow;
import com.fr.stable.StringUtils;
import com.fr.stable.script.CalculatorProvider;
import com.fr.stable.script.ExTool;
import com.fr.stable.xml.XMLPrintWriter;
import com.fr.stable.xml.XMLableReader;

/**
 * A Formula Condition using some arbitrary formula.
 * <p>
 * <pre>
 *   A.Number + B.Code > 3
 *   7 % A.Number = 0
 * </pre>
 */
public class FormulaCondition extends AbstractCondition {
    /**
     * May be null: the no-arg constructor sets nothing, and readXML leaves it unset for blank
     * content.
     */
    private String formulaContent;

    public FormulaCondition() {

    }

    public FormulaCondition(String formulaContent) {
        this.formulaContent = formulaContent;
    }

    /**
     * Returns formula.
     */
    public String getFormula() {
        return formulaContent;
    }

    /**
     * Sets formula.
     *
     * @param formulaContent the formula
     */
    public void setFormula(String formulaContent) {
        this.formulaContent = formulaContent;
    }

    /**
     * 依赖
     */
    public String[] getDependence() {
        return BaseScriptUtils.getDependenceByFormula(formulaContent);
    }

    /**
     * ColumnRow变化了.
     */
    public void modColumnRow(MOD_COLUMN_ROW mod_fm_statement) {
        // The argument rewrites the cell references inside the text, and the result replaces the
        // stored formula.
        formulaContent = mod_fm_statement.mod_fm_statement(formulaContent);
    }

    /**
     * eval condition.
     *
     * @param o your object.
     * @param ctx Stack
     * @return true or false
     */
    public boolean eval(Object o, CalculatorProvider ctx) {
        // A formula value is evaluated through its result.
        if (o instanceof Formula) {
            o = ((Formula) o).getResult();
        }
        CurrentValueNameSpace cvNameSpace = new CurrentValueNameSpace(o);
        // Lets the formula see o as the current value; it must be paired with removeNameSpace
        // below.
        ctx.pushNameSpace(cvNameSpace);
        boolean result = false;
        try {
            // A result such as the string "true" or the number 1 is not Boolean.TRUE, so it does
            // not match.
            result = Boolean.TRUE.equals(ctx.evalValue(getFormula()));
        } catch (Exception e) {
            FRContext.getLogger().error(e.getMessage(), e);
        }
        // Placed after the try/catch, so the name space is also removed when evaluation throws an
        // Exception.
        ctx.removeNameSpace(cvNameSpace);
        return result;
    }

    /**
     * 分析公式的依赖关系
     */
    public void analyzeCorrelative(CalculatorProvider operator, ExTool exTool, ColumnRow columnRow) {
        // Relation creation is on only while this statement is analysed.
        exTool.setCreateRelation(true);
        operator.exStatement(columnRow, this.getPureFormulaContent());
        exTool.setCreateRelation(false);
    }

    private String getPureFormulaContent() {
        // Strips one leading "=", so "=A1>3" becomes "A1>3".
        return this.formulaContent.startsWith("=") ? this.formulaContent.substring(1) : this.formulaContent;
    }

    public int[] evalTableData(DataModel data, int[] srcColumnRow, int colIdx, CalculatorProvider ctx) {
        if (data == null || ctx == null) {
            return new int[0];
        }
        int rowCount = 0;
        try {
            // If the count fails, rowCount stays 0, and every index is then skipped below.
            rowCount = data.getRowCount();
        } catch (TableDataException e) {
            FRContext.getLogger().error(e.getMessage(), e);
        }

        if (srcColumnRow == null) {
            // Null means every row, with indices built from rowCount.
            srcColumnRow = IntList.range(rowCount);
        }

        IntList al = new IntList();
        // One name space is reused for all rows; its placeholder row index is replaced before each
        // evaluation.
        SingleRowNameSpace singleRowNameSpace = new SingleRowNameSpace(data, Integer.MIN_VALUE, null);

        ctx.pushNameSpace(singleRowNameSpace);
        for (int i = 0; i < srcColumnRow.length; i++) {
            int j = srcColumnRow[i];
            // With rowCount 5, the indices -1 and 5 are ignored, while a duplicate index is
            // evaluated and added twice.
            if (j < 0 || j >= rowCount) {
                continue;
            }
            try {
                singleRowNameSpace.setRowIndex(j);
                // colIdx is used as given, with no lookup by name.
                singleRowNameSpace.setCurrentValue(data.getValueAt(j, colIdx));
                if (Boolean.TRUE.equals(ctx.evalValue(this.getFormula()))) {
                    al.add(j);
                }
            } catch (Exception e) {
                // A failing row is logged and left out, and the loop goes on.
                FRContext.getLogger().error(e.getMessage(), e);
            }
        }
        ctx.removeNameSpace(singleRowNameSpace);
        return al.toArray();
    }

    /**
     * The Formula as a String.
     */
    public String toString() {
        return formulaContent;
    }

    /**
     * To compare Formulas.
     */
    public boolean equals(Object o) {
        if (o == null || !(o instanceof FormulaCondition)) {
            return false;
        }
        FormulaCondition ofc = (FormulaCondition) o;
        // Compares the stored text only, so "=A1>3" given to the constructor differs from "A1>3".
        return ComparatorUtils.equals(ofc.getFormula(), this.getFormula());
    }

    /**
     * Reads.
     */
    public void readXML(XMLableReader reader) {
        // Child nodes.
        if (reader.isChildNode()) {
            String tmpName = reader.getTagName();
            if ("Formula".equals(tmpName)) {
                String content = reader.getElementValue();

                // 内容为空时不给formulaContent赋值，保持为null
                if (StringUtils.isNotBlank(content)) {

                    // "=A1>3" is stored as "A1>3".
                    this.formulaContent = content.startsWith("=")?content.substring(1):content;
                }
            }
        }
    }

    /**
     * Write xml.
     */
    public void writeXML(XMLPrintWriter writer) {
        // Nothing is written for a blank formula, which readXML then reads back as unset.
        if (StringUtils.isNotBlank(this.formulaContent)) {
            writer.startTAG("Formula")
                    .textNode(this.getFormula())
                    .end();
        }
     }

    @Override
    public JSONObject createJSON() throws Exception {
        //todo 公式条件
        return null;
    }

    @Override
    public void parseJSON(JSONObject jo) throws Exception {
        //todo 公式条件
    }
}
