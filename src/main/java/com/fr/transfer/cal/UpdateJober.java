/*
 * Builds an UpdateConfig from a transfer's column configs once and updates one row per dealSubmit
 * call using the caller's connection. Commit and rollback stay with the caller.
 */
package com.fr.transfer.cal;

import com.fr.data.core.db.dialect.Dialect;
import com.fr.data.core.db.dml.Table;
import com.fr.data.impl.sap.SAPTransferColumnConfig;
import com.fr.write.config.ColumnConfig;
import com.fr.write.config.UpdateConfig;

import java.sql.Connection;
import java.sql.SQLException;

/**
 * 此类用于执行向数据库中进行修改操作的业务逻辑.
 * 
 */
public class UpdateJober implements SubmitJober {
    private UpdateConfig update = new UpdateConfig();

    public UpdateJober(Table table,SAPTransferColumnConfig[] scs){
        for(int i = 0; i < scs.length; i ++){
            // Each column keeps its key flag from the transfer, and columns follow the config
            // order so they line up with the values array.
            update.addColumnConfig(new ColumnConfig(scs[i].getColumnName(), null,scs[i].isKey(), false));
        }
        update.setTable(table);
    }
    
    /* (non-Javadoc)
     * @see com.fr.transfer.cal.SubmitJober#dealSubmit(com.fr.data.core.db.dialect.Dialect, java.sql.Connection, java.lang.Object[])
     */
    public void dealSubmit(Dialect dialect, Connection conn, Object[] columnValues) throws SQLException {
        update.simpleSubmit(conn,columnValues);
    }
    
    /**
     * 此类中的该方法实现为空
     * @throws SQLException 
     */
    public void finish() throws SQLException {
        
    }

}
