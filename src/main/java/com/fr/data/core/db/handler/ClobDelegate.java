/*
 * Wraps a Clob with an optional text copy; toString converts the Clob to text once and caches it,
 * separately from the reader field.
 */
package com.fr.data.core.db.handler;

import com.fr.base.Utils;

import java.sql.Clob;

/**
 * 专门存储clob相关
 */
public class ClobDelegate {
    private Clob clob;
    private String cache;
    private String reader;

    public ClobDelegate(Clob clob) {
        this.clob = clob;
    }

    public ClobDelegate(Clob clob, String reader) {
        this.clob = clob;
        this.reader = reader;
    }

    public String getReader() {
        return reader;
    }

    public void setReader(String reader) {
        this.reader = reader;
    }

    public void setClob(Clob clob) {
        this.clob = clob;
    }

    public String toString() {
        // The conversion runs only on the first call; later calls reuse the cached text.
        if(cache == null){
            cache = Utils.clob2String(clob);
        }
        return cache;
    }

    public Clob getClob() {
        return clob;
    }


}
