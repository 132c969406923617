/*
 * Builds an InsertConfig from a transfer's column configs when constructed, then inserts one row
 * per dealSubmit call through it, using the connection the caller supplies. The caller decides
 * when to commit or roll back.
 */
package com.fr.transfer.cal;

import com.fr.data.core.db.dialect.Dialect;
import com.fr.data.core.db.dml.Table;
import com.fr.data.impl.sap.SAPTransferColumnConfig;
import com.fr.write.config.ColumnConfig;
import com.fr.write.config.InsertConfig;

import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.SQLException;

/**
 * 此类用于执行向数据库中进行插入工作的业务逻辑.
 * 
 */
public class InsertJober implements SubmitJober {
    private int size=0;
    private PreparedStatement ps=null;
    private InsertConfig insert = new InsertConfig();
    
    public InsertJober(Table table,SAPTransferColumnConfig[] scs){
        for(int i = 0; i < scs.length; i ++){
            // Columns keep the order of the configs, which is also the order of the values array
            // the caller passes to dealSubmit.
            insert.addColumnConfig(new ColumnConfig(scs[i].getColumnName(), null,scs[i].isKey(), false));
        }
        insert.setTable(table);
    }
    
    /* (non-Javadoc)
     * @see com.fr.transfer.cal.SubmitJober#dealSubmit(com.fr.data.core.db.dialect.Dialect, java.sql.Connection, java.lang.Object[])
     */
    public void dealSubmit(Dialect dialect, Connection conn, Object[] columnValues) throws SQLException {
        // The dialect argument is not needed by the insert config.
        insert.simpleSubmit(conn,columnValues);
    }
    
    public void finish() throws SQLException {
    }
}
