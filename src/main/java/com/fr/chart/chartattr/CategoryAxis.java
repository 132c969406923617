/*
 * Configures the category X axis, which either shows category labels or, when the date flag is
 * set, treats the labels as dates with main and secondary unit types. createAxisGlyph builds a
 * CategoryAxisGlyph or a DateAxisGlyph, fills in the labels and unit types, and sets its min and
 * max from getDateRange. readXML accepts three date tags, but writeXML writes only DateAxis201106,
 * with the two unit types.
 */
package com.fr.chart.chartattr;

import com.fr.base.Formula;
import com.fr.chart.base.ChartBaseUtils;
import com.fr.chart.base.ChartConstants;
import com.fr.chart.chartdata.ChartData;
import com.fr.chart.chartglyph.AxisGlyph;
import com.fr.chart.chartglyph.CategoryAxisGlyph;
import com.fr.chart.chartglyph.DateAxisGlyph;
import com.fr.general.DateUtils;
import com.fr.stable.xml.XMLPrintWriter;
import com.fr.stable.xml.XMLableReader;

import java.awt.Color;
import java.util.Date;

/*
 * 分类X轴的类
 */
public class CategoryAxis extends Axis {
    private static final long serialVersionUID = 1L;
    public static final String XML_TAG = "CategoryAxis";
	private int mainType = 1;
	private int secondType = 1;
	//是否是日期类型轴
	private boolean isDate;


	public CategoryAxis() {
		// Position 3 is the default placement for this axis.
		this(3);
	}

	public CategoryAxis(int p) {
		this(p, false);
	}

	public CategoryAxis(int p, boolean isDate) {
		super();
		this.position = p;
		this.isDate = isDate;
		// New axes start with main grid style 0 and a light grey grid colour.
		this.setMainGridStyle(0);
		this.setMainGridColor(new Color(192, 192, 192));
	}
	/**
	 * 设置主刻度的显示单位
	 * @param type 主刻度的显示单位
	 */
	public void setMainType(int type){
		this.mainType = type; 
	}
	
	/**
	 * 返回主刻度的显示单位。
	 * @return 主刻度的显示单位
	 */
	public int getMainType(){
		return this.mainType;
	}
	/**
	 * 设置副刻度的显示单位
	 * @param type 副刻度的显示单位
	 */
	public void setSecondType(int type){
		this.secondType = type;
	}
	
	/**
	 * 返回副刻度的显示单位。
	 * @return 副刻度的显示单位
	 */
	public int getSecondType(){
		return this.secondType;
	}
	
    /**
     * 是否是日期类型
     * @return 如果是日期类型返回true。
     */
	public boolean isDate() {
		return isDate;
	}
	/**
	 * 设置是否是日期类型
	 * @param isDate 是否是日期类型
	 */
	public void setDate(boolean isDate) {
		this.isDate = isDate;
	}
	

	/**
	 * 读取配置信息
	 * 
	 * @param reader
	 *            xml流读取器
	 */
	public void readXML(XMLableReader reader) {
		super.readXML(reader);
		
		if (reader.isChildNode()) {
		
            String tagName = reader.getTagName();
            
            // The tags below are checked one after another; a DateAxisAttr tag matches both of the
            // next two branches, so it brings in the units and the min and max values. Every
            // branch turns the date flag on.
            if (tagName.equals("DateAxis201106")) {
            	mainType = reader.getAttrAsInt("mainType", 1);
            	secondType = reader.getAttrAsInt("secondType", 1);
            	setDate(true);
            }
            
            if (tagName.equals("newDateAxisAttr") || tagName.equals("DateAxisAttr")) {
        		setCustomMainUnit(reader.getAttrAsBoolean("isCustomMainDate", false));
            	mainType = reader.getAttrAsInt("mainType", 1);
        		setCustomSecUnit(reader.getAttrAsBoolean("isCustomSecondDate", false));                	
            	secondType = reader.getAttrAsInt("secondType", 1);
            	String str;
            	// The default "0" is used when the attribute is absent, and each string becomes a
            	// Formula for the unit.
            	if((str = reader.getAttrAsString("mainDate", "0")) !=null){
            		setMainUnit(new Formula(str));
            	}
            	if((str = reader.getAttrAsString("secondDate", "0")) !=null){
            		setSecUnit(new Formula(str));
            	}             	 
            	setDate(true);
            }
 
            if (tagName.equals("DateAxisAttr")) {        		
        		setCustomMinValue(reader.getAttrAsBoolean("isCustomMinValue", false));	   
        		setMinValue(new Formula(reader.getAttrAsString("minValue", "0")));
        		    		
        		setCustomMaxValue(reader.getAttrAsBoolean("isCustomMaxValue", false));	            		
        		setMaxValue(new Formula(reader.getAttrAsString("maxValue", "0")));
        		setDate(true);
            }
        }
	}

