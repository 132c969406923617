/*
 * Holds an ordered list of conditional attribute sets plus one default set, and decides which
 * style attribute applies to a given data series result. getAttrByResult tests the list in order
 * and returns the first entry whose condition holds, otherwise the default. getDataSeriesCondition
 * then looks up the requested attribute class in that entry, falls back to the default, and
 * finally to a factory. Formula handling, XML, cloning, equality and JSON output all cover both
 * the default and every list entry. readXML also accepts two older tag layouts and converts an old
 * per-series map into conditions keyed on the series index.
 */
package com.fr.chart.chartglyph;

import com.fr.base.MOD_COLUMN_ROW;
import com.fr.chart.base.AttrAlpha;
import com.fr.chart.base.AttrBackground;
import com.fr.chart.base.AttrBorder;
import com.fr.chart.base.AttrColor;
import com.fr.chart.base.AttrContents;
import com.fr.chart.base.AttrLineStyle;
import com.fr.chart.base.AttrMarkerType;
import com.fr.chart.base.ChartConstants;
import com.fr.chart.base.DataSeriesCondition;
import com.fr.chart.base.SimpleResult;
import com.fr.chart.base.StyleContactWithConditionCollection;
import com.fr.data.condition.CommonCondition;
import com.fr.data.condition.ListCondition;
import com.fr.data.condition.Result;
import com.fr.general.ComparatorUtils;
import com.fr.general.xml.GeneralXMLTools;
import com.fr.json.JSONArray;
import com.fr.json.JSONException;
import com.fr.json.JSONObject;
import com.fr.script.Calculator;
import com.fr.stable.xml.XMLObject;
import com.fr.stable.xml.XMLPrintWriter;
import com.fr.stable.xml.XMLReadable;
import com.fr.stable.xml.XMLable;
import com.fr.stable.xml.XMLableReader;

import java.awt.Color;
import java.util.ArrayList;
import java.util.List;

/*
 * 放置基础条件属性(主要是颜色变化)的地方.
 * eg:在散点图里面,存储Marker;在普通饼图里面存储颜色.
 * 
 * ConditionCollection存放ConditionAttr和一个默认属性defultAttr
 */
public class ConditionCollection implements XMLable {
	
	private static final long serialVersionUID = 1829765835005242032L;
	public static final String XML_TAG = "ConditionCollection";
	
	/**
	 * Order matters: getAttrByResult returns the first matching entry, so earlier entries win.
	 * Entries read from XML may be CustomAttr instances stored as ConditionAttr.
	 */
	private List conditionAttrList = new ArrayList();//存放条件属性
	/**
	 * Replaced by setDefaultAttr or readXML; several methods below check it for null before use.
	 */
	private ConditionAttr defaultAttr = new ConditionAttr();//默认属性
	
	/**
	 * 添加条件属性
	 */
	public void addConditionAttr(ConditionAttr conditionAttr){
		// No null or duplicate check; the new entry is tested after all existing ones.
		conditionAttrList.add(conditionAttr);
	}

    /**
     * 默认属性是否是空标示
     * @return 如果是空图标返回true 否则返回false
     */
    public boolean isDefaultNullMarker() {
        // True only when the default holds an AttrMarkerType whose type equals Marker.NullMarker;
        // a default with no marker attribute gives false.
        if (getDefaultAttr().getExisted(AttrMarkerType.class) != null
                && ComparatorUtils.equals(((AttrMarkerType)getDefaultAttr().getExisted(AttrMarkerType.class)).getMarkerType(), Marker.NullMarker)) {
            return true;
        } else {
            return false;
        }
    }

	/**
	 * 条件属性列表数量
	 */
	public int getConditionAttrSize(){
		// A null list counts as empty.
		return conditionAttrList == null ? 0 : conditionAttrList.size();
	}
	
	/**
	 * 条件属性
	 */
	public ConditionAttr getConditionAttr(int index){
		// An out-of-range index gives null instead of throwing; with 2 entries, -1 or 2 both
		// return null.
		if(index < 0 || index > getConditionAttrSize() - 1)
			return null;
		return (ConditionAttr)conditionAttrList.get(index);
	}
	
