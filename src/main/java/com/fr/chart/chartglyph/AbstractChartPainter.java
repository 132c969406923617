/*
 * Base painter for charts that keeps a list of named objects and a selected index. The index is
 * written to and read back from a LayoutAttr XML element. clone gives the copy its own list of
 * cloned elements, and equality compares both the list and the index.
 */
package com.fr.chart.chartglyph;

import com.fr.base.AbstractPainter;
import com.fr.base.BaseUtils;
import com.fr.base.Utils;
import com.fr.general.ComparatorUtils;
import com.fr.stable.StringUtils;
import com.fr.stable.xml.XMLPrintWriter;
import com.fr.stable.xml.XMLableReader;

import java.util.ArrayList;
import java.util.List;

public abstract class AbstractChartPainter extends AbstractPainter {
    
    private static final long serialVersionUID = -3903716633428879679L;
    
    protected List nameObjectList = new ArrayList();
    
    private int selectedIndex;
    
    public void setSelectedIndex(int index){
    	selectedIndex = index;
    }
    
    public int getSelectedIndex(){
    	return selectedIndex;
    }
    
    public void removeAllNameObject(){
    	this.nameObjectList.clear();
    }
    
	/**
	 * Only a LayoutAttr child element with a non-blank selectedIndex attribute changes the index;
	 * other tags, and a missing or blank attribute, leave the current value as it was.
	 */
	public void readXML(XMLableReader reader) {
		if (reader.isChildNode()) {
			String tagName = reader.getTagName();
			if ("LayoutAttr".equals(tagName)) {
				String selectedIndex = reader.getAttrAsString("selectedIndex", null);
				if(StringUtils.isNotBlank(selectedIndex)) {
					this.setSelectedIndex(Utils.string2Number(selectedIndex).intValue());
				}
			}			
		}
	}
		
    public void writeXML(XMLPrintWriter writer) {
    	writer.startTAG("LayoutAttr")
    		.attr("selectedIndex", selectedIndex)
    		.end();
    }
    
    public Object clone() throws CloneNotSupportedException{
    	AbstractChartPainter ap = (AbstractChartPainter)super.clone();
		// The shallow super.clone would share the list, so the copy gets a new list, and each
		// element is copied through BaseUtils.cloneObject before being added.
		ap.nameObjectList = new ArrayList();
		if(this.nameObjectList.size() > 0){
			for(int i = 0 ; i < this.nameObjectList.size(); i++){
				ap.nameObjectList.add(BaseUtils.cloneObject(this.nameObjectList.get(i)));
			}
		}
    	return ap;
    }
    
    /**
     * 比较是否相同
     */
    public boolean equals(Object obj) {
        // Any AbstractChartPainter subclass can compare equal, because the concrete class is not
        // checked, only the list contents and the selected index.
        if(obj instanceof AbstractChartPainter) {
        	return (ComparatorUtils.equals(((AbstractChartPainter)obj).nameObjectList,this.nameObjectList)&&((AbstractChartPainter)obj).selectedIndex==this.selectedIndex);
        }
        return false;
    }
}
