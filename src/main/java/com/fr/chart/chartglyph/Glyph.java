package com.fr.chart.chartglyph;

import com.fr.json.JSONException;
import com.fr.json.JSONObject;
import com.fr.stable.FCloneable;

import java.awt.Graphics;
import java.awt.Shape;
import java.io.Serializable;
import java.util.Iterator;

/**
 * The root of the glyph hierarchy.
 */
public interface Glyph extends Serializable, FCloneable {
    /**
     * Returns an iterator.
     *
     * @return An iterator.
     */
    public Iterator selectableChildren();

    /**
     * Returns shape.
     *
     * @return The shape.
     */
    public Shape getShape();

    /**
     * 绘制图形
     *
     * @param g    图形
     * @param page 页数
     */
    public void draw(Graphics g, int page);

    /**
     * Returns the JSON Object which contains all attributes.
     *
     * @return All attributes json object
     * @throws JSONException 序列化出错时
     */
    public JSONObject toJSONObject() throws JSONException;
}
