/*
 * Holds an ordered list of named charts (the inherited nameObjectList) plus an optional filter
 * definition, and turns them into something drawable. At run time createChartPainterWithCC builds
 * ChartData from the filter definition's table data, or empty data, then
 * createChartPainterWithChartData gives every chart a glyph from that one ChartData inside a
 * ChartPainter. The selected index picks which chart supplies the empty data, the preview in paint
 * and the XML compatibility conversion. readXML and writeXML keep the chart tags ahead of the
 * definition tag, and clone and equals also cover the filter definition.
 */
package com.fr.chart.chartattr;

import com.fr.base.BaseUtils;
import com.fr.base.FRContext;
import com.fr.base.GraphHelper;
import com.fr.base.MOD_COLUMN_ROW;
import com.fr.base.NameObject;
import com.fr.base.Style;
import com.fr.chart.chartdata.ChartData;
import com.fr.chart.chartdata.NormalChartData;
import com.fr.chart.chartdata.TableDataDefinition;
import com.fr.chart.chartdata.TopChartData;
import com.fr.chart.chartdata.TopDefinition;
import com.fr.chart.chartglyph.AbstractChartPainter;
import com.fr.chart.chartglyph.ChartGlyph;
import com.fr.general.ComparatorUtils;
import com.fr.general.Inter;
import com.fr.general.data.DataModel;
import com.fr.general.data.TableDataException;
import com.fr.parser.BlockIntervalLiteral;
import com.fr.script.Calculator;
import com.fr.stable.ColumnRow;
import com.fr.stable.xml.XMLPrintWriter;
import com.fr.stable.xml.XMLableReader;

import java.awt.Graphics;
import java.awt.Graphics2D;
import java.util.ArrayList;
import java.util.List;

public class ChartCollection extends AbstractChartPainter{
	private static final long serialVersionUID = 1265398996017104404L;
	public static final String XML_TAG = "CC";
	
	//chart 的默认宽度值
	public static final float CHART_DEFAULT_WIDTH = 507.0F;
	//chart 的默认高度值
	public static final float CHART_DEFAULT_HEIGHT = 340.0F;
	
	/**
	 * When this is a TableDataDefinition it supplies the chart data at run time; for any kind it
	 * supplies the names returned by getDependence.
	 */
	private TopDefinition filterDefinition; //过滤的定义
	
	/**
	 * Transient, so it is not serialized; it is copied onto each painter created here.
	 */
	private transient String ID = "";//图表ID码
	public ChartCollection() {
		super();
	}
	
	public ChartCollection(Chart chart) {
		super();
		this.addChart(chart);
	}
	
	/**
	 * 加入一个图表
	 * @param chart 待加入的图表
	 */
	public void addChart(Chart chart){
		// Every call appends a new entry named "Default", so calling it twice gives two charts
		// with the same name.
		this.addNamedChart("Default", chart);
	}
	
	/**
	 * 加入有名字的图表
	 * 
	 * @param chartName 名字
	 * @param chart 图表
	 */
	public void addNamedChart(String chartName, Chart chart) {
		nameObjectList.add(new NameObject(chartName, chart));
	}
	
	/**
	 * 一个ChartCollection可能会支持联动条件，那就需要有多个Chart
	 */
	public int getChartCount() {
		return nameObjectList.size();
	}

	/**
	 * 一个ChartCollection支持多Chart，那要支持Chart的别名
	 * 
	 * @param i 图表序号
	 */
	public String getChartName(int i) {
		return ((NameObject)nameObjectList.get(i)).getName();
	}
	
	/**
	 * 一个ChartCollection可能会支持联动条件，那就需要有多个Chart
	 * 
	 */
	public Chart getChart(int index) {
		return (Chart) ((NameObject)nameObjectList.get(index)).getObject();
	}
	
	/**
	 * 设置ID
	 * 
	 * @param ID 图表ID，其中的"-"会被替换为"_"
	 */
	public void setID(String ID) {
		// The "-" pattern matches only the hyphen itself, so "a-b-c" is stored as "a_b_c"; a null
		// ID throws here.
		this.ID = ID.replaceAll("-", "_");
	}
	
	/**
	 * 得到ID
	 * 
	 */
	public String getID() {
		return ID;
	}
	
	/**
	 * 设置filter Definition
	 * 
	 * @param filterDefinition 过滤的定义
	 */
	public void setFilterDefinition(TopDefinition filterDefinition) {
		this.filterDefinition = filterDefinition;
	}
	
	/**
	 * 获得过滤定义
	 * 
	 */
	public TopDefinition getFilterDefinition() {
		return this.filterDefinition;
	}
	
