/*
 * Chart definition that holds a title, a plot and a flag choosing the newer JS drawing, and turns
 * them into a ChartGlyph for display. createGlyph builds the title glyph, then the plot glyph from
 * the chart data, then the legend and data sheet glyphs from that plot glyph, logging any failure
 * and carrying on. Formula handling, XML output and cloning go through the title and plot,
 * skipping whichever is null. Reading XML also turns 3D line plots into 2D ones, resets title
 * alignment and rotation, and refuses map plots without a suitable license.
 */
package com.fr.chart.chartattr;

import com.fr.base.FRContext;
import com.fr.base.FRCoreContext;
import com.fr.base.MOD_COLUMN_ROW;
import com.fr.chart.chartdata.ChartData;
import com.fr.chart.chartglyph.ChartGlyph;
import com.fr.chart.chartglyph.GeneralInfo;
import com.fr.chart.chartglyph.PlotGlyph;
import com.fr.chart.chartglyph.TitleGlyph;
import com.fr.general.ComparatorUtils;
import com.fr.general.RegistEditionException;
import com.fr.general.VT4FR;
import com.fr.general.xml.GeneralXMLTools;
import com.fr.js.NameJavaScriptGroup;
import com.fr.script.Calculator;
import com.fr.stable.xml.XMLPrintWriter;
import com.fr.stable.xml.XMLableReader;

import java.awt.Color;
import java.util.List;

/**
 * A definition of an Chart.
 * <p>
 * Stores the information of the chart that needs to be displayed on a given device.
 * 
 */
public class Chart extends GeneralInfo {

	private static final long serialVersionUID = -2818043793300636874L;

	/**
	 * 标识符
	 */
	public static final String XML_TAG = "Chart";

	/**
	 * 图表标题
	 */
	private Title title;

	/**
	 * 区域类
	 */
	private Plot plot;
	
	//如果isJSDraw为假，则不使用最新的js绘图，而使用以前的绘图方式
	private boolean isJSDraw;
	
	/**
	 * 构造函数
	 */
	public Chart() {
		// The no-argument form leaves plot null. Until setPlot is called, createGlyph ends up with
		// no plot glyph, legend or data sheet, and logs the errors.
		this(null);
	}

	/**
	 * 构造函数
	 * @param plot 绘图
	 */
	public Chart(Plot plot) {
		this.title = new Title();
		this.plot = plot;
		//边框默认值
		this.setBorderColor(new Color(150, 150, 150));
		this.setBorderStyle(0);
		
		// readXML also defaults isJSDraw to true, so a chart saved without the attribute keeps the
		// JS drawing.
		this.isJSDraw = true;
	}

	/**
	 * 获取标题
	 * @return 返回标题
	 */
	public Title getTitle() {
		return this.title;
	}

	/**
	 * 设置标题
	 * @param title　标题
	 */
	public void setTitle(Title title) {
		this.title = title;
	}

	/**
	 * 获取绘图
	 * @return 返回绘图
	 */
	public Plot getPlot() {
		return this.plot; 
	}

	/**
	 * 设置绘图
	 * @param plot 绘图
	 */
	public void setPlot(Plot plot) {
		this.plot = plot;
	}
	
	public void setJSDraw(boolean isJSDraw) {
		this.isJSDraw = isJSDraw;
	}
	
	public boolean isJSDraw(){
		return this.isJSDraw;
	}

	
	/**
	 * Steps run as title, plot, then legend and data sheet, because the last step needs the plot
	 * glyph built by the second. Each step catches its own errors, so a ChartGlyph is returned
	 * even when one part fails.
	 */
	public ChartGlyph createGlyph(ChartData chartData) {
		ChartGlyph g = new ChartGlyph();
		g.setGeneralInfo(this);
		g.setJSDraw(this.isJSDraw());

		//标题
		createTitleGlyph4ChartGlyph(g);

		//绘图
		PlotGlyph plotGlyph = createPlotGlyph4ChartGlyph(chartData, g);

		//图例和表格
		createDataSheetGlyph4ChartGlyph(g, plotGlyph);

		return g;
	}

