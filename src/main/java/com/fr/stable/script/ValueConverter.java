package com.fr.stable.script;

/**
 * Turns what a name space resolved (for example the boxes of an expanded cell) into the value a
 * formula computes with. DEFAULT leaves every result as it is.
 */
public interface ValueConverter {

    /**
     * Returns its argument unchanged, null included, for when nothing needs converting.
     */
    public static final ValueConverter DEFAULT = new ValueConverter() {
        public Object result2Value(Object result) {
            return result;
        }
    };

    public Object result2Value(Object result);
}
