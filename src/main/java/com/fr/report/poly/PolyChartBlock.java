/*
 * Template chart block of a poly sheet. It holds a chart collection, a name, bounds and optional
 * extra attributes, and reads and writes them as PCBAttr, CC and PolyBlockAttr XML elements.
 * Setting bounds notifies registered listeners. createExecuter clones the block and hands the copy
 * to a ChartBlockExecuter, so execution works on a copy rather than on the template.
 */
package com.fr.report.poly;

import com.fr.chart.chartattr.ChartCollection;
import com.fr.general.xml.GeneralXMLTools;
import com.fr.report.Report;
import com.fr.report.TemplateReport;
import com.fr.report.core.element.executer.ChartBlockExecuter;
import com.fr.report.core.element.executer.PolySheetExecuter;
import com.fr.report.core.expand.DataSourceCalculator;
import com.fr.report.stable.PolyBlockAttr;
import com.fr.stable.StringUtils;
import com.fr.stable.core.PropertyChangeListener;
import com.fr.stable.unit.FU;
import com.fr.stable.unit.UNIT;
import com.fr.stable.unit.UnitRectangle;
import com.fr.stable.xml.XMLPrintWriter;
import com.fr.stable.xml.XMLReadable;
import com.fr.stable.xml.XMLableReader;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Map;

/**
 * 复合模板图表块
 */


public class PolyChartBlock implements TemplateBlock {

    private ChartCollection  cc;         //图表集

    private String    blockName;    //名

    /**
     * Null until setBounds or readXML sets it; getBounds then returns null.
     */
    private UnitRectangle bounds;
    
    /**
     * Created lazily by getBlockAttr; while null it is neither cloned nor written to XML.
     */
    private PolyBlockAttr blockAttr;

    private Report report;
    
    /**
     * Notified by firePropertyChange on every setBounds; clone gives each copy an empty list.
     */
    private List createListeners = new ArrayList();
    
    public PolyChartBlock() {

    }

    public PolyChartBlock(ChartCollection  cc) {
        this.cc = cc;
    }
    
    /**
     * 这个图表块的图表集. 可以是图表
     * @return 图表集.
     */
    public ChartCollection getChartCollection() {
    	return cc;
    }
    
    /**
     *  设置图表集.
     * @param cc 图表集
     */
    public void setChartCollection(ChartCollection cc) {
        this.cc = cc;
    }
    
    /**
     *  返回块的名字
     *  @return 返回块名字
     *
     */
    public String getBlockName() {
    	return blockName;
    }


    /**
     *  设置块的名字
     * @param blockName 块的名称
     *
     */
    public void setBlockName(String blockName) {
    	this.blockName = blockName;
    }
    
    /**
	 * 是否是格子形式.
	 */
	public boolean isCells() {
		return false;
	}

	/**
	 * 取得块的扩充属性, 除与单元格相关的属性外的其它属性
	 * @return 属性对象
	 */
	public PolyBlockAttr getBlockAttr() {
		if(blockAttr==null){
			blockAttr = new PolyBlockAttr();
		}
		return blockAttr;
	}
	
	/**
	 * 设置块的扩充属性, 除与单元格相关的属性外的其它属性
	 */
	public void setBlockAttr(PolyBlockAttr blockAttr) {
		this.blockAttr = blockAttr;
	}

    /**
     *  块所占区域
     * @return 块所占区域.
     */
    public UnitRectangle getBounds() {
    	if(bounds==null){
    		return null;
    	}
  		// Returns a copy, so changing the result does not move the block; use setBounds for that.
  		return new  UnitRectangle(this.bounds);
    }

    /**
     *  设置块的位置
     * @param bounds 块位置
     */
    public void setBounds(UnitRectangle bounds) {
        // Negative coordinates are clamped to zero on the passed rectangle itself, which is then
        // stored without copying; the argument must not be null. E.g. x -5, y 3 becomes x 0, y 3.
        if (bounds.x.less_than_zero()) {
        	bounds.x = UNIT.ZERO;
        }
        if (bounds.y.less_than_zero()) {
        	bounds.y = UNIT.ZERO;
        }
        this.bounds = bounds;
        // Listeners run after the new bounds are stored, so they see the clamped values.
        firePropertyChange();
    }

