/*
 * Turns a workbook into one that carries its data with it, then exports that. It clones the
 * workbook and gathers its table data by name. It then walks every cell of every report, feeding
 * each cell value into the same map, and swaps non-custom dictionaries for custom ones built from
 * their current entries. Finally it replaces each gathered table data with an embedded copy,
 * evaluated with the given parameters when there are any.
 */
package com.fr.io.exporter;

import com.fr.base.ParameterMapNameSpace;
import com.fr.base.TableData;
import com.fr.data.Dictionary;
import com.fr.data.impl.CustomDictionary;
import com.fr.data.impl.EmbeddedTableData;
import com.fr.main.TemplateWorkBook;
import com.fr.main.impl.WorkBook;
import com.fr.report.TemplateReport;
import com.fr.report.cell.TemplateCellElement;
import com.fr.report.cell.cellattr.core.CellUtils;
import com.fr.report.core.ReportParameterHelper;
import com.fr.report.elementcase.TemplateElementCase;
import com.fr.script.Calculator;

import java.io.OutputStream;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

public class EmbeddedTableDataExporter implements Exporter {
    @Override
    public void export(OutputStream out, WorkBook workBook) throws Exception {
        // With no parameters, table data is embedded with a null calculator.
        export(out, workBook, null);
    }

    public void export(OutputStream out, WorkBook workBook, Map params) throws Exception {
        // All conversion works on the clone, and only the clone is exported.
        WorkBook wb = (WorkBook) workBook.clone();

        convertWorkBook(wb, params);

        wb.export(out);
    }

    /**
     * 将 workbook 中的非 EmbeddedTableData 的 tabledata 转成 EmbeddedTableData, 并
     * 替换掉 template 中参数为 ${xxx} 的引用。
     * @param tplwb
     * @param parameters
     * @throws Exception
     */
    private void convertWorkBook(TemplateWorkBook tplwb, Map parameters) throws Exception {
        Map tpltds = new HashMap();

        Iterator tpltdit = tplwb.getTableDataNameIterator();
        while (tpltdit.hasNext()) {
            String tpltdname = (String) tpltdit.next();
            tpltds.put(tpltdname, tplwb.getTableData(tpltdname));
        }

        int reportCount = tplwb.getReportCount();
        for (int i = 0; i < reportCount; i++) {
            // Cells are walked before embedding because collectValueTableData receives the same
            // map; the entries present afterwards are the ones embedded.
            convertCellElement(tplwb.getTemplateReport(i), tpltds);
        }

        for (Object o : tpltds.entrySet()) {
            Map.Entry tpltd = (Map.Entry) o;

            // A new calculator carrying the parameters is built for each table data, so no two
            // share pushed name spaces.
            Calculator c = null;
            if (parameters != null) {
                c = Calculator.createCalculator();
                c.pushNameSpace(ParameterMapNameSpace.create(parameters));
            }

            // Keys are turned back into strings, so each embedded copy is stored under the name it
            // was gathered by.
            tplwb.putTableData(tpltd.getKey().toString(), EmbeddedTableData.embedify((TableData) tpltd.getValue(), c));
        }
    }

    /**
     * 将TemplateReport中的数据都展开
     * 1. 所有可能引用 tableData 的地方都抽出来。
     * 2. 对自定义字典，写字典项目
     *
     * @param report
     * @param tpltds
     */
    private void convertCellElement(TemplateReport report, Map tpltds) {
        Iterator it = report.iteratorOfElementCase();
        while (it.hasNext()) {
            TemplateElementCase ec = (TemplateElementCase) it.next();

            Iterator cellIt = ec.cellIterator();
            while (cellIt.hasNext()) {
                TemplateCellElement tce = (TemplateCellElement) cellIt.next();

                ReportParameterHelper.collectValueTableData(tce.getValue(), tpltds);

                Dictionary dict = CellUtils.getDictionary(tce);
                // Custom dictionaries are left as they are; any other kind is replaced by a custom
                // copy of its entries.
                if (dict != null && !(dict instanceof CustomDictionary)) {
                    CellUtils.setDictionary(tce, customify(dict));
                }
            }
        }
    }

    /**
     * Reads every entry with a fresh calculator that has no parameters, keeping keys (models) and
     * values (views) index-aligned. A null dictionary gives an empty CustomDictionary.
     */
    public CustomDictionary customify(Dictionary dict) {
        List keys = new ArrayList();
        List values = new ArrayList();
        if (dict != null) {
            for (Iterator it = dict.entrys(Calculator.createCalculator()); it.hasNext(); ) {
                Dictionary.MV mv = (Dictionary.MV) it.next();
                keys.add(mv.getModel());
                values.add(mv.getView());
            }
        }

        return new CustomDictionary(keys.toArray(), values.toArray());
    }
}
