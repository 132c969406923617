/*
 * Base for glyphs with no selectable children and an empty JSON form; cloning is left to
 * Object.clone.
 */
package com.fr.chart.chartglyph;

import com.fr.json.JSONException;
import com.fr.json.JSONObject;

import java.util.Collections;
import java.util.Iterator;

/**
 * 比较特殊的Glyph.
 */
public abstract class SpecialGlyph implements Glyph {
    /**
     * serialVersionUID
     */
    private static final long serialVersionUID = -4037180161922703526L;

    /**
     * 不包含子结点.
     */

    public Iterator selectableChildren() {
        // Always an empty iterator.
        return Collections.EMPTY_LIST.iterator();
    }

    /**
     * Object.clone makes a shallow field copy and throws CloneNotSupportedException when the class
     * does not implement Cloneable.
     */
    public Object clone() throws CloneNotSupportedException {
        return super.clone();
    }

    /**
     * 转为JSON对象
     *
     * @return 空的JSON对象
     * @throws JSONException 异常
     */
    public JSONObject toJSONObject() throws JSONException {
        // A new empty object on every call.
        return new JSONObject();
    }

}
