/*
 * Holds the settings of a template's parameter panel and moves them to and from XML: visibility,
 * delayed playing, position, alignment, background, title, panel UI and the parameter list.
 * readXML fills the fields one child node at a time. writeXML emits Attributes, PWTitle,
 * ParameterUI and each parameter, plus the background only when it is not the default grey. clone
 * deep-copies the UI and every parameter, and equals compares all stored fields.
 */
package com.fr.main.parameter;

import com.fr.base.BaseXMLUtils;
import com.fr.base.Parameter;
import com.fr.base.background.ColorBackground;
import com.fr.base.parameter.ParameterUI;
import com.fr.general.Background;
import com.fr.general.ComparatorUtils;
import com.fr.general.Inter;
import com.fr.general.xml.GeneralXMLTools;
import com.fr.stable.xml.StableXMLUtils;
import com.fr.stable.xml.XMLPrintWriter;
import com.fr.stable.xml.XMLable;
import com.fr.stable.xml.XMLableReader;

import java.awt.Color;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/**
 * Template 参数的属性类。
 */
public class TemplateParameterAttr implements XMLable{
	
	/**
	 * Values for windowPosition; readXML defaults a missing windowPosition attribute to 1, which
	 * is EMBED.
	 */
	public static final int POPUP = 0;
	public static final int EMBED = 1;
	
    protected boolean delayPlaying = true;
    protected boolean showWindow = true;
    protected int windowPosition = EMBED;

    /**
     * Values for align; readXML defaults a missing align attribute to 1 (CENTERPOSITION), while
     * the field starts at LEFTPOSITION.
     */
    public final static int LEFTPOSITION = 0;
    public final static int CENTERPOSITION = 1;
    public final static int RIGHTPOSITION = 2;
    protected int align = LEFTPOSITION;
    
    /**
     * Default grey, used as the starting value. writeXML omits the Background node when the value
     * equals it, so reading such output keeps this default.
     */
    protected Background background = ColorBackground.getInstance(new Color(238,238,238));

    protected ParameterUI parameterUI = null;
    /**
     * Raw list of Parameter objects. getParameters copies it to an array, while readXML and
     * addParameter add to it directly.
     */
    protected List parameters = new ArrayList();
    /**
     * The starting title is the localised text for the Parameter key.
     */
    protected String parameterWindowTitle = Inter.getLocText("Parameter");

	public String getParameterWindowTitle() {
		return parameterWindowTitle;
	}

	public void setParameterWindowTitle(String parameterWindowTitle) {
		this.parameterWindowTitle = parameterWindowTitle;
	}

    public boolean isShowWindow() {
        return showWindow;
    }

    public void setShowWindow(boolean showWindow) {
        this.showWindow = showWindow;
    }
    
    public boolean isDelayPlaying() {
        return delayPlaying;
    }

    public void setDelayPlaying(boolean delayPlaying) {
        this.delayPlaying = delayPlaying;
    }

    public int getWindowPosition() {
        return windowPosition;
    }

    public void setWindowPosition(int windowPosition) {
        this.windowPosition = windowPosition;
    }
    
    public void setAlign(int align){
    	this.align = align;
    }
    
    public int getAlign(){
    	return this.align;
    }

    public ParameterUI getParameterUI(){
        return this.parameterUI;
    }
    
    public void setParameterUI(ParameterUI parameterUI){
    	this.parameterUI = parameterUI;
    }

	/**
	 * Parameters are told apart by name. For example, adding a parameter named a when one named a
	 * already exists leaves the list unchanged, even if the values differ.
	 */
	public void addParameter(Parameter p) {
		if (hasParameter(p)) {
			return;
		}
		parameters.add(p);
	}
	
	/**
	 * Scans a fresh array copy linearly and compares names with ComparatorUtils.equals.
	 */
	private boolean hasParameter(Parameter p){
		Parameter[] ps = getParameters();
		for(int i = 0; i < ps.length;i++){
			if(ComparatorUtils.equals(p.getName(), ps[i].getName())){
				return true;
			}
		}
		return false;
	}
	
	public void clearParameters() {
		parameters.clear();
	}

	/**
	 * 移除参数
	 * @param p
	 */
	public void clearParameter(Parameter p) {
		// Uses the list's remove, so it matches by Parameter.equals and not by name as
		// addParameter does.
		parameters.remove(p);
	}

	/**
	 * @return 取得参数
	 */
	public Parameter[] getParameters() {
		// Each call returns a new array, so writing into it does not change the stored list.
		return (Parameter[])parameters.toArray(new Parameter[parameters.size()]);
	}
	