	/**
	 * 需要依赖的名字,这个名字一般是TABLE数据的名字或者WIDGET的参数名
	 */
	public String[] getDependence(Calculator calculator) {
		// With no filter there is nothing to depend on, so an empty array is returned rather than
		// null.
		if (getFilterDefinition() == null) {
			return new String[0];
		}
		return getFilterDefinition().getDependence(calculator);
	}
	

	/**
	 * 当前选择的chart
	 */
	public Chart getSelectedChart(){
		// A negative selected index is treated as 0, and an index past the end falls back to chart
		// 0: index 3 with two charts returns chart 0. The method returns null only when the list
		// is empty.
		int index = Math.max(0, this.getSelectedIndex());
		
		if(index < 0 || this.getChartCount() <= 0){
			return null;
		}
	
		if(index < this.getChartCount()){
			return this.getChart(index);
		}
		
		return this.getChart(0);
	}
	
	public ChartPainter createChartPainterWithChartData(ChartData cd, Calculator tc, int w, int h){
		ChartPainter cPainter = new ChartPainter();
		
		// Every chart builds its glyph from the same ChartData under its own name, in list order,
		// so the copied selected index points at the matching glyph.
		for(int i = 0, size = getChartCount(); i < size; i++){
			cPainter.addNamedGlyph(getChartName(i), getChart(i).createGlyph(cd));
		}
		
		cPainter.setSelectedIndex(this.getSelectedIndex());
		cPainter.setWidth(w);
		cPainter.setHeight(h);
		cPainter.setID(this.getID());
		cPainter.setWidgetDependenced(getDependence(tc));
		
		return cPainter;
	}
	
	/**
	 * 处理公式
	 */
	public void dealFormula(Calculator tc){
		for(int i = 0, size = getChartCount(); i < size; i++){
			getChart(i).dealFormula(tc);
		}
	}
	
	/**
	 * 组建执行序列列表
	 */
	public List buidExecuteSequenceList(Calculator tc) {
		List returnList = new ArrayList();
		
		for(int i = 0, size = getChartCount(); i < size; i++){
			getChart(i).buidExecuteSequenceList(returnList, tc);
		}
		return returnList;
	}
	
	/**
	 * 计算公式处理后创建执行后的chartPainter
	 * @param tc
	 * @param w
	 * @param h
	 */
	public ChartPainter createChartPainterWithCCAndDealFormual(Calculator tc, int w, int h){
		// Formulas are resolved before the painter is built, so the glyphs are created from
		// evaluated values.
		dealFormula(tc);
		
		return createChartPainterWithCC(tc, w, h);
	}
	
	/**
	 * 得到当前需要的块区域
	 * @param tc
	 */
	public List getCalculatorBlockAttr(Calculator tc){
		// Returns the list stored in the calculator under the BlockIntervalLiteral key, or null if
		// none was set.
		return (List)tc.getAttribute(BlockIntervalLiteral.class);
	}
	
	/**
	 * 创建chart的时候，首先要把图表的数据集属性转换成chartdata。这个需要在执行的阶段去做
	 */
	public ChartPainter createChartPainterWithCC(Calculator tc, int w, int h) {
		if(this == null || this.getChartCount() == 0){
			return null;
		}
		
		// The current ColumnRow is taken out of the calculator while the data is built and put
		// back afterwards, so the filter's data is computed without it.
		ColumnRow cr = (ColumnRow)tc.getAttribute(ColumnRow.class);
		tc.removeAttribute(ColumnRow.class);
		Chart chart = this.getSelectedChart();
		
		//首先创建执行
		ChartData cd = dealCCFilterDefinition(tc);
		
		// A null result only occurs when the filter is not a TableDataDefinition, because that
		// path always returns at least a placeholder. In that case the selected chart's plot
		// supplies empty data, and any filter can then reshape it.
		if(cd == null){
			//没有数据时创建空数据
			cd = chart.getPlot().createNullChartData();
			if(this.getFilterDefinition() != null){
				cd = this.getFilterDefinition().createTopChartData(cd, tc);
			}
		}
		tc.setAttribute(ColumnRow.class, cr);
		
		//再创建painter
		return (cd != null) ? createChartPainterWithChartData(cd, tc, w, h) : null;
	}
	
	/**
	 * 修改公式中的行列号
	 * @param modCR
	 */
	public void modFormulaString(MOD_COLUMN_ROW modCR){
		// The filter definition is adjusted first, then each non-null chart.
		if(this.getFilterDefinition() != null){
			this.getFilterDefinition().modDefinitionFormulaString(modCR);
		}
		if (this.nameObjectList == null || this.getChartCount() <= 0) {
		    return;
		}
		for (int i = 0; i < this.getChartCount(); i ++) {
		    Chart chart = this.getChart(i);
		    if (chart != null) {
                chart.modFormulaString(modCR);
            }
		}
	}
	
