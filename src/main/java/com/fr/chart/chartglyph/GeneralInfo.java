/*
 * Holds the style shared by glyphs: background, border and alpha, each kept in a series attribute
 * object, plus an optional shadow and outer light. The plain getters and setters reach into those
 * attribute objects, while the changeStyle methods replace whole objects when a condition
 * collection applies its styles. The same five parts are compared by equals, deep-copied by clone,
 * written under the GI tag, and serialized to JSON. readXML accepts both the attribute-object tags
 * and the plain Background, Border and Alpha tags.
 */
package com.fr.chart.chartglyph;

import com.fr.base.BaseXMLUtils;
import com.fr.chart.base.AttrAlpha;
import com.fr.chart.base.AttrBackground;
import com.fr.chart.base.AttrBorder;
import com.fr.chart.base.AttrColor;
import com.fr.chart.base.AttrContents;
import com.fr.chart.base.AttrLineStyle;
import com.fr.chart.base.OuterLight;
import com.fr.chart.base.Shadow;
import com.fr.chart.base.StyleContactWithConditionCollection;
import com.fr.general.Background;
import com.fr.general.ComparatorUtils;
import com.fr.json.JSONException;
import com.fr.json.JSONObject;
import com.fr.stable.xml.XMLPrintWriter;
import com.fr.stable.xml.XMLable;
import com.fr.stable.xml.XMLableReader;

import java.awt.Color;

/**
 * a class contains the general properties for every kind of glyph
 * 包含了自定义的所有属性
 */
public class GeneralInfo implements XMLable, StyleContactWithConditionCollection {
    /**
     * serialVersionUID long
     */
    private static final long serialVersionUID = 810327482099522620L;
    public static final String XML_TAG = "GI";
    /**
     * Both constructors leave these three non-null, but setAttrAlpha and the changeStyle methods
     * assign whatever they are given. The delegating getters and setters dereference these fields
     * without a check, while writeXML, clone and toJSONObject test each one for null first.
     */
    private AttrAlpha seriesAttrAlpha;
    private AttrBorder seriesAttrBorder;
    private AttrBackground seriesAttrBackground;

    /**
     * Both stay null until set or read from XML; a null shadow or outer light is left out of the
     * XML and JSON output.
     */
    private Shadow shadow = null;//投影
    private OuterLight outerLight = null;//外发光

    public GeneralInfo() {
        this.seriesAttrAlpha = new AttrAlpha();
        this.seriesAttrBorder = new AttrBorder();
        this.seriesAttrBackground = new AttrBackground();
    }

    /**
     * Builds each attribute object from its argument: the background, then border color and style
     * together, then alpha.
     */
    public GeneralInfo(Background p, Color borderColor, int borderstyle, float a) {
        this.seriesAttrBackground = new AttrBackground(p);
        this.seriesAttrBorder = new AttrBorder(borderColor, borderstyle);
        this.seriesAttrAlpha = new AttrAlpha(a);
    }

    public Background getBackground() {
        return seriesAttrBackground.getSeriesBackground();
    }

    public void setBackground(Background background) {
        this.seriesAttrBackground.setSeriesBackground(background);
    }

    public int getBorderStyle() {
        return seriesAttrBorder.getBorderStyle();
    }

    public void setBorderStyle(int bs) {
        this.seriesAttrBorder.setBorderStyle(bs);
    }

    public Color getBorderColor() {
        return seriesAttrBorder.getBorderColor();
    }

    public void setBorderColor(java.awt.Color c) {
        this.seriesAttrBorder.setBorderColor(c);
    }

    public float getAlpha() {
        return this.seriesAttrAlpha.getAlpha();
    }

    public void setAlpha(float a) {
        this.seriesAttrAlpha.setAlpha(a);
    }

    /**
     * Stores the given object itself, not a copy, so a later setAlpha changes the instance the
     * caller passed in.
     */
    public void setAttrAlpha(AttrAlpha attrAlpha) {
        this.seriesAttrAlpha = attrAlpha;
    }

    public void setRoundBorder(boolean round) {
        this.seriesAttrBorder.setRoundBorder(round);
    }

    public boolean isRoundBorder() {
        return this.seriesAttrBorder.isRoundBorder();
    }

    public Shadow getShadow() {
        return this.shadow;
    }

    public void setShadow(Shadow shadow) {
        this.shadow = shadow;
    }

    public void setOutLight(OuterLight ol) {
        this.outerLight = ol;
    }

    public OuterLight getOutLight() {
        return this.outerLight;
    }

    /**
     * The color, contents and line style hooks do nothing here, so condition styles of those kinds
     * leave a GeneralInfo unchanged.
     */
    public void changeStyleAttrColor(AttrColor attr) {
    }

    public void changeStyleAttrAlpha(AttrAlpha attrAlpha) {
        this.seriesAttrAlpha = attrAlpha;
    }

    public void changeStyleAttrBorder(AttrBorder attrBorder) {
        this.seriesAttrBorder = attrBorder;
    }

    /**
     * GeneralGlyph.dealConditionWithSeriesColor passes the found or newly created AttrBackground
     * here by reference; later setBackground calls write into that same object.
     */
    public void changeStyleAttrBackground(AttrBackground attrBackground) {
        this.seriesAttrBackground = attrBackground;
    }

    public void changeStyleAttrContents(AttrContents attr) {
    }

    public void changeStyleAttrLineStyle(AttrLineStyle attr) {
    }

