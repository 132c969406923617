/*
 * Names a table by connection, schema and table name, can be cloned, and builds a cube table key
 * for it.
 */
package com.fr.bi.data;

import com.fr.bi.cube.engine.store.BITableKey;

/**
 * 数据表依赖抽象
 */
public interface BITableDefine extends Cloneable {

    public String getSchema();

    public void setSchema(String schema);

    public String getDbName();

    public void setDbName(String dbName);

    public String getTableName();

    public void setTableName(String tableAlias);

    public BITableKey createKey();
}
