/*
 * Wraps a FormParameterUI built from a worksheet-style parameter panel. The WorkSheet constructor
 * creates an empty absolute layout named para, but only when BaseUtils.hasFormClass is true.
 * convert lays each non-empty cell of the sheet out as a widget at its pixel bounds, sets the
 * design size and returns the form UI. excutedFormJS stores this object in the session and puts
 * the size and form config into the JSON, and writeXML delegates to the form UI.
 */
package com.fr.main.parameter.UI;

import com.fr.base.BaseUtils;
import com.fr.base.DynamicUnitList;
import com.fr.base.Parameter;
import com.fr.base.ScreenResolution;
import com.fr.base.Style;
import com.fr.base.parameter.ParameterUI;
import com.fr.data.TableDataSource;
import com.fr.form.ui.DataControl;
import com.fr.form.ui.EditorHolder;
import com.fr.form.ui.Label;
import com.fr.form.ui.Widget;
import com.fr.form.ui.WidgetValue;
import com.fr.form.ui.container.WAbsoluteLayout;
import com.fr.form.ui.container.WBorderLayout;
import com.fr.form.ui.container.WLayout;
import com.fr.json.JSONException;
import com.fr.json.JSONObject;
import com.fr.report.ReportHelper;
import com.fr.report.cell.TemplateCellElement;
import com.fr.report.worksheet.WorkSheet;
import com.fr.script.Calculator;
import com.fr.stable.StringUtils;
import com.fr.stable.web.Repository;
import com.fr.stable.xml.XMLPrintWriter;
import com.fr.stable.xml.XMLableReader;
import com.fr.web.RepositoryHelper;
import com.fr.web.core.SessionIDInfor;

import java.awt.Dimension;
import java.awt.Rectangle;
import java.lang.reflect.Method;
import java.util.Iterator;

/**
 * 
 * 由workSheet形式的参数界面转换成formSheet形式
 * 
 * 因该保证所对应的workSheet跟formSheet是二选一的结构
 * 
 **/
public class CustomParameterUI implements ParameterUI{

	/**
	 * Stays null when form classes are absent or when the object is built by the no-argument
	 * constructor.
	 */
	private FormParameterUI fp;
	private Dimension designSize;

	/**
	 * Source sheet for conversion; it is cleared after conversion so the sheet is laid out at most
	 * once.
	 */
	private WorkSheet ws;
	
	public CustomParameterUI() {

	}

	//使用workSheet
	public CustomParameterUI(WorkSheet ws) {
		if (BaseUtils.hasFormClass()) {
			this.fp = new FormParameterUI();
			
			WAbsoluteLayout widgetTotalDiv = new WAbsoluteLayout();
			widgetTotalDiv.setWidgetName("para");
			fp.setContainer(widgetTotalDiv);
			// Starting size of 1000 by 80, kept until convertWorkSheet replaces it.
			this.setDesignSize(new Dimension(1000, 80));
			
			this.ws = ws;
		}
	}
	
	/**
	 * Descends through layouts that hold exactly one child layout and makes each absolute layout
	 * it meets the container. It returns at once when fp is null or the container is already
	 * absolute.
	 */
	public void checkContainer() {
		if(this.fp == null || fp.getContainer() instanceof WAbsoluteLayout){
			return;
		}
		//把WTotallayout下面那些多余的WLayout删除
		WLayout layout = this.fp.getContainer();
		// Example: a root with one WBorderLayout child that holds one WAbsoluteLayout descends
		// twice and sets the absolute layout as container. Zero or several children, or a single
		// non-layout child, end the loop.
		while(layout.getWidgetCount() == 1){
			Widget wid = layout.getWidget(0);
			if(wid instanceof WLayout){
				layout = (WLayout)wid;
				if(layout instanceof WAbsoluteLayout){
					this.fp.setContainer(layout);
				}
				continue;
			}
			break;
		}
	}
	
	/**
	 * 构造默认的简单界面
	 * 
	 * @return
	 */
	public ParameterUI createDefault() {
		return new CustomParameterUI((WorkSheet)null);
	}

