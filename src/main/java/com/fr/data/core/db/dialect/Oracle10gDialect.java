package com.fr.data.core.db.dialect;

/**
 * Oracle 10g以上的方言, 与OracleDialect相同; 存储过程用它判断是否Oracle.
 */
public class Oracle10gDialect extends OracleDialect {
}
