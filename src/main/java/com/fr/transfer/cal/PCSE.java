/*
 * Runs a batch of transfers, each as a one-row report whose cells hold the column values, and
 * writes each calculated row through a SAPTransferSingleRowJob. All jobs share one map of
 * connections keyed by export database name. Every database touched is committed only after all
 * transfers have run without an exception. On any exception each connection in the map is rolled
 * back and closed, then the exception is rethrown.
 */
package com.fr.transfer.cal;

import com.fr.base.DeathCycleException;
import com.fr.base.FRContext;
import com.fr.data.core.db.DBUtils;
import com.fr.data.impl.sap.SAPTransfer;
import com.fr.data.impl.sap.SAPTransferColumnConfig;
import com.fr.main.impl.WorkBook;
import com.fr.report.cell.DefaultTemplateCellElement;
import com.fr.report.cell.cellattr.CellExpandAttr;
import com.fr.report.core.element.ElementCaseHost;
import com.fr.report.core.element.ReportElementContext;
import com.fr.report.worksheet.WorkSheet;
import com.fr.stable.ColumnRow;
import com.fr.stable.ListMap;
import com.fr.stable.script.AbstractNameSpace;
import com.fr.stable.script.CalculatorProvider;

import java.sql.Connection;
import java.sql.SQLException;
import java.util.HashSet;
import java.util.Map;
import java.util.Set;

public class PCSE {
    public static void executeTransfer(SAPTransfer[] transfers,Map parameterMap) throws Exception{
        
        SAPTransferSingleRowJob[] runners=new SAPTransferSingleRowJob[transfers.length];
        ListMap nameDatabaseConnectionMap=new ListMap();
        Connection conn=null;
        try{
            // Each transfer gets its own workbook and sheet, so one transfer's cells are not
            // visible to another's calculation.
            for(int t=0;t<transfers.length;t++){
                WorkBook btm=new WorkBook();
                WorkSheet ws=new WorkSheet();
                btm.addReport(ws);
                
                for(int tt=0;tt < transfers[t].getColumnConfigCount();tt ++){
                    SAPTransferColumnConfig stc=transfers[t].getColumnConfig(tt);
                    // Column config tt goes into column tt of row 0, so $SYN_COLUMN(tt+1) refers
                    // to this cell.
                    DefaultTemplateCellElement dec = new DefaultTemplateCellElement(tt, 0, stc.getValue());
                    CellExpandAttr expandAtt=dec.getCellExpandAttr();
                    if( expandAtt == null){
                        expandAtt = new CellExpandAttr();
                        dec.setCellExpandAttr(expandAtt);
                    }
                    expandAtt.setDirection((byte) 0);
                    // Every cell after the first takes the cell on its left as left parent,
                    // chaining the whole row back to column 0.
                    if(tt > 0){
                        expandAtt.setLeftParentColumnRow(ColumnRow.valueOf(tt-1,0));
                    }
                    ws.addCellElement(dec);
                }
                
                ElementCaseHost ech=new ReportElementContext(ws,parameterMap);
                runners[t]=new SAPTransferSingleRowJob(transfers[t],nameDatabaseConnectionMap);
                // Pushed before run so that formulas can resolve $SYN_COLUMN names during the
                // calculation.
                ech.calculator.pushNameSpace(new ColumnNameSpace());//加入搜索的命名空间
                ech.run(0,runners[t]);
            }
        }catch(Exception e){
            // Connections opened by earlier transfers and by the failing one are all rolled back.
            // A rollback failure is only logged, and the finally still closes the connection.
            for(int i=0;i<nameDatabaseConnectionMap.size();i++){
                conn = (Connection)nameDatabaseConnectionMap.getByIndex(i);
                if(conn != null){
                    try {
                        conn.rollback();
                    } catch (SQLException e1) {
                        FRContext.getLogger().error("SAPTransfer ROLLBACK ERROR:"+e1.getMessage(),e1);
                    }finally{
                        DBUtils.closeConnection(conn);
                    }
                }
            }
            throw e;
        }
        
        for(int i=0;i<nameDatabaseConnectionMap.size();i++){
            conn = (Connection)nameDatabaseConnectionMap.getByIndex(i);
            if(conn != null){
                try {
                    conn.commit();
                } finally{
                    DBUtils.closeConnection(conn);
                }
            }
        }
        
    }
    /**
     * 从其它单元格或公式中搜索$SYN_COLUMN1.
     * 
     * 
     */
    private static class ColumnNameSpace extends AbstractNameSpace{
        //一个硬连接环中的当前单元格
        Set cur_var_set = new HashSet();
        private static final String HEAD = "$SYN_COLUMN";
        /**
         * Resolves names starting with $SYN_COLUMN, matched case-insensitively, to the cell whose
         * 1-based number follows; for example $SYN_COLUMN3 gives ColumnRow.valueOf(2,0), the third
         * cell of row 0. Names being resolved sit in cur_var_set, so a chain that reaches itself
         * throws DeathCycleException, and the finally removes the name on every exit. A bad number
         * is logged and yields null.
         */
        public Object getVariable(Object key,CalculatorProvider cp) {
            if(key == null) return null;
            String temp_column = key.toString();
            if(temp_column.toUpperCase().startsWith(HEAD)){
                if(cur_var_set.contains(key.toString())){
                    throw new DeathCycleException("Death cycle exists at calculating "+(String)key);
                }
                cur_var_set.add(key.toString());
                try{
                    String columnStr = temp_column.substring(HEAD.length());
                    if(columnStr.length() > 0){
                        try{
                            int position = Integer.parseInt(columnStr);
                            return cp.resolveVariable(ColumnRow.valueOf(position - 1,0));
                        }catch(Exception ex){
                            FRContext.getLogger().error(ex.getMessage(), ex);
                        }
                    }
                }finally{
                    cur_var_set.remove(key.toString());
                }
            }
            return null;//返回null以便继续从其它单元格或公式中搜索
        }

    }
}
