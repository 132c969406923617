/*
 * Acts as the per-row callback for one transfer: the constructor picks the jober matching the
 * transfer's submit type, and each doJob call checks the row width and hands the values to that
 * jober. The connection is found lazily on the first row and shared through the caller's map,
 * keyed by export database name.
 */
package com.fr.transfer.cal;

import com.fr.data.core.db.dialect.Dialect;
import com.fr.data.core.db.dialect.DialectFactory;
import com.fr.data.impl.NameDatabaseConnection;
import com.fr.data.impl.sap.SAPTransfer;
import com.fr.report.core.element.DocJobRunner;

import java.sql.Connection;
import java.util.Map;

public class SAPTransferSingleRowJob implements DocJobRunner{
    private SAPTransfer transfer;
    private SubmitJober jober;
    private Connection conn=null;
    private Dialect dialect;
    private Map connectionMap;
    public SAPTransferSingleRowJob(SAPTransfer transfer,Map connectionMap){
        this.transfer=transfer;
        // Any other submit type leaves jober null, and doJob then fails.
        if(transfer.getSubmitType() == SAPTransfer.SUBMIT_TYPE_INSERT){
            jober = new InsertJober(transfer.getExportTable(),transfer.getColumnConfigs());
        }else if(transfer.getSubmitType() == SAPTransfer.SUBMIT_TYPE_DELETE){
            jober = new DeleteJober(transfer.getExportTable(),transfer.getColumnConfigs());
        }else if(transfer.getSubmitType() == SAPTransfer.SUBMIT_TYPE_INTELLI){
            jober = new IntelliJober(transfer.getExportTable(),transfer.getColumnConfigs());
        }else if(transfer.getSubmitType() == SAPTransfer.SUBMIT_TYPE_UPDATE){
            jober = new UpdateJober(transfer.getExportTable(),transfer.getColumnConfigs());
        }
        this.connectionMap=connectionMap;
    }
    public void doJob(Object[] values) throws Exception {
        if(values.length != transfer.getColumnConfigCount()){
            throw new RuntimeException("SAPTransfer Error: ColSize not compatiable!");
        }
        // Only the first row resolves the connection and dialect; later rows reuse them. A
        // connection created here has auto-commit off and goes into the shared map, so other
        // transfers to the same database reuse it and PCSE commits or rolls them back together.
        if(conn==null){
            conn=(Connection)connectionMap.get(transfer.getExportDataBaseName());
            if(conn==null){
                conn = new NameDatabaseConnection(transfer.getExportDataBaseName()).createConnection();
                conn.setAutoCommit(false);
                connectionMap.put(transfer.getExportDataBaseName(),conn);
            }
            dialect=DialectFactory.generateDialect(conn);
        }
        jober.dealSubmit(dialect,conn,values);
    }
}
