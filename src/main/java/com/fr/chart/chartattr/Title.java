/*
 * Holds a chart title's text, text style, visibility flag and position, and builds the glyphs that
 * draw it. The text may be a plain value or a Formula. dealFormula lets a Calculator evaluate it,
 * and both glyph factories then prefer the formula's non-null result over its string form.
 * readXML, writeXML, equals, clone and toJSONObject each cover the same four fields on top of what
 * GeneralInfo handles. XML uses child tags "O" for the text, "TextAttr" for the style and
 * "TitleVisible" for the visibility flag and position.
 */
package com.fr.chart.chartattr;

import com.fr.base.BaseXMLUtils;
import com.fr.base.Formula;
import com.fr.base.MOD_COLUMN_ROW;
import com.fr.base.Utils;
import com.fr.chart.base.TextAttr;
import com.fr.chart.chartglyph.GeneralInfo;
import com.fr.chart.chartglyph.RotatedTitleGlyph;
import com.fr.chart.chartglyph.TitleGlyph;
import com.fr.general.ComparatorUtils;
import com.fr.general.FRFont;
import com.fr.general.Inter;
import com.fr.json.JSONException;
import com.fr.json.JSONObject;
import com.fr.script.Calculator;
import com.fr.stable.xml.XMLPrintWriter;
import com.fr.stable.xml.XMLable;
import com.fr.stable.xml.XMLableReader;

import java.awt.Color;
import java.awt.Font;
import java.util.List;

/**
 * 标题定义
 */
public class Title extends GeneralInfo implements XMLable {

    private static final long serialVersionUID = 1L;

    public static final String XML_TAG = "Title";

    /**
     * 标题文字
     */
    private Object text;
    /**
     * 标题显示属性
     */
    private TextAttr textAttr = new TextAttr();

    /**
     * 标题是否可见
     */
    private boolean titleVisble = true;

    /**
     * 方向位置
     */
    private int position = 0;
    
    
    /**
     * 构造函数
     */
    public Title() {
    	// Only this constructor sets a default font, the localized default text, a gray border and
    	// border style 0. The one-argument constructor sets just the text, so its textAttr is a
    	// fresh TextAttr with no font set here, and the border keeps GeneralInfo's defaults.
    	FRFont frFont = FRFont.getInstance("Microsoft YaHei", Font.PLAIN, 11.0f);
    	this.textAttr.setFRFont(frFont);
    	this.text = Inter.getLocText("Chart_Title");
    	setBorderColor(new Color(150, 150, 150));
    	setBorderStyle(0);
    }

    /**
     * 构造函数
     */
    public Title(Object text) {
        this.text = text;
    }

    /**
     * 创建图形
     */
    public TitleGlyph createGlyph() {
    	// Starts from the string form of the raw text object. If the text is a Formula with a
    	// non-null result, the result's string replaces it, so an unevaluated formula shows as its
    	// string form. The trim below turns "  Sales " into "Sales".
    	String text = Utils.objectToString(this.text);
    	if (this.text instanceof Formula) {
    		Formula formula = (Formula) this.text;
    		if (formula.getResult() != null) {
    			text = formula.getResult().toString();
    		}
    	}
        TitleGlyph tg = new TitleGlyph(text.trim(), this.textAttr);
        // Passes this Title itself, not a copy, as the glyph's general info.
        tg.setGeneralInfo(this);
        tg.setPosition(this.position);
        tg.setVisible(this.isTitleVisble());
        return tg;
    }

    /**
     * 创建轴标题图形
     */
    public RotatedTitleGlyph createGlyph4AxisTitle() {
    	// Resolves the text exactly as createGlyph does; only the glyph type differs, a
    	// RotatedTitleGlyph for axis titles.
    	String text = Utils.objectToString(this.text);
    	if (this.text instanceof Formula) {
    		Formula formula = (Formula) this.text;
    		if (formula.getResult() != null) {
    			text = formula.getResult().toString();
    		}
    	}
        RotatedTitleGlyph tg = new RotatedTitleGlyph(text.trim(),
                this.textAttr);
        tg.setGeneralInfo(this);
        tg.setPosition(this.position);
        tg.setVisible(this.isTitleVisble());

        return tg;
    }

    /**
     * 获取标题属性对象
     */
    public Object getTextObject() {
        return this.text;
    }

    /**
     * 设置标题属性对象
     */
    public void setTextObject(Object o) {
        this.text = o;
    }

    /**
     * 获取文字属性
     */
    public TextAttr getTextAttr() {
        return this.textAttr;
    }

    /**
     * 设置文字属性
     */
    public void setTextAttr(TextAttr t) {
        this.textAttr = t;
    }

