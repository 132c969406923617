/*
 * Adapts the generic dialect to PostgreSQL. BIT becomes BOOL and every other type is left to the
 * superclass. Paging appends LIMIT and OFFSET to the query, and identity values come from the
 * serial column's sequence.
 */
package com.fr.data.core.db.dialect;

import java.sql.Connection;
import java.sql.Types;

public class PostgreSQLDialect
  extends AbstractDialect
{
  public String columnType2SQL(int sqlType, String length)
  {
    switch (sqlType) {
    case Types.BIT:
      return "BOOL";
    }
    return super.columnType2SQL(sqlType, length);
  }

  public String getIdentitySelectString(String table, String column, int type) throws Exception
  {
    // Uses PostgreSQL's serial sequence naming, so table orders with column id gives select
    // currval('orders_id_seq').
    return new StringBuffer().append("select currval('").append(table).append('_').append(column).append("_seq')").toString();
  }

  public String getLimitString(String sql, int offset, int limit)
  {
    return new StringBuffer(sql.length() + 20).append(sql).append(new StringBuffer().append(" limit ").append(limit).append(" offset ").append(offset).toString()).toString();
  }


  public String quartzDelegateClass()
  {
     return "org.quartz.impl.jdbcjobstore.PostgreSQLDelegate";
  }

  public String defaultValidationQuery(Connection conn) {
     return "select version();";
  }
}