	/**
	 * 对于图表数据系列Result
	 * 找到表示条件,并根据属性判断条件是否满足,满足则取出该属性;
	 * 如果没有找到,就去默认属性里面取出这个属性;
	 * 如果默认属性中也没有这个数据系列的供应属性,只能利用对象自己的工厂方法,传入该数据系列的索引,颜色数组即可.
	 * @param attrClass DataSeriesCondition的子类
	 * @param data 数据系列的结果
	 * @param colors 图表的配色
	 */
	public DataSeriesCondition getDataSeriesCondition(Class attrClass, Result data, Color[] colors){
		
		// If the matching entry lacks attrClass, the lookup goes straight to the default; it does
		// not try later entries whose conditions also match.
		DataSeriesCondition attr = getAttrByResult(data).getExisted(attrClass);
				
		if(attr == null){
			attr = defaultAttr.getExisted(attrClass);
			if(attr == null){
				// Last resort: the factory builds the attribute from the series index and colors,
				// and colors may be null here.
				attr = ConditionAttrFactory.createConditionAttr(attrClass, data.getSeriesIndex(), colors);
			}
		}

		return attr;
	}

    public DataSeriesCondition getDataSeriesCondition(Class attrClass, int seriesIndex){
        // Wraps the index in a SimpleResult and passes no palette, so a factory fallback gets null
        // colors.
        return getDataSeriesCondition(attrClass, new SimpleResult(seriesIndex), null);
    }
	
	/**
	 * 清空属性
	 */
	public void clearConditionAttr(){
		conditionAttrList.clear();
	}	
	
	public ConditionAttr getDefaultAttr() {
		return defaultAttr;
	}

	public void setDefaultAttr(ConditionAttr defaultAttr) {
		this.defaultAttr = defaultAttr;
	}
	
	public ConditionAttr getAttrByResult(Result result){
		// One fresh Calculator per lookup, shared by every condition evaluated in it.
		Calculator calc = Calculator.createCalculator();
		int size = getConditionAttrSize();
		ConditionAttr ca;
		for (int i = 0; i < size; i++) {
			ca = getConditionAttr(i);
			// First match wins and later conditions are not evaluated. With [A matches series 0, B
			// matches all], series 0 gets A and series 1 gets B; with no match the default is
			// returned.
			if (ca.eval(result, calc)) {
				return ca;
			}
		}
		return defaultAttr;
	}
	
	/**
	 * 直接得到数据系列的属性
	 */
	public ConditionAttr getAttrBySeriesIndex(int seriesIndex){
		// Conditions are evaluated against a result built only from the series index.
		return getAttrByResult(new SimpleResult(seriesIndex));
	}
	
	/**
	 * Default first, then each entry in list order; modFormulaString and buidExecuteSequenceList
	 * use the same order.
	 */
	public void dealFormula(Calculator calculator) {
		if (defaultAttr != null) {
			defaultAttr.dealFormula(calculator);
		}
		int size = getConditionAttrSize();
		if (size > 0) {
			for (int i = 0; i < size; i++) {
				((ConditionAttr)conditionAttrList.get(i)).dealFormula(calculator);
			}
		}
	}
	
	public void modFormulaString(MOD_COLUMN_ROW mcr) {
		if (defaultAttr != null) {
			defaultAttr.modFormulaString(mcr);
		}
		int size = getConditionAttrSize();
		if (size > 0) {
			for (int i = 0; i < size; i++) {
				((ConditionAttr)conditionAttrList.get(i)).modFormulaString(mcr);
			}
		}
	}
	
	/**
	 * expList is passed to the default first and then to each condition in list order.
	 */
	public void buidExecuteSequenceList(List expList, Calculator calculator) {
		if (defaultAttr != null) {
			defaultAttr.buidExecuteSequenceList(expList, calculator);
		}
		int size = getConditionAttrSize();
		if (size > 0) {
			for (int i = 0; i < size; i++) {
				((ConditionAttr)conditionAttrList.get(i)).buidExecuteSequenceList(expList, calculator);
			}
		}
	}
	
    public ConditionCollection(){}

