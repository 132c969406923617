package com.fr.base;

public abstract class MOD_COLUMN_ROW {
}