    /**
     * 设置位置
     */
    public void setPosition(int p) {
        this.position = p;
    }

    /**
     * 获得位置
     */
    public int getPosition() {
        return this.position;
    }

    /**
     * 设置标题是否可见
     */
    public void setTitleVisble(boolean visible) {
        this.titleVisble = visible;
    }

    /**
     * 判断标题是否可见
     */
    public boolean isTitleVisble() {
        return this.titleVisble;
    }

    /**
     * 公式对些对象求值
     */
    public void dealFormula(Calculator c) {
    	// Hands the text to Utils.dealFormulaValue with the calculator. The glyph factories use a
    	// formula's result only when it is non-null.
    	Utils.dealFormulaValue(this.text, c);
    }

    public void buidExecuteSequenceList(List executeList, Calculator c) {
    	// Passes the title text to Utils.dealBuidExecuteSequence with the shared executeList, so
    	// the text joins the same list as the other formulas collected there.
    	Utils.dealBuidExecuteSequence(this.text, executeList, c);
    }

    public void modFormulaString(MOD_COLUMN_ROW mcrs) {
    	// Only the text object is passed to mcrs; textAttr is not touched.
    	mcrs.mod_object(this.text);
    }

    /**
     * 复制对象
     */
    public Object clone() throws CloneNotSupportedException {
        // After super.clone, textAttr and a Formula text are replaced by their own clones, so
        // editing the clone's style or formula leaves the original alone. Any other text object,
        // such as a String, is shared with the original.
        Title cloned = (Title) super.clone();
        if (this.textAttr != null) {
        	cloned.textAttr = (TextAttr) this.textAttr.clone();
        }
        if (this.text instanceof Formula) {
        	cloned.text = ((Formula)this.text).clone();
        }
        return cloned;
    }

    /**
     * 读取XML
     */
    public void readXML(XMLableReader reader) {
    	// The superclass reads its part first. A "TextAttr" node replaces textAttr with a fresh
    	// object before reading into it, so no earlier style settings survive. In "TitleVisible",
    	// a missing value attribute keeps the current visibility, but a missing position attribute
    	// resets position to 0.
    	super.readXML(reader);
		if (reader.isChildNode()) {
			String name = reader.getTagName();
			if ("O".equals(name)) {
				this.text = BaseXMLUtils.readObject(reader);
			} else if ("TextAttr".equals(name)) {
				this.textAttr = new TextAttr();
				reader.readXMLObject(this.textAttr);
			} else if ("TitleVisible".equals(name)) {
				String value = reader.getAttrAsString("value", null);
				if (value != null) {
					titleVisble = Boolean.valueOf(value).booleanValue();
				}
				position = reader.getAttrAsInt("position", 0);
			}
		}
    }

    /**
     * 写入XML
     */
    public void writeXML(XMLPrintWriter writer) {
        // Write order: Title tag, GeneralInfo content, text (only when non-null), TextAttr, then
        // TitleVisible. With null text no "O" node is written, so a reader that starts from the
        // no-arg constructor gets the localized default text back.
        writer.startTAG(XML_TAG);
        super.writeXML(writer);
        if (this.text != null) {
        	BaseXMLUtils.writeObject(writer, this.text);
        }
        if (this.textAttr != null) {
        	this.textAttr.writeXML(writer);
        }
        writer.startTAG("TitleVisible")
        	.attr("value", this.titleVisble)
        	.attr("position", position)
        	.end();
        writer.end();
    }
    
    /**
     * Besides the GeneralInfo part checked by super.equals, it compares text and textAttr through
     * ComparatorUtils.equals, plus visibility and position.
     */
    public boolean equals(Object o) {
    	return o instanceof Title 
    		&& super.equals(o)
    		&& ComparatorUtils.equals(((Title)o).getTextObject(), this.text) 
    		&& ComparatorUtils.equals(((Title)o).getTextAttr(), this.textAttr)
    		&& ((Title)o).isTitleVisble() == this.titleVisble 
    		&& ((Title)o).getPosition() == this.position;
    }
	
	 /**
	  * Adds the nested textAttr object (omitted when null), the raw text object, the visibility
	  * under the key "titleVisble" and the position to the superclass JSON.
	  */
	 public JSONObject toJSONObject() throws JSONException {
        JSONObject jo = super.toJSONObject();
        if (this.textAttr != null) {
        	JSONObject titleAttr = this.textAttr.toJSONObject();
            jo.put("textAttr", titleAttr);
        }
        jo.put("text", this.text);
        jo.put("titleVisble", this.titleVisble);
        jo.put("position", this.position);
        return jo;
    }
}