	/**
	 * 用StyleContactWithConditonCollection冲刷掉Condition
	 */
	public void changeStyleConditionWithInfo(StyleContactWithConditionCollection export, Result result, Color[] colors){
		
		// Each attribute is resolved on its own, so they can come from different sources, such as
		// the color from a matching condition and the border from the default.
		export.changeStyleAttrColor((AttrColor)getDataSeriesCondition(AttrColor.class, result, colors));
		export.changeStyleAttrAlpha((AttrAlpha)getDataSeriesCondition(AttrAlpha.class, result, colors));
		export.changeStyleAttrBorder((AttrBorder)getDataSeriesCondition(AttrBorder.class, result, colors));
		export.changeStyleAttrBackground((AttrBackground)getDataSeriesCondition(AttrBackground.class, result, colors));
		// Contents and line style are resolved without a palette, so their factory fallback gets
		// null colors.
		export.changeStyleAttrContents((AttrContents)getDataSeriesCondition(AttrContents.class, result, null));
		export.changeStyleAttrLineStyle((AttrLineStyle)getDataSeriesCondition(AttrLineStyle.class, result, null));
	}
	
	public void changeBackgroundWithInfo(StyleContactWithConditionCollection export, Result result, Color[] colors){
		export.changeStyleAttrBackground((AttrBackground)getDataSeriesCondition(AttrBackground.class, result, colors));
	}
	
    /**
     * 读取XML
     */
    public void readXML(XMLableReader reader) {
    	// Called once per child element. DefaultAttr and SeriesAttr both set the default, and
    	// whichever is read later wins.
    	if (reader.isChildNode()) {
    		String tagName = reader.getTagName();
    		if (tagName.equals("DefaultAttr")) {
    			this.defaultAttr = (ConditionAttr)GeneralXMLTools.readXMLable(reader);
    		} else if (tagName.equals("ConditionAttrList")) {
    			reader.readXMLObject(new XMLReadable() {
					public void readXML(XMLableReader reader) {
						if (reader.isChildNode() && "List".equals(reader.getTagName())) {
							// A List element with no index attribute is skipped. The index only
							// tags the XMLObject; entries are appended in reading order, not
							// placed at that position.
							int index = reader.getAttrAsInt("index", -1);
							if (index != -1) {
								reader.readXMLObject(new XMLObject(new Integer(index)) {
									public void readXML(XMLableReader reader) {
										if (reader.isChildNode()) {
											if (reader.getTagName().equals("ConditionAttr")) {
												ConditionAttr conditionAttr = new ConditionAttr();
												conditionAttr.readXML(reader);
												// Appended, so reading into a non-empty collection
												// adds to the existing conditions.
												ConditionCollection.this.conditionAttrList.add(conditionAttr);
											} else if (reader.getTagName().equals("CustomAttr")) {
												CustomAttr customAttr = new CustomAttr();
												customAttr = (CustomAttr)reader.readXMLObject(customAttr);
												ConditionCollection.this.conditionAttrList.add(customAttr);
											}
										}
									}
								});
							}
						}
					}
    			});
    		} else if (tagName.equals("SeriesAttr")) {//用来兼容老的XML.
    			// Older layout that stored the default as a SeriesAttr. The class attribute picks
    			// CustomAttr or ConditionAttr; without it the default stays unchanged.
    			String className;
    			if ((className = reader.getAttrAsString("class", null)) != null) {
    				if (className.endsWith("CustomAttr")) {//属性为自定义的属性
    					defaultAttr = (CustomAttr)reader.readXMLObject(new CustomAttr());
	    			} else {
	    				defaultAttr = (ConditionAttr)reader.readXMLObject(new ConditionAttr());
	    			}
    			}
    		} else if (ComparatorUtils.equals(tagName, "SeriesAttrMap")) {
    			// Older per-series map, converted into index-based conditions.
    			this.comOldAttr(reader);
    		}
    	}
    }
    