	private void createTitleGlyph4ChartGlyph(ChartGlyph chartGlyph) {
		if (this.title != null) {
			try {
				TitleGlyph titleGlyph = this.title.createGlyph();
				chartGlyph.setTitleGlyph(titleGlyph);
			} catch (Exception mex) {
				// A failing title is replaced by an empty TitleGlyph and logged, so the rest of
				// the chart still renders.
				chartGlyph.setTitleGlyph(new TitleGlyph());
				String errorMes =  "Error happens at Chart Title.\n" + "error message is " + mex.getMessage();
				FRContext.getLogger().error(errorMes, mex);
			}
		}
	}

	/**
	 * 由chart deal with,创建绘制区域,并填写数据
	 */
	private PlotGlyph createPlotGlyph4ChartGlyph(ChartData chartData, ChartGlyph chartGlyph) {
		PlotGlyph plotGlyph = null;
		try {
			plotGlyph = this.plot.createPlotGlyph(chartData);
			chartGlyph.setPlotGlyph(plotGlyph);
		} catch (Exception mex) {
		    // On failure the chart gets no plot glyph and null is returned, and the legend and
		    // data sheet step then receives that null.
		    chartGlyph.setPlotGlyph(null);
            String errorMes =  "Error happens at Chart Plot.\n" + "error message is " + mex.getMessage();
		    FRContext.getLogger().error(errorMes, mex);
		}
		return plotGlyph;
	}

	/**
	 * 通过deal with创建图例和数据表
	 * @param plotGlyph 绘图
	 */
	private void createDataSheetGlyph4ChartGlyph(ChartGlyph chartGlyph, PlotGlyph plotGlyph) {
		try {
			// Both share one try block, so if the legend throws, the data sheet is not set either.
			chartGlyph.setLegendGlyph(this.plot.createLegendGlyph(plotGlyph));
			chartGlyph.setDataSheetGlyph(this.plot.createDataSheetGlyph(plotGlyph));
		} catch (Exception mex) {
			String errorMes =  "Error happens at Chart Legend or DataSheet.\n" + "error message is " + mex.getMessage();
		    FRContext.getLogger().error(errorMes , mex);
		}
	}

	/**
	 * Each formula hook forwards to the title first, then the plot, skipping whichever is null.
	 */
	public void dealFormula(Calculator c) {
		if (this.title != null) {
			this.title.dealFormula(c);
		}

		if (this.plot != null) {
			this.plot.dealFormula(c);
		}
	}
	public void buidExecuteSequenceList(List executeSequenceList, Calculator calculator) {
		if (this.title != null) {
			this.title.buidExecuteSequenceList(executeSequenceList, calculator);
		}

		if (this.plot != null) {
			this.plot.buidExecuteSequenceList(executeSequenceList, calculator);
		}
	}

	public void modFormulaString(MOD_COLUMN_ROW mcr) {
		if (this.title != null) {
			this.title.modFormulaString(mcr);
		}
		if (this.plot != null) {
			this.plot.modFormulaString(mcr);
		}
	}

	/**
	 * 改变plot的类型，具体类型由用户在界面中选择
	 * 
	 * @param plot Plot
	 */
	public void changePlotInNewType(Plot plot) {
		if (plot == null) {
			return;
		}

		//如果是同类型的plot,就不变
		if (!plot.matchPlotType(this.plot)) {
			// The plot is replaced only when matchPlotType reports a different type; a matching
			// type keeps the current plot and its settings.
			setPlot(plot);
		}
	}

	/**
	 * 切换绘图区域
	 * @param plot Plot
	 */
	public void switchPlot(Plot plot) {
		// The new plot first clears its condition attributes and legend against the current plot,
		// before the hyperlink copy and replacement below.
		if (plot == null) {
			return;
		}

		//是否需要clear plot的attribute
		plot.clearConditionAttrAndRenewLegend(this.getPlot());

		// switch Plot 的时候保存原来的超链
		Plot oldPlot = this.getPlot();
		// The hyperlink is carried over only when the old plot has one and both plots are the same
		// class. A clone failure is logged and the new plot keeps its own link.
		if (oldPlot != null && oldPlot.getHotHyperLink() != null) {
			if (ComparatorUtils.equals(plot.getClass(), oldPlot.getClass ())) {
				NameJavaScriptGroup ng = oldPlot.getHotHyperLink();
				try {
					plot.setHotHyperLink((NameJavaScriptGroup) ng.clone());
				} catch (CloneNotSupportedException e) {
					FRContext.getLogger().error("Error in Hyperlink, Please Check it.", e);
				}
			}
		}

		//如果是同类型的plot于先前的Plot，就不应该设置，因为此时先前的Plot已经改变了
		if (!plot.match4GUI(this.getPlot())) {
			// When match4GUI finds the new plot equal to the current one, the current plot stays,
			// since it already holds the edits.
			setPlot(plot);
		}
	}

