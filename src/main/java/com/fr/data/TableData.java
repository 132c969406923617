package com.fr.data;

public interface TableData {
}
