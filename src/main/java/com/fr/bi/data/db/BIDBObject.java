package com.fr.bi.data.db;

import com.fr.json.CreateJSON;

/**
 * 连接数据库的对象，各形式的属性共用的接口和方法
 */
public abstract class BIDBObject implements CreateJSON{

}