	/**
	 * 短形大小. 用于显示界面.
	 * 
	 * @return
	 */
	public Dimension getDesignSize() {
		return designSize;
	}

	public JSONObject excutedFormJS(Repository repository, JSONObject jo) throws JSONException {
		
		if(BaseUtils.hasFormClass()){
			SessionIDInfor sii = RepositoryHelper.getSessionIDInfor(repository);
			// The session keeps this object under the paramsheet key.
			sii.setAttribute("paramsheet", this);
			//for ReportWebWidget
			Calculator ca = Calculator.createCalculator();
			// The calculator carries the session's table data source into createJSONConfig.
			ca.setAttribute(TableDataSource.class, sii.getTableDataSource());
			
			jo.put("isForm", true);
			jo.put("width", getDesignSize().getWidth());
			jo.put("height", getDesignSize().getHeight());
			jo.put("html", this.fp.createJSONConfig(repository, ca));
		}
		
		// Without form classes, jo comes back unchanged.
		return jo;
	}


	public void setTableDataSource(TableDataSource tdData) {
	}

	
	/**
	 * 界面大小.
	 */
	public void setDesignSize(Dimension dim) {
		designSize = dim;
	}
	
	/**
	 * 向下兼容：如果模板是7.0生成的，但没有ParameterMap, 用Parameter[]（默认值）填充之
	 * @param parameters
	 */
	public void setParamaterValueFor_7_0_Version(Parameter[] parameters){
		// Filling only runs for an absolute container and a non-empty parameter array.
		if(!(this.fp.getContainer() instanceof WAbsoluteLayout) || parameters.length == 0){//只有绝对布局方式才用此逻辑
			return;
		}
		for(int i=0; i<parameters.length; i++){
			String pn = parameters[i].getName();
			Widget c = this.fp.getWidgetByName(pn);
			if(c instanceof DataControl){
				// A control is filled only when its value is null or prints as empty. Editor
				// holders get a new WidgetValue, and other data controls go through
				// convertWidgetValue.
				if(((DataControl)c).getWidgetValue() == null || StringUtils.isEmpty( ((DataControl)c).getWidgetValue().toString())){//为空才进行填充
					if(c instanceof EditorHolder){
						((EditorHolder)c).setWidgetValue(new WidgetValue(parameters[i].getValue()));
					}else{
						WidgetValue.convertWidgetValue((DataControl)c, parameters[i].getValue());
					}
				}
			}
		}
	}

	/**
	 * 向下兼容 workSheet 是否使用默认的大小
	 * 
	 * 
	 * @return
	 */
	public boolean isUseDefaultSize() {
		return false;
	}
	
	/**
	 *  workSheet 转换成 formSheet
	 *  
	 * */
	public ParameterUI convert(){
		this.convertWorkSheet();
		return this.fp;
	}
	
