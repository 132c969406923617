/*
 * A name space that answers exactly two names, $$_NEWCHAR and $$_ORIGINALCHAR, with the charsets
 * given to the constructor.
 */
package com.fr.script;

import com.fr.stable.script.AbstractNameSpace;
import com.fr.stable.script.CalculatorProvider;

/**
 * Gives $$_NEWCHAR and $$_ORIGINALCHAR, the charsets a database connection converts text
 * between.
 */
public class CharSetNameSpace extends AbstractNameSpace {

    private String newCharset;
    private String originalCharset;

    public CharSetNameSpace(String newCharset, String originalCharset) {
        this.newCharset = newCharset;
        this.originalCharset = originalCharset;
    }

    public Object getVariable(Object name, CalculatorProvider calculator) {
        if ("$$_NEWCHAR".equals(name)) {
            return newCharset;
        }
        if ("$$_ORIGINALCHAR".equals(name)) {
            return originalCharset;
        }
        // Any other name gives null, so the calculator goes on to the name spaces pushed before
        // this one.
        return null;
    }
}
