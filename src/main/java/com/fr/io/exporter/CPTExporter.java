package com.fr.io.exporter;

import com.fr.main.result.ResultWorkBook;
import com.fr.stable.xml.XMLPrintWriter;
import com.fr.stable.xml.XMLVersion;

import java.io.OutputStream;

public class CPTExporter extends AbstractAppExporter {

    public CPTExporter(){
    }

    @Override
    public void export(OutputStream out, ResultWorkBook workBook) throws Exception {

        // The workbook is serialized as XML. The writer is flushed but the caller's stream is not
        // closed.
        XMLPrintWriter writer = XMLPrintWriter.create(out);
        // writeXML writes the book's content only; the book readers expect it under one root tag.
        writer.startTAG("WorkBook").attr("xmlVersion", String.valueOf(XMLVersion.CURRENT_XML_VERSION));
        workBook.writeXML(writer);
        writer.end();
        writer.flush();
        
    }
}
