/*
 * Gives Painter implementations empty XML read and write hooks and a clone that calls
 * Object.clone, so a subclass overrides only the parts it stores.
 */
package com.fr.base;

import com.fr.stable.xml.XMLPrintWriter;
import com.fr.stable.xml.XMLableReader;

/**
 * Abstract Painter.
 */
public abstract class AbstractPainter implements Painter {
    private static final long serialVersionUID = 4170804766837487159L;

    public void readXML(XMLableReader reader) {

    }

    public void writeXML(XMLPrintWriter writer) {

    }

    @Override
    public Object clone() throws CloneNotSupportedException {
        return super.clone();
    }
}
