/*
 * Resolves formula variables against an ElementCaseHost. getVariable dispatches on the runtime
 * type of the name: ranges, dataset function calls, addresses, single column-rows, data-analysis
 * columns when that feature is supported, and sheet or block interval literals. Each of these is
 * passed to the matching context method. If none of them gives a value, a String name of the form
 * $A1 is looked up as a row value.
 */
package com.fr.report.core.element;

import com.fr.data.SimpleDSColumn;
import com.fr.general.VT4FR;
import com.fr.parser.BlockIntervalLiteral;
import com.fr.parser.DatasetFunctionCall;
import com.fr.parser.SheetIntervalLiteral;
import com.fr.stable.ArrayUtils;
import com.fr.stable.ColumnRow;
import com.fr.stable.script.AbstractNameSpace;
import com.fr.stable.script.Atom;
import com.fr.stable.script.CRAddress;
import com.fr.stable.script.CalculatorProvider;
import com.fr.stable.script.ColumnRowRange;

/**
 * 根据单元格位置得到单元格Varible
 * 用于公式解析时查找变量值
 */
public class CellReferenceNameSpace extends AbstractNameSpace {
    private ElementCaseHost context;

    public CellReferenceNameSpace(ElementCaseHost context) {
        this.context = context;
    }

    /**
     * 根据列行列举出它所有的相关联的扩展单元格
     * @param colRow  列行
     * @param provider 计算提供者
     * @return 与列行相关联的扩展单元格
     */
    public Object getRelateCellElements(ColumnRow colRow, CalculatorProvider provider) {
        ExpandableCell[] elements = this.context.getReferencedCells(colRow);
        // A null or empty result gives null, and exactly one cell is returned unwrapped.
        if (ArrayUtils.isEmpty(elements)) {
            return null;
        }
        // 单个单元格返回单个 ExpandableCell ,多个返回ExpandableCell的数组
        if (elements.length == 1) {
            return elements[0];
        } else {
            return elements;
        }
    }

    /**
     * 在该名字空间中查找指定名对应的变量值
     *
     * @param name     公式里的变量名
     * @param provider 计算提供者
     * @return 所需的变量
     */
    public Object getVariable(Object name, CalculatorProvider provider) {
        // 先从CellElement得到解析值
        Object res = null;
        // The instanceof checks run in order and the first match wins, so a name matching several
        // types takes the earliest branch.
        if (name instanceof ColumnRowRange) {
            res = this.context.resolveRangeCells((ColumnRowRange) name);
        } else if (name instanceof DatasetFunctionCall) {
            // 单元格数据集函数
            res = ((ReportElementContext) this.context).new DatasetFunctionResolver().resolveDatasetFunction((DatasetFunctionCall) name);
        } else if (name instanceof CRAddress) {
            res = this.context.getAddressValue((CRAddress) name);
        } else if (name instanceof ColumnRow) {
            // Unlike getRelateCellElements, this returns the array even when it holds a single
            // cell.
            res = this.context.getReferencedCells((ColumnRow) name);
        } else if (VT4FR.SOURCE_RELATION.support() && name instanceof SimpleDSColumn) {
            // 数据分析：单元格函数指向数据分析数据源的字段
            res = this.context.getDataValue(((SimpleDSColumn) name).getDsName(),
                    ((SimpleDSColumn) name).getColumn());
        } else if (name instanceof SheetIntervalLiteral) {
            SheetIntervalLiteral sil = (SheetIntervalLiteral) name;
            Atom fig_block_name = sil.getSheetAtom();
            String cellname = sil.getSheetName();

            // Sheet literals resolve through the expand helper, while block literals below use the
            // expand adapter.
            res = this.context.resolveRange(this.context.getExpandHelper(),
                    fig_block_name,
                    cellname);
        } else if (name instanceof BlockIntervalLiteral){
            BlockIntervalLiteral sil = (BlockIntervalLiteral) name;
            Atom fig_block_name = sil.getBlockAtom();
            String cellname = sil.getBlockName();

            res = this.context.resolveRange(this.context.getExpandAdapter(),
            		fig_block_name,
            		cellname);
        }

        // A null from any branch falls through to the name lookup, which gives null for any name
        // that is not a String.
        if (res != null) {
            return res;
        }

        return this.getVariableByName(name instanceof String ? (String) name : null, provider);
    }

    // 解析以$开头的单元格名称
    private Object getVariableByName(String varname, CalculatorProvider provider) {
        if (varname == null) {
            return null;
        }

        // Requires $, then one or more word characters that are not digits, then digits. "$B12"
        // matches and becomes "B12", while "$12" and "$B" do not; underscore counts as a word
        // character.
        if (varname.matches("\\$[\\w&&\\D]+\\d+")) {
            ColumnRow colRow = ColumnRow.valueOf(varname.substring(1));
            Object cell = this.context.getRowValue(colRow, provider);

            if (cell != null) {
                return cell;
            }
        }

        return null;
    }
}
