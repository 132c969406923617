/*
 * Builds an IntelliDMLConfig from a transfer's column configs and submits each row's values
 * through it on the caller's connection. It is the only jober here that also hands the dialect on
 * to its config, and commit or rollback stays with the caller.
 */
package com.fr.transfer.cal;

import com.fr.data.core.db.dialect.Dialect;
import com.fr.data.core.db.dml.Table;
import com.fr.data.impl.sap.SAPTransferColumnConfig;
import com.fr.write.config.ColumnConfig;
import com.fr.write.config.IntelliDMLConfig;

import java.sql.Connection;
import java.sql.SQLException;

/**
 * 此类用于执行向数据库中进行智能提交操作的业务逻辑.
 * 
 */
public class IntelliJober implements SubmitJober {

    private IntelliDMLConfig intelli = new IntelliDMLConfig();
    
    public IntelliJober(Table table,SAPTransferColumnConfig[] scs){
        for(int i = 0; i < scs.length; i ++){
            // Key flags come from the transfer configs; the other two ColumnConfig arguments are
            // fixed as null and false, in config order.
            intelli.addColumnConfig(new ColumnConfig(scs[i].getColumnName(), null,scs[i].isKey(), false));
        }
        intelli.setTable(table);
    }
    
    /* (non-Javadoc)
     * @see com.fr.transfer.cal.SubmitJober#dealSubmit(com.fr.data.core.db.dialect.Dialect, java.sql.Connection, java.lang.Object[])
     */
    public void dealSubmit(Dialect dialect, Connection conn, Object[] columnValues) throws SQLException {
        intelli.simpleSubmit(conn,dialect,columnValues);
    }

    /**
     * 此类中的该方法实现为空
     * @throws SQLException 
     */
    public void finish() throws SQLException {
        
    }

}
