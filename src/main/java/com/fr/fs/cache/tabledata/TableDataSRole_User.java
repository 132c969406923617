package com.fr.fs.cache.tabledata;

public class TableDataSRole_User {
}
