package com.fr.data.impl;

public abstract class FileTableData {
}
