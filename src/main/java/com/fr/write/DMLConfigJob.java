/*
 * Submit job that runs its DBManipulation through DBCommitWrapper with feedback requested and
 * keeps the returned feedback for getFeedback. Its XML form is exactly the manipulation's XML; a
 * null manipulation writes nothing.
 */
package com.fr.write;

import com.fr.data.DBFeedback;
import com.fr.data.SubmitJob;
import com.fr.script.Calculator;
import com.fr.stable.xml.XMLPrintWriter;
import com.fr.stable.xml.XMLableReader;

public class DMLConfigJob implements SubmitJob {
    private DBManipulation dbMani;
    private DBFeedback feedback;

    public DBManipulation getDBManipulation() {
        return dbMani;
    }

    public void setDBManipulation(DBManipulation dbMani) {
        this.dbMani = dbMani;
    }

    public DBFeedback getFeedback() {
        return feedback;
    }

    public void doJob(Calculator calculator) throws Exception {
        this.feedback = DBCommitWrapper.commit2dbAndFeedback(calculator, getDBManipulation());
    }

    public void readXML(XMLableReader reader) {
        // Each read builds a new DBManipulation and lets the reader fill it, replacing any earlier
        // one.
        DBManipulation dbMani = new DBManipulation();
        reader.readXMLObject(dbMani);
        this.setDBManipulation(dbMani);
    }

    public void writeXML(XMLPrintWriter writer) {
        if (this.getDBManipulation() == null) {
            return;
        }

        this.getDBManipulation().writeXML(writer);
    }

    public Object clone() throws CloneNotSupportedException {
        return super.clone();
    }
}
