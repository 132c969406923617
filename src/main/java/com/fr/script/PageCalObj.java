package com.fr.script;

import com.fr.stable.xml.XMLPrintWriter;
import com.fr.stable.xml.XMLable;
import com.fr.stable.xml.XMLableReader;

/**
 * A formula that can only be worked out once the report is paged (it uses the page number): it
 * keeps the statement, its references already rewritten to the result cells, for the paging to
 * evaluate. MARK stands for such a result before the statement is known.
 */
public class PageCalObj implements XMLable {

    /**
     * MARK has no statement, so it writes no attribute and prints as an empty string.
     */
    public static final PageCalObj MARK = new PageCalObj(null);

    private String statement;

    public PageCalObj(String statement) {
        this.statement = statement;
    }

    /**
     * Only attributes are read; a missing "statement" leaves null, as MARK has.
     */
    public void readXML(XMLableReader reader) {
        if (reader.isAttr()) {
            statement = reader.getAttrAsString("statement", null);
        }
    }

    public void writeXML(XMLPrintWriter writer) {
        writer.startTAG("PCOBJ");
        if (statement != null) {
            writer.attr("statement", statement);
        }
        writer.end();
    }

    public Object clone() throws CloneNotSupportedException {
        return super.clone();
    }

    public String toString() {
        // Prints as a formula with its leading "=", or empty while no statement is known.
        return statement == null ? "" : "=" + statement;
    }
}
