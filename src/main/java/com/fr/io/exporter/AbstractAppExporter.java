/*
 * Gives each AppExporter subclass a page-set export that throws UnsupportedOperationException
 * unless overridden.
 */
package com.fr.io.exporter;

import com.fr.page.pageset.PageSet;

import java.io.OutputStream;

public abstract class AbstractAppExporter implements AppExporter{

    @Override
    public void export(OutputStream out, PageSet pageSet) throws Exception {
        throw new UnsupportedOperationException();
    }
}