	/**
	 * For a TableDataDefinition it works on a clone, so the stored definition is never changed by
	 * evaluation. An empty data model, or any exception, leads to a one-cell placeholder with an
	 * empty category, series and value. The same placeholder is used when the result has zero
	 * category labels. For any other kind of definition it returns null.
	 */
	public ChartData dealCCFilterDefinition(Calculator tc){
		ChartData topDatas = null;
		
		//为条件属性tableGetTopChartData
		if(this.getFilterDefinition() instanceof TableDataDefinition){
			try {
				TableDataDefinition tdd = (TableDataDefinition)this.getFilterDefinition().clone();
				
				if(tdd != null) {
					//存在数据集
					if(tdd.getTableData() != null){
						DataModel dataModel = tdd.getTableData().createDataModel(tc);
						if (dataModel == DataModel.EMPTY_DATAMODEL){
							throw new TableDataException(Inter.getLocText("Chart_Table_Data_Not_Found") + "!");
						}
						topDatas = tdd.createChartData(dataModel);
					}
					//定义创建ChartData
					if(topDatas != null){
						topDatas = tdd.createTopChartData((TopChartData)topDatas, tc);
					}
				}
			} catch (Exception e) {
				FRContext.getLogger().errorWithServerLevel(e.getMessage(), e);
				//如果出错了
				topDatas = new NormalChartData(new Object[]{""}, new Object[]{""}, new Object[][]{{""}});
			}
			
			if(topDatas == null || topDatas.getCategoryLabelCount() == 0){
				//没有数据时使用空数据
				topDatas = new NormalChartData(new Object[]{""}, new Object[]{""}, new Object[][]{{""}});
			}
		}
		
		return topDatas;
	}

	/**
	 * The preview uses the plot's default data, not real table data. The image is placed using the
	 * style's layout and alignment.
	 */
	public void paint(Graphics g, int x, int y, int w, Style style) {
		
		if (this.getSelectedChart() == null) {
			return;
		}
		Graphics2D g2d = (Graphics2D)g;
	    ChartData cd = this.getSelectedChart().getPlot().defaultChartData();
		ChartGlyph cp = this.getSelectedChart().createGlyph(cd);
		GraphHelper.paintImage(g2d, x, y, cp.toImage(x, y, w), style.getImageLayout(), 
							BaseUtils.getAlignment4Horizontal(style), style.getVerticalAlignment(), 
							-1, -1);
		cp = null;
	}
	
	/**
	 * 读取XML
	 * 
	 * @param reader XML读取器
	 */
	public void readXML(XMLableReader reader) {
		// 依次由Super来构造解析
		super.readXML(reader);
		
		// Attributes are read once per element, so an incoming CC element clears the old chart
		// list before its child tags are read.
		if (reader.isAttr()) {
			//读取属性在数组中
			this.removeAllNameObject();
		}
		
		if(reader.isChildNode()){
			String tag = reader.getTagName();
			// Charts are appended in the order of their tags, so the stored order and names match
			// what writeXML wrote.
			if("Chart".equals(tag)){
				Chart chart = new Chart();
				this.addNamedChart(reader.getAttrAsString("name", ""), chart);
				reader.readXMLObject(chart);
			} else if(tag.endsWith("Definition")){
				this.setFilterDefinition(ChartXMLUtils.
						deal65XMLDefinition(getChart(0), ChartXMLCompatibleUtils.readDefinition(reader)));
			}
		}
	}

	/**
	 * 写XML
	 * 
	 * @param writer XML输出器
	 */
	public void writeXML(XMLPrintWriter writer) {
		super.writeXML(writer);

		// Charts are written before the definition, which is the order readXML needs.
		for(int i = 0, size = this.getChartCount(); i < size; i++){
			writer.startTAG("Chart").attr("name", getChartName(i));
			this.getChart(i).writeXML(writer);
			writer.end();
		}
		if(this.getFilterDefinition() != null){
			this.getFilterDefinition().writeXML(writer);
		}
	}
	
	/**
	 * 克隆
	 * @throws CloneNotSupportedException
	 */
	public Object clone() throws CloneNotSupportedException{
		// The filter definition is cloned on top of whatever super.clone copies, so changing the
		// copy's definition leaves this one unchanged.
		ChartCollection cc = (ChartCollection)super.clone();
		
		if(this.getFilterDefinition() != null){
			cc.setFilterDefinition((TopDefinition)this.getFilterDefinition().clone());
		}
		
		return cc;
	}
	
	/**
	 * 判断是否相等
	 */
	public boolean equals(Object cc) {
		// Two collections are equal only when their filter definitions match (with two nulls
		// counting as equal) and the inherited comparison also holds.
		return cc instanceof ChartCollection 
			&& ComparatorUtils.equals(((ChartCollection)cc).getFilterDefinition(), this.getFilterDefinition())
			&& super.equals(cc);
	}
}
