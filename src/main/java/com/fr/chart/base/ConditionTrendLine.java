/*
 * Describes a trend line condition for chart data points: the TrendLine to draw, forward and
 * backward counts, and the name of the pane it is shown in. writeXML nests the trend line inside a
 * ConditionTrendLine element, followed by an Attr element holding the counts and the pane name.
 * readXML reads both back into the current object.
 */
package com.fr.chart.base;

import com.fr.general.Inter;
import com.fr.json.JSONException;
import com.fr.json.JSONObject;
import com.fr.stable.xml.XMLPrintWriter;
import com.fr.stable.xml.XMLable;
import com.fr.stable.xml.XMLableReader;

import java.awt.Color;

/**
 * 图表数据点条件属性表达式
 * 
 * 	浮动弹出的趋势线
 */
public class ConditionTrendLine implements  XMLable{

	private static final long serialVersionUID = -475952327323573496L;
	
	public static final String XML_TAG = "ConditionTrendLine";
	
	/**
	 * 趋势线
	 */
	private TrendLine line;
	
	private int forward;
	private int backward;
	private String paneName;

	/**
	 * The TrendLine created first is replaced at once by one whose line colour is gray. A new
	 * condition therefore starts with a gray line, zero counts and an empty pane name.
	 */
	public ConditionTrendLine(){
		this.line = new TrendLine();
		this.forward = 0;
		this.backward = 0;
		this.paneName = "";
		TrendLine tLine = new TrendLine();
		LineStyleInfo lInfo = new LineStyleInfo();
		lInfo.setAttrLineColor(new AttrColor(Color.gray));
		tLine.setLineStyleInfo(lInfo);
		this.setLine(tLine);
	}
	/**
	 * 设置趋势线
	 * @param line 趋势线
	 */
	public void setLine(TrendLine line) {
		this.line = line;
	}

	/**
	 * 返回趋势线
	 * @return 趋势线
	 */
	public TrendLine getLine() {
		return line;
	}
	
	/**
	 * 设置显示出来的popPane的名字
	 * @param paneName
	 */
	public void setPaneName(String paneName){
		this.paneName = paneName;
	}		
	
	/**
	 * 获取显示出来的popPane的名字
	 * @return
	 */
	public String getPaneName(){
		return this.paneName;
	}
		
	/**
	 * 设置预测
	 * @param forward 预测
	 */
	public void setForward(int forward) {
		this.forward = forward;
	}

	/**
	 * 返回预测
	 * @return 预测
	 */
	public int getForward() {
		return forward;
	}

	/**
	 * 设置向后
	 * @param backward 向后
	 */
	public void setBackward(int backward) {
		this.backward = backward;
	}

	/**
	 * 返回向后
	 * @return 向后
	 */
	public int getBackward() {
		return backward;
	}

	/**
	 * Only the trend line is converted; forward, backward and paneName do not appear in the JSON,
	 * and a null line gives null.
	 */
	public JSONObject toJSONObject() throws JSONException{
		return line==null?null:line.toJSONObject();
	}
	
	public void readXML(XMLableReader reader) {
		if(reader.isChildNode()){
			String tagName = reader.getTagName();
			if(tagName.equals("TrendLine")){
				this.line = (TrendLine)reader.readXMLObject(new TrendLine());
			} else if (tagName.equals("Attr")){
				// The trend line is renamed only when a name attribute is present. Because the
				// value was just checked to be non-null, the localized default in the next call
				// does not take effect.
				if(reader.getAttrAsString("name", null)!=null){
					this.line.setTrendLineName(reader.getAttrAsString("name", Inter.getLocText("Chart_TrendLine")));
				}
				this.setForward(reader.getAttrAsInt("forward", 0));
				this.setBackward(reader.getAttrAsInt("backward", 0));
				// A missing paneName falls back to the localized "Chart_TrendLine" text rather
				// than the empty string the constructor uses.
				this.setPaneName(reader.getAttrAsString("paneName", Inter.getLocText("Chart_TrendLine")));
			}
		}
	}

	/**
	 * 将对象写入到XMLPrintWriter中
	 * @param writer xml workspace
	 */
	public void writeXML(XMLPrintWriter writer) {
		// With no line nothing is written at all, so the counts and the pane name are not saved
		// either.
		if(this.line != null){
			writer.startTAG(XML_TAG);
			
			line.writeXML(writer);
			// Attr is written after the trend line and carries no name attribute.
			writer.startTAG("Attr").attr("forward", this.forward).attr("backward", this.backward)
					.attr("paneName", this.paneName).end();
			writer.end();
		}
		
	}

	/**
	 * 克隆
	 * @return 克隆对象
	 * @exception CloneNotSupportedException 克隆出现异常
	 */
	public Object clone() throws CloneNotSupportedException{
		// The trend line is cloned so the copy can be edited on its own. paneName is a String,
		// which cannot change, so sharing the reference is enough.
		ConditionTrendLine cloned = (ConditionTrendLine)super.clone();
		if(this.line != null){
			cloned.line = (TrendLine)this.line.clone();
		}
		return cloned;
	}
}