	/**
	 * 生成工作簿流
	 * 
	 * @param writer
	 *            xml流读写器
	 */
	public void writeXML(XMLPrintWriter writer) {
		writer.startTAG(XML_TAG).attr("class", this.getClass().getName());
		super.writeXML(writer);
		// Only the unit types are written for a date axis; a non-date axis writes no date tag.
		if (isDate) {
			writer.startTAG("DateAxis201106")
			.attr("mainType", mainType)
			.attr("secondType", secondType).end();			
		}
		
		writer.end();
	}

	/**
	 * 生成坐标轴的UI表现。
	 * 
	 * @param data
	 *            数据定义
	 * @return 坐标轴UI表现
	 */
	public AxisGlyph createAxisGlyph(ChartData data) {
		//表现该属性的GLYPH
		CategoryAxisGlyph result = this.isDate ? new DateAxisGlyph()
				: new CategoryAxisGlyph();
		//初始化GLYPH的各个属性
		initAxisGlyph(result, data);
		
		// The range comes from getDateRange, so the glyph's span depends on the date flag and on
		// whether the labels can be read as dates.
		double[] dateRange = getDateRange(data);
		result.initMinMaxValue(dateRange[0], dateRange[1]);
		
		return result;
	}

	/**
	 * 初始化一个CategoryAxisGlyph.
	 * 
	 * @param result
	 *            表现该属性的类
	 * @param data
	 *            数据定义
	 */
	public void initAxisGlyph(CategoryAxisGlyph result, ChartData data) {
		super.initAxisGlyph(result);
		
		int len = data.getCategoryLabelCount();

		for (int i = 0; i < len; i++) {
			// A null label is added as an empty string, which keeps labels lined up with category
			// indexes.
			result.addCategoryLabel(data.getCategoryPresentLabel(i) == null ? ""
					: data.getCategoryPresentLabel(i));
		}
		result.setMainType(getMainType());
		result.setSecondType(getSecondType());
	}
	
	private boolean checkIsCouldChangeDate(ChartData data) {
		int len = data.getCategoryLabelCount();
		boolean canChangeDate = true;

		for (int i = 0; i < len; i++) {
			// A single non-null label that does not parse as a date stops the scan and rules out
			// the date range. Null labels are skipped.
			if (data.getCategoryPresentLabel(i) != null && DateUtils.object2Date(data.getCategoryPresentLabel(i), true) == null) {
				canChangeDate = false;
				break;
			}
		}
	
		return canChangeDate;
	}
	
	private double[] getDateRange(ChartData data) {
		// Date mode needs both the flag and labels that can be read as dates.
		if (this.isDate && checkIsCouldChangeDate(data)) {
			double min = Double.MAX_VALUE;
			double max = Double.MIN_VALUE;
			int len = data.getCategoryLabelCount();

			for (int i = 0; i < len; i++) {
				if (data.getCategoryPresentLabel(i) != null) {
					Date date = DateUtils.object2Date(data.getCategoryPresentLabel(i), true);
					if (date != null) {
			        	// Each parsed date becomes a number in seconds-based units, and the range
			        	// is the smallest and largest of these. If no label yields a date, the
			        	// starting values are returned as they are.
			        	double d = ChartBaseUtils.date2Int(date, ChartConstants.SECOND_TYPE);
						if (d < min) {
							min = d;
						}
						if (d > max) {
							max = d;
						}
					}
				}
			}
			
			return new double[] {min, max}; 
		} else {
			// Without dates the range is the category index span; for example, 5 labels give [0,
			// 5].
			return new double[] {0, data.getCategoryLabelCount()};
		}
	}
		
	/**
	 * 判断是否是相等的两个对象
	 * 
	 * @param obj
	 *            两个判断的对象
	 * @return 是否相等的两个对象
	 */
	public boolean equals(Object obj) {
		// The date flag and the inherited state are compared; mainType and secondType are not part
		// of the check.
		return obj instanceof CategoryAxis
				&& ((CategoryAxis) obj).isDate() == this.isDate() && super.equals(obj);
	}
}
