/*
 * Contract for writing one row of column values to a table over a caller-supplied connection and
 * dialect.
 */
package com.fr.transfer.cal;

import com.fr.data.core.db.dialect.Dialect;

import java.sql.Connection;
import java.sql.SQLException;

/**
 * 此类为一接口.
 * 
 * 此接口的执行过程 
 * 执行方法：dealSubmit()
 * 执行对应的提交任务（由实现此接口的类决定）
 */
public interface SubmitJober {
    
    public void dealSubmit(Dialect dialect,Connection conn,Object[] columnValues) throws SQLException;
}
