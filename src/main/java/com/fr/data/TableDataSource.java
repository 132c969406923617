package com.fr.data;

public interface TableDataSource {
}
