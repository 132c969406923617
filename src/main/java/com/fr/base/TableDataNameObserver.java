package com.fr.base;

public interface TableDataNameObserver {
}