	/**
	 * 读取属性
	 * @param reader xml读取器
	 */
	public void readXML(XMLableReader reader) {
		super.readXML(reader);
		if (reader.isChildNode()) {
			String tagName = reader.getTagName();
			// A new Title is read fresh for each Title node and then has its alignment and
			// rotation reset.
			if (tagName.equals("Title")) {
				this.title = new Title();
				reader.readXMLObject(this.title);

				//title的style进行处理
				changeTitleStyle4XML();

			} else if (tagName.equals("Plot")) {
				String str=reader.getAttrAsString("class", null);
				// Any class name ending in Line3DPlot is read into a new LinePlot instead, so 3D
				// line charts load as 2D ones.
				if(str!=null&&str.endsWith("Line3DPlot")){//3D折线转换为2D折线
					this.plot=(Plot)reader.readXMLObject(new LinePlot());
				}else{
					this.plot = (Plot) GeneralXMLTools.readXMLable(reader);

					// A map plot is rejected with RegistEditionException unless the license is
					// available and supports map charts.
					if (this.plot instanceof MapPlot) {
						if (!VT4FR.isLicAvailable(FRCoreContext.getBytes()) || !VT4FR.CHART_MAP.support()) {
							throw new RegistEditionException(VT4FR.CHART_MAP);
						}
					}
				}

			} else if (tagName.equals("ChartAttr")) {
				setJSDraw(reader.getAttrAsBoolean("isJSDraw", true));
			}
		}
	}

	/**
	 * 是否为Title,xml读取时传入的style,以前没有这些属性的
	 * 
	 *  过滤掉"对齐"一项和"方向"一项
	 */
	private void changeTitleStyle4XML() {
		// Alignment and rotation from the stored title are both set back to 0; nothing happens if
		// the title has no text attribute.
		if (title != null && this.title.getTextAttr() != null) {
			this.title.getTextAttr().setAlignText(0);
			this.title.getTextAttr().setRotation(0);
		}
	}
	/**
	 * 输出XML标签参数
	 * @param writer　输出流
	 */
	public void writeXML(XMLPrintWriter writer) {
		// Everything sits in a Chart tag whose class attribute names the concrete class. Children
		// follow in this order: superclass content, ChartAttr, Title, then Plot under the Plot tag
		// that readXML looks for.
		writer.startTAG(XML_TAG).attr("class", this.getClass().getName());

		super.writeXML(writer);
		
		//如果isJSDraw为假，则不使用最新的js绘图，而使用以前的绘图方式
		writer.startTAG("ChartAttr")
		        .attr("isJSDraw", this.isJSDraw).end();

		if (title != null) {
			this.title.writeXML(writer);
		}

		if (plot != null) {
			GeneralXMLTools.writeXMLable(writer, this.plot, "Plot");
		}

		writer.end();
	}

	/**
	 * 克隆
	 * @return 克隆后的对象
	 * @throws CloneNotSupportedException　不支持克隆异常
	 */
	public Object clone() throws CloneNotSupportedException {
		// Title and plot are each replaced by the result of their own clone; null ones stay null.
		Chart t = (Chart) super.clone();
		if (title != null) {
			t.title = (Title) title.clone();
		}

		if (plot != null) {
			t.plot = (Plot) plot.clone();
		}

		return t;
	}

	/**
	 * 相等判断
	 * @param obj　转入参数
	 * @return 是则返回true
	 */
	
	public boolean equals(Object obj) {
		// Two charts are equal when superclass state, plot, title and isJSDraw all match.
		return obj instanceof Chart && super.equals(obj) && ComparatorUtils.equals(((Chart) obj).getPlot(), plot)
		        && ComparatorUtils.equals(((Chart) obj).getTitle(), title)
		&& ((Chart) obj).isJSDraw()==this.isJSDraw;
	}
}