	private void convertWorkSheet(){

		// With no sheet, or after an earlier conversion, fp keeps its current container and size.
		if(this.ws == null){
			return;
		}
		
		DynamicUnitList columnWidthList = ReportHelper.createColumnWidthList(ws);
		DynamicUnitList rowHeightList = ReportHelper.createRowHeightList(ws);
		// Screen resolution turns sheet units into pixels for every size below.
		int gs = ScreenResolution.getScreenResolution();
		WAbsoluteLayout widgetTotalDiv = new WAbsoluteLayout();
		widgetTotalDiv.setWidgetName("para");
		int width = ReportHelper.getTotalColumnWidth(ws).toPixI(gs);
		int widgetIndex = 0;
		// 额外高度, 由最后一个转换的格子决定
		int offset = 0;
		for(Iterator it = ws.cellIterator(); it.hasNext(); ){
			TemplateCellElement e = (TemplateCellElement)it.next();
			Style style = e.getStyle();//样式
			Object value = e.getValue();//内容
			Widget widget = e.getWidget();//控件
			
			// Cells with no text, no widget and no background are skipped without using an index,
			// so names such as label3 count only the cells that are kept.
			if((value == null || StringUtils.isEmpty(value.toString())) && widget == null && style.getBackground() == null){
				continue;
			}
			widgetIndex++;
			int column = e.getColumn();
			int columnSpan = e.getColumnSpan();
			
			int row = e.getRow();
			int rowSpan = e.getRowSpan();
			// x and y come from the sizes counted from zero up to the cell's column and row; w and
			// h come from the range the cell spans.
			int x = columnWidthList.getRangeValueFromZero(column).toPixI(gs);
			int y = rowHeightList.getRangeValueFromZero(row).toPixI(gs);
			int w = columnWidthList.getRangeValue(column, column + columnSpan).toPixI(gs);
			int h = rowHeightList.getRangeValue(row, row + rowSpan).toPixI(gs);
			Rectangle bounds = new Rectangle(x, y, w, h);
			// offset is overwritten for each cell, so only the last kept cell counts: if it is 19
			// pixels high, 2 pixels are added to the total height.
			offset = h == 19 ? 2 : 0;
			convertWidget(widget, value, style, bounds, widgetIndex, widgetTotalDiv);
			
		}
		int height = ReportHelper.getTotalRowHeight(ws).toPixI(gs);
		
		this.fp.setContainer(widgetTotalDiv);
		// A width under 800 is raised to 800; for example, a 600-pixel sheet gives 800, while a
		// 950-pixel sheet stays 950.
		this.setDesignSize(new Dimension(width <=800 ? 800 : width, height + offset));
		
		// Clearing ws makes later convert calls return fp without laying it out again.
		this.ws = null;
	}

	private void convertWidget(Widget widget, Object value, Style style, Rectangle bounds, int index, WAbsoluteLayout root){
		// Plain cells become labels; when the style has a background, the label is wrapped in a
		// border layout that carries that background.
		if(widget == null){
			Label label = new Label();
			label.setWidgetName("label" + index);
			if(value != null && StringUtils.isNotEmpty(value.toString())){
				WidgetValue.convertWidgetValue(label, value);
				label.setFont(style.getFRFont());
				int ph = BaseUtils.getAlignment4Horizontal(style);
				// When getAlignment4Horizontal returns -1, the text alignment falls back to 2.
				label.setTextalign(ph == -1 ? 2 : ph);
				label.setVerticalCenter(true);
				
			}
			if(style.getBackground() == null){
				root.addWidget(new WAbsoluteLayout.BoundsWidget(label, bounds));
			}else{
				WBorderLayout layout = new WBorderLayout();
				layout.setWidgetName("border" + index);
				layout.setBackground(style.getBackground());
				// Only null is checked here, so a cell whose text is empty still gets an empty
				// label in the centre.
				if(value != null){
					layout.addCenter(label);
				}
				root.addWidget(new WAbsoluteLayout.BoundsWidget(layout, bounds));
			}
		}else{
			// A widget without a name is named widget plus its index.
			if(StringUtils.isEmpty(widget.getWidgetName())){
				widget.setWidgetName("widget" + index);
			}
			if(value != null && StringUtils.isNotEmpty(value.toString())){
				if(widget instanceof DataControl){
					WidgetValue.convertWidgetValue((DataControl)widget, value);
				}else{
					// Non-data widgets get the text through a public setText(String) found by
					// reflection. Widgets without that method, or calls that throw, stay unchanged
					// because the exception is swallowed.
					try {
						Method m = widget.getClass().getMethod("setText", new Class[]{String.class});
						m.invoke(widget, new Object[]{value.toString()});
					} catch (Exception e) {
					} 
					
				}
			}
			root.addWidget(new WAbsoluteLayout.BoundsWidget(widget, bounds));
		}
	}
	/**
	 * 解析XML文件
	 * 
	 * @param reader
	 *            XML读取器
	 */
	public void readXML(XMLableReader reader) {

	}
	
	/**
	 * 输出XML文件
	 * 
	 * @param writer
	 *            编写器
	 */
	public void writeXML(XMLPrintWriter writer) {
		this.fp.writeXML(writer);
	}
	
    public Object clone() throws CloneNotSupportedException {
    	// Shallow copy: the clone shares fp, ws and designSize with this object.
    	return super.clone();
    }
}
