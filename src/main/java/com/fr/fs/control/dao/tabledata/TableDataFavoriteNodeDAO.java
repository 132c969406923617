package com.fr.fs.control.dao.tabledata;

public class TableDataFavoriteNodeDAO {
}
