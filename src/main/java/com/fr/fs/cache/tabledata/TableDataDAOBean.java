package com.fr.fs.cache.tabledata;

public class TableDataDAOBean {
}
