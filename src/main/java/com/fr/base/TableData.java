package com.fr.base;

public interface TableData extends com.fr.stable.xml.XMLable {
}
