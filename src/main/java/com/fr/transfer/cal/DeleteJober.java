/*
 * Turns a transfer's column configs into a DeleteConfig once, then deletes one row per dealSubmit
 * call by passing that row's values to the config on the caller's connection. The caller commits,
 * rolls back and closes that connection.
 */
package com.fr.transfer.cal;

import com.fr.data.core.db.dialect.Dialect;
import com.fr.data.core.db.dml.Table;
import com.fr.data.impl.sap.SAPTransferColumnConfig;
import com.fr.write.config.ColumnConfig;
import com.fr.write.config.DeleteConfig;

import java.sql.Connection;
import java.sql.SQLException;

/**
 * 此类用于执行向数据库中进行删除操作的业务逻辑.
 * 
 */
public class DeleteJober implements SubmitJober {

    private DeleteConfig delete = new DeleteConfig();
    
    public DeleteJober(Table table,SAPTransferColumnConfig[] scs){
        for(int i = 0; i < scs.length; i ++){
            // One ColumnConfig per transfer column, in config order, carrying only the column name
            // and its key flag.
            delete.addColumnConfig(new ColumnConfig(scs[i].getColumnName(), null,scs[i].isKey(), false));
        }
        delete.setTable(table);
    }
    
    /* (non-Javadoc)
     * @see com.fr.transfer.cal.SubmitJober#dealSubmit(com.fr.data.core.db.dialect.Dialect, java.sql.Connection, java.lang.Object[])
     */
    public void dealSubmit(Dialect dialect, Connection conn, Object[] columnValues) throws SQLException {
        delete.simpleSubmit(conn,columnValues);
    }

    /**
     * 此类中的该方法实现为空
     * @throws SQLException 
     */
    public void finish() throws SQLException {
        
    }

}
