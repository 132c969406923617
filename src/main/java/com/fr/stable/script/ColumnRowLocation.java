package com.fr.stable.script;

/**
 * The dimensions written on one side (left or up) of a layered reference; ALL, written "!0"
 * (";!0" on the up side), takes every expansion of that side.
 */
public class ColumnRowLocation {

    /**
     * ALL has no dimensions, so the loop would write nothing. The override writes "!0" after the
     * prefix.
     */
    public static final ColumnRowLocation ALL = new ColumnRowLocation(new LocationDim[0]) {
        public String toString(String prefix) {
            return prefix + "!0";
        }
    };

    private LocationDim[] dims;

    public ColumnRowLocation(LocationDim[] dims) {
        this.dims = dims;
    }

    public LocationDim[] getDims() {
        return dims;
    }

    public String toString() {
        // No prefix is used, which is the left-side form.
        return toString("");
    }

    /**
     * The dimensions as written in the brackets, each after prefix (";" for the up side).
     */
    public String toString(String prefix) {
        StringBuffer sb = new StringBuffer();
        for (int i = 0; i < dims.length; i++) {
            if (i > 0) {
                sb.append(',');
            }
            // The prefix goes before each dimension, not once: ";U1,;U2".
            sb.append(prefix).append(dims[i]);
        }
        return sb.toString();
    }
}