	public Background getBackground() {
		return background;
	}
	
	public void setBackground(Background background) {
		this.background = background;
	}
	

    /**
     * 解析XML文件
     * @param reader XML读取器
     */
    public void readXML(XMLableReader reader) {
        // Each call handles one child node, and unrecognised tags are ignored. Parameter and
        // Parameters nodes append without the duplicate-name check.
        if (reader.isChildNode()) {
            String tagName = reader.getTagName();

            //delayplaying属性
            if ("Attributes".equals(tagName)) {
                // A missing showWindow reads as false, unlike the field's starting value of true.
                setShowWindow(reader.getAttrAsBoolean("showWindow",false));
                setDelayPlaying(reader.getAttrAsBoolean("delayPlaying",true));
                setWindowPosition(reader.getAttrAsInt("windowPosition", 1));
                setAlign(reader.getAttrAsInt("align",1));
            } else if("ParameterUI".equals(tagName)){
            	this.setParameterUI((ParameterUI) GeneralXMLTools.readXMLable(reader));
            }  else if("PWTitle".equals(tagName)){
            	this.setParameterWindowTitle(reader.getElementValue());
            } else if ("Parameter".equals(tagName)) {
        		parameters.add(BaseXMLUtils.readParameter(reader));
        		
        	}else if ("Parameters".equals(tagName)) {
        		parameters.addAll(Arrays.asList(BaseXMLUtils.readParameters(reader)));
        	} else if ("Background".equals(tagName)) {
            	this.setBackground(BaseXMLUtils.readBackground(reader));
        	}
        }
    }

    //	 写
    /**
     * 输出XML文件
     * @param writer 编写器
     */
    public void writeXML(XMLPrintWriter writer) {
    	// These attribute names are the ones readXML looks up, so written values read back the
    	// same.
    	writer.startTAG("Attributes")
	    	.attr("showWindow", showWindow)
	        .attr("delayPlaying", delayPlaying)
	    	.attr("windowPosition", windowPosition)
			.attr("align", align)
		.end();
    	writer.startTAG("PWTitle").textNode(this.getParameterWindowTitle()).end();
    	
    	// Written under the ParameterUI tag that readXML passes to GeneralXMLTools.readXMLable.
    	GeneralXMLTools.writeXMLable(writer, parameterUI, "ParameterUI");
    	
    	int size = parameters.size();
    	// Parameters are written one by one in list order.
    	for(int i = 0; i < size; i++) {
    		StableXMLUtils.writeParameter(writer, (Parameter)parameters.get(i));
    	}
    	
    	// The Background node is written only when it differs from the default grey; on reading, a
    	// missing node leaves the field at that same default.
    	if(!ColorBackground.getInstance(new Color(238,238,238)).equals(background)){
    		BaseXMLUtils.writeBackground(writer, background);
    	}
    }
    
    public Object clone() throws CloneNotSupportedException{
    	// super.clone copies the fields shallowly. The UI and the list are replaced below, so the
    	// copy shares neither of them.
    	TemplateParameterAttr tpa = (TemplateParameterAttr)super.clone();
    	
    	if(this.parameterUI!=null){
    		tpa.parameterUI =(ParameterUI) this.parameterUI.clone();
    	}
    	
    	// A new list of cloned parameters, so later edits to the copy's list do not reach this
    	// object.
    	tpa.parameters = new ArrayList();
    	int size = this.parameters.size();
    	for(int i = 0; i < size; i++) {
    		tpa.parameters.add(((Parameter)this.parameters.get(i)).clone());
    	}
    	
    	return  tpa;
    }
    
    public boolean equals(Object obj) {
    	// Compares every field this class stores, using ComparatorUtils.equals for the
    	// object-valued ones.
    	return (obj instanceof TemplateParameterAttr)
    			&& this.delayPlaying == ((TemplateParameterAttr)obj).delayPlaying
    			&& this.showWindow == ((TemplateParameterAttr)obj).showWindow
    	    	&& this.align == ((TemplateParameterAttr)obj).align
    			&& this.windowPosition == ((TemplateParameterAttr)obj).windowPosition
    			&& ComparatorUtils.equals(this.background, ((TemplateParameterAttr)obj).background)
    			&& ComparatorUtils.equals(this.parameters, ((TemplateParameterAttr)obj).parameters)
    			&& ComparatorUtils.equals(this.parameterWindowTitle, ((TemplateParameterAttr)obj).parameterWindowTitle)
    			&& ComparatorUtils.equals(this.parameterUI, ((TemplateParameterAttr)obj).parameterUI);
    }
}