    /**
     * 判断是否相等
     *
     * @param o 另一图形
     * @return 相等返回true
     */
    public boolean equals(Object o) {
        // All five parts must match; shadow and outer light take part even though they have no
        // effect on GeneralGlyph painting.
        return o instanceof GeneralInfo
                && ComparatorUtils.equals(((GeneralInfo) o).seriesAttrBackground, this.seriesAttrBackground)
                && ComparatorUtils.equals(((GeneralInfo) o).seriesAttrAlpha, this.seriesAttrAlpha)
                && ComparatorUtils.equals(((GeneralInfo) o).seriesAttrBorder, this.seriesAttrBorder)
                && ComparatorUtils.equals(((GeneralInfo) o).shadow, this.shadow)
                && ComparatorUtils.equals(((GeneralInfo) o).outerLight, this.outerLight);
    }

    /**
     * 以XML的形式, 读取
     *
     * @param reader 读取流
     */
    public void readXML(XMLableReader reader) {
        // Called once per node; only child nodes of GI are handled, and any unrecognised tag is
        // ignored.
        if (reader.isChildNode()) {
            String tagName = reader.getTagName();
            // These three checks use endsWith and stand apart from the else-if chain below, so any
            // tag name ending in AttrAlpha, AttrBackground or AttrBorder is read as a whole
            // attribute object.
            if (tagName.endsWith("AttrAlpha")) {
                seriesAttrAlpha = (AttrAlpha) reader.readXMLObject(new AttrAlpha());
            }
            if (tagName.endsWith("AttrBackground")) {
                seriesAttrBackground = (AttrBackground) reader.readXMLObject(new AttrBackground());
            }
            if (tagName.endsWith("AttrBorder")) {
                seriesAttrBorder = (AttrBorder) reader.readXMLObject(new AttrBorder());
            }

            // Plain tags write into the current attribute objects through the setters. Defaults
            // are style 0, which GeneralGlyph.paintBorder treats as no border, black color and
            // alpha 1.0.
            if (tagName.equals("Background")) {
                this.setBackground(BaseXMLUtils.readBackground(reader));
            } else if (tagName.equals("Border")) {
                this.setBorderStyle(reader.getAttrAsInt("style", 0));
                this.setBorderColor(reader.getAttrAsColor("color", Color.black));
            } else if (tagName.equals("Alpha")) {
                this.setAlpha(reader.getAttrAsFloat("value", 1.0f));
            } else if (tagName.equals(Shadow.XML_TAG)) {
                shadow = (Shadow) reader.readXMLObject(new Shadow());
            } else if (tagName.equals(OuterLight.XML_TAG)) {
                outerLight = (OuterLight) reader.readXMLObject(new OuterLight());
            }
        }
    }


    /**
     * 以XML的形式进行保存
     *
     * @param writer 输出流
     */
    public void writeXML(XMLPrintWriter writer) {
        // Only the attribute-object form is written, never the plain Background/Border/Alpha tags,
        // so saved output is read back through the endsWith branches. The literal equals XML_TAG,
        // and writer.end closes the GI element.
        writer.startTAG("GI");
        if (seriesAttrBackground != null) {
            seriesAttrBackground.writeXML(writer);
        }
        if (seriesAttrBorder != null) {
            seriesAttrBorder.writeXML(writer);
        }
        if (seriesAttrAlpha != null) {
            seriesAttrAlpha.writeXML(writer);
        }
        if (outerLight != null) {
            outerLight.writerXML(writer);
        }
        if (shadow != null) {
            shadow.writerXML(writer);
        }
        writer.end();
    }

    /**
     * 克隆方法
     *
     * @return 克隆对象
     */
    public Object clone() throws CloneNotSupportedException {
        // super.clone copies references only, so each non-null part is replaced by its own clone;
        // otherwise editing the copy's border or alpha would change the original as well.
        GeneralInfo gi = (GeneralInfo) super.clone();
        if (seriesAttrBackground != null) {
            gi.seriesAttrBackground = (AttrBackground) this.seriesAttrBackground.clone();
        }

        if (seriesAttrAlpha != null) {
            gi.seriesAttrAlpha = (AttrAlpha) this.seriesAttrAlpha.clone();
        }

        if (seriesAttrBorder != null) {
            gi.seriesAttrBorder = (AttrBorder) this.seriesAttrBorder.clone();
        }

        if (shadow != null) {
            gi.shadow = (Shadow) this.shadow.clone();
        }

        if (outerLight != null) {
            gi.outerLight = (OuterLight) outerLight.clone();
        }
        return gi;
    }

    /**
     * 序列化
     */
    public JSONObject toJSONObject() throws JSONException {
        // Keys follow the field names, except that the outer light is stored as outLight.
        JSONObject jo = new JSONObject();

        if (this.seriesAttrAlpha != null) {
            jo.put("seriesAttrAlpha", this.seriesAttrAlpha.toJSONObject());
        }
        if (this.seriesAttrBorder != null) {
            jo.put("seriesAttrBorder", this.seriesAttrBorder.toJSONObject());
        }
        if (this.seriesAttrBackground != null) {
            jo.put("seriesAttrBackground", this.seriesAttrBackground.toJSONObject());
        }

        if (this.shadow != null) {
            jo.put("shadow", this.shadow.toJSONObject());
        }
        if (this.outerLight != null) {
            jo.put("outLight", this.outerLight.toJSONObject());
        }

        return jo;
    }
}