    /**
     * Each Entry with a valid index becomes a condition on ChartConstants.SERIES_INDEX whose value
     * is index + 1. For example, Entry index 0 yields value 1, and the converted entries are
     * appended after any existing conditions.
     */
    private void comOldAttr(XMLableReader reader) {
		reader.readXMLObject(new XMLReadable() {
			public void readXML(XMLableReader reader) {
				if ("Entry".equals(reader.getTagName())) {
					int index = reader.getAttrAsInt("index", -1);
					if (index != -1) {
						// The index is shifted by one before it is stored as this XMLObject's obj,
						// which the condition below reads back.
						reader.readXMLObject(new XMLObject(new Integer(index + 1)) {
							public void readXML(XMLableReader reader) {
								if (reader.isChildNode() && ComparatorUtils.equals(reader.getTagName(), "SeriesAttr")) {
									String className;
					    			if ((className = reader.getAttrAsString("class", null)) != null) {
					    				ConditionAttr attr = null;
					    				if (className.endsWith("CustomAttr")) {//属性为自定义的属性
					    					attr = (CustomAttr)reader.readXMLObject(new CustomAttr());
						    			} else {
						    				attr = (ConditionAttr)reader.readXMLObject(new ConditionAttr());
						    			}
					    				
					    				ListCondition jcc = new ListCondition();
					    				// this.obj is the shifted Integer held by the enclosing
					    				// XMLObject.
					    				jcc.addJoinCondition(0, new CommonCondition(ChartConstants.SERIES_INDEX, 0, this.obj));
										attr.setCondition(jcc);
										
										ConditionCollection.this.conditionAttrList.add(attr);
					    			}
								}
							}
						});
					}
				}
			}
		});
	}

	/**
     * output XML
     * 
     * @param writer XMLPrintWriter
     */
    public void writeXML(XMLPrintWriter writer) {
    	// Writes the default under DefaultAttr, then each entry inside a List tag whose index is
    	// its position; readXML reads these same tags back.
    	writer.startTAG(XML_TAG);
		
        //默认属性
        if(defaultAttr != null){
        	GeneralXMLTools.writeXMLable(writer, defaultAttr, "DefaultAttr");
        }
              
    	// An empty list writes no ConditionAttrList element at all.
    	if (conditionAttrList != null && conditionAttrList.size() > 0) {
    		writer.startTAG("ConditionAttrList");
    		for (int i = 0; i < conditionAttrList.size(); i++) {
                writer.startTAG("List").attr("index", i);
                ((ConditionAttr)conditionAttrList.get(i)).writeXML(writer);
                writer.end();
    		}
    		writer.end();
    	}	  
        
        writer.end();
    }
    
    /**
     * Deep copy: the default and every entry are cloned into a new list, so edits to the copy
     * leave this instance untouched.
     */
    public Object clone() throws CloneNotSupportedException {
        ConditionCollection ele = (ConditionCollection)super.clone();
    	
    	if (defaultAttr != null) {
    		ele.defaultAttr = (ConditionAttr)this.defaultAttr.clone();
    	}
    	if (conditionAttrList != null) {
    		if (conditionAttrList != null) {
    			ele.conditionAttrList = new ArrayList();
    			for (int i = 0; i < this.conditionAttrList.size(); i++) {
    				ele.conditionAttrList.add(((ConditionAttr)conditionAttrList.get(i)).clone());
    			}
    		}
    	}
    	
        return ele;
    }

	/**
	 * Both the default and the whole condition list must match via ComparatorUtils.equals.
	 */
	public boolean equals(Object obj) {
  		return obj instanceof ConditionCollection 
   			&& ComparatorUtils.equals(((ConditionCollection)obj).defaultAttr, this.defaultAttr)
   			&& ComparatorUtils.equals(((ConditionCollection)obj).conditionAttrList, this.conditionAttrList);
    }
    
    /**
     * Conditions receive the data series array when serialised, while the default does not. An
     * empty list omits the ConditionAttrList key, and a null default omits defaultAttr.
     */
    public JSONObject toJSONObject(DataSeries[] dss) throws JSONException {
    	JSONObject jo = new JSONObject();
        if (this.getConditionAttrSize() > 0) {
            JSONArray conditionAttrLists = new JSONArray();
            for (int i = 0; i < this.getConditionAttrSize(); i++) {
            	conditionAttrLists.put(this.getConditionAttr(i).toJSONObject(dss));
            }
            jo.put("ConditionAttrList", conditionAttrLists);
        }
        if (defaultAttr != null) {
        	jo.put("defaultAttr", defaultAttr.toJSONObject());
        }
        
        return jo;
    }

}