    /**
     * 块含有的执行器.
     */
    public DataSourceCalculator createExecuter(TemplateReport report, Map columnValueMap, PolySheetExecuter sheetExecuter) {
    	PolyChartBlock clonedChartBlock;
    	try {
			// The executer gets a clone, so per-run changes stay off this template block.
			clonedChartBlock = (PolyChartBlock) this.clone();
		} catch (CloneNotSupportedException e) {
			throw new RuntimeException(e);//按理此处不可能有异常..
		}
		// A null map becomes an empty one, so the executer never receives null.
		if(columnValueMap==null){
			columnValueMap = Collections.EMPTY_MAP;
		}
		return new ChartBlockExecuter(report, clonedChartBlock, columnValueMap, sheetExecuter);
	}
    
    
    /**
     * Copies name, bounds and attributes, but not the chart collection, into a result chart block.
     * A null target does nothing, and bounds must already be set since they are cloned
     * unconditionally.
     */
    public void cloneWidthoutCC(ResultChartBlock newBkCb) throws CloneNotSupportedException{
    	if(newBkCb==null) {
            return;
        }
    	newBkCb.blockName = blockName;
    	newBkCb.bounds = (UnitRectangle)bounds.clone();
    	if (blockAttr != null) {
			newBkCb.blockAttr = (PolyBlockAttr)blockAttr.clone();
		}
    }
    
    public void firePropertyChange() {
    	// Iterates from the end, so the most recently added listener is notified first.
    	for (int i = createListeners.size() - 1; i >=0 ; i--) {
    		((PropertyChangeListener)createListeners.get(i)).propertyChange();
    	}
	}
    
    public void addPropertyListener(PropertyChangeListener listener) {
		// A listener already present (by equals) is replaced at its place, so no duplicates
		// accumulate.
		int index = createListeners.indexOf(listener);
		if (index == -1) {
			createListeners.add(listener);	
		} else {
			createListeners.set(index, listener);
		}
	}


    public void readXML(XMLableReader reader) {

        // Only child elements are handled; any other node or tag name is ignored.
        if (reader.isChildNode()) {

            String tagName = reader.getTagName();
            if ("PCBAttr".equals(tagName)) {
                this.setBlockName(reader.getAttrAsString("blockName", ""));

                // Missing coordinates default to 0 FU, and going through setBounds clamps
                // negatives and notifies listeners: x -10, width 200 gives x 0, width 200.
                this.setBounds(new UnitRectangle(FU.getInstance(reader.getAttrAsLong("x", 0)),
                         FU.getInstance(reader.getAttrAsLong("y", 0)),
                         FU.getInstance(reader.getAttrAsLong("width", 0)),
                         FU.getInstance(reader.getAttrAsLong("height", 0))));
            } else if ("CC".equals(tagName)) {
                // The CC element wraps the chart collection, so it is read one level deeper as a
                // nested object.
                reader.readXMLObject(new XMLReadable() {
                    public void readXML(XMLableReader reader) {
                        PolyChartBlock.this.setChartCollection((ChartCollection)reader.readXMLObject(new ChartCollection()));
                    }
                });
            } else if("PolyBlockAttr".equals(tagName)){
            	this.setBlockAttr((PolyBlockAttr)GeneralXMLTools.readXMLable(reader));
            }
        }
    }

    public void writeXML(XMLPrintWriter writer) {

        writer.startTAG("PCBAttr");

        // An empty name and null bounds are omitted, which readXML turns back into an empty name
        // and a zero rectangle.
        if (StringUtils.isNotEmpty(blockName)) {
            writer.attr("blockName", blockName);
        }
        if (bounds != null) {
            writer.attr("x", bounds.x.toFU()).attr("y", bounds.y.toFU()).attr("width", bounds.width.toFU()).attr("height", bounds.height.toFU());
        }
        writer.end();
        if (cc != null) {
            writer.startTAG("CC");
            cc.writeXML(writer);
            writer.end();
        }
        if(blockAttr!=null){
        	GeneralXMLTools.writeXMLable(writer, blockAttr, "PolyBlockAttr");
        }
    }

    /**
     * 克隆方法
     * @return 克隆的对象
     * @exception CloneNotSupportedException 克隆异常
     *
     */
    public Object clone() throws CloneNotSupportedException {
    	// Object.clone copies fields shallowly, so the mutable members are replaced with their own
    	// copies below.
    	PolyChartBlock cb = (PolyChartBlock)super.clone();
    	// A fresh list keeps the copy's bounds changes from notifying the original's listeners.
    	cb.createListeners = new ArrayList();
    	if (bounds != null) {
            cb.bounds = (UnitRectangle)bounds.clone();
        }
        if (StringUtils.isNotEmpty(blockName)) {
        	cb.blockName = blockName;
        }
        if (cc != null) {
            cb.cc = (ChartCollection) cc.clone();
        }
        if (blockAttr != null) {
			cb.blockAttr = (PolyBlockAttr)blockAttr.clone();
		}
        return cb;
    }
}
