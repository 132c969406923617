/*
 * Keeps the seven report-side sources of a Gantt chart: step, planned start and end, actual start
 * and end, progress and item. Each is an untyped object. Each one is written to XML as its own
 * named element holding a single object, and read back by matching that element name. Because
 * reading goes by tag name, the element order in the file does not matter. Cloning first takes the
 * parent's copy and then replaces each field that is FCloneable with its own clone.
 */
package com.fr.chart.chartdata;

import com.fr.base.BaseXMLUtils;
import com.fr.stable.FCloneable;
import com.fr.stable.xml.XMLPrintWriter;
import com.fr.stable.xml.XMLReadable;
import com.fr.stable.xml.XMLableReader;

/**
 * 甘特图的Report定义
 */
public class GanttReportDefinition extends ReportDataDefinition {

	private static final long serialVersionUID = 9023821727217536534L;
    /**
     * Name of the outer element that writeXML opens around the seven definition elements.
     */
    public static final String XML_TAG = "GanttReportDefinition";

    /**
     * Each field holds whatever BaseXMLUtils.readObject produced, or whatever was set directly;
     * the class places no type limit on it.
     */
    private Object step;
    private Object planStart;
    private Object planEnd;
    private Object realStart;
    private Object realEnd;
    private Object progress;
    private Object item;

	public void setRealStart(Object realStart) {
        this.realStart = realStart;
    }

    public Object getRealStart() {
        return realStart;
    }
	
	public void setRealEnd(Object realEnd) {
        this.realEnd = realEnd;
    }

    public Object getRealEnd() {
        return realEnd;
    }

    public void setPlanStart(Object planStart) {
        this.planStart = planStart;
    }

    public Object getPlanStart() {
        return planStart;
    }
    
    public void setPlanEnd(Object planEnd) {
        this.planEnd = planEnd;
    }

    public Object getPlanEnd() {
        return planEnd;
    }

    public void setStep(Object step) {
        this.step = step;
    }

    public Object getStep() {
        return step;
    }

    public void setItem(Object item) {
        this.item = item;
    }

    public Object getItem() {
        return item;
    }

    public void setProgress(Object progress) {
        this.progress = progress;
    }

    public Object getProgress() {
        return progress;
    }

    /**
     * 读取XML
     */
    public void readXML(XMLableReader reader) {
        // The parent class sees each node first. This method then checks the same node against the
        // seven definition tag names.
        super.readXML(reader);

        // Only child nodes are considered. Tags other than the seven below are ignored, and the
        // fields keep their current values.
        if (reader.isChildNode()) {
        	if ("realStartDefinition".equals(reader.getTagName())) {
                // A nested reader walks the inside of the element, and only an "O" child becomes
                // the value. An element without one leaves the field unchanged.
                reader.readXMLObject(new XMLReadable() {
                	
                    public void readXML(XMLableReader reader) {

                        if (reader.isChildNode()) {
                            if ("O".equals(reader.getTagName())) {
                                setRealStart(BaseXMLUtils.readObject(reader));
                            }
                        }
                    }
                });
            }
            else if ("realEndDefinition".equals(reader.getTagName())) {
                reader.readXMLObject(new XMLReadable() {
                    public void readXML(XMLableReader reader) {

                        if (reader.isChildNode()) {
                            if ("O".equals(reader.getTagName())) {
                                setRealEnd(BaseXMLUtils.readObject(reader));
                            }
                        }
                    }
                });
            }
            else if ("planStartDefinition".equals(reader.getTagName())) {
                reader.readXMLObject(new XMLReadable() {
                    public void readXML(XMLableReader reader) {

                        if (reader.isChildNode()) {
                            if ("O".equals(reader.getTagName())) {
                                setPlanStart(BaseXMLUtils.readObject(reader));
                            }
                        }
                    }
                });
            }
            else if ("planEndDefinition".equals(reader.getTagName())) {
                reader.readXMLObject(new XMLReadable() {
                    public void readXML(XMLableReader reader) {

                        if (reader.isChildNode()) {
                            if ("O".equals(reader.getTagName())) {
                                setPlanEnd(BaseXMLUtils.readObject(reader));
                            }
                        }
                    }
                });
            }
            else if ("itemDefinition".equals(reader.getTagName())) {
                reader.readXMLObject(new XMLReadable() {
                    public void readXML(XMLableReader reader) {

                        if (reader.isChildNode()) {
                            if ("O".equals(reader.getTagName())) {
                                setItem(BaseXMLUtils.readObject(reader));
                            }
                        }
                    }
                });
            }
            else if ("progressDefinition".equals(reader.getTagName())) {
                reader.readXMLObject(new XMLReadable() {
                    public void readXML(XMLableReader reader) {

                        if (reader.isChildNode()) {
                            if ("O".equals(reader.getTagName())) {
                                setProgress(BaseXMLUtils.readObject(reader));
                            }
                        }
                    }
                });
            }
            else if ("stepDefinition".equals(reader.getTagName())) {
                reader.readXMLObject(new XMLReadable() {
                    public void readXML(XMLableReader reader) {

                        if (reader.isChildNode()) {
                            if ("O".equals(reader.getTagName())) {
                                setStep(BaseXMLUtils.readObject(reader));
                            }
                        }
                    }
                });
            }
        }
    }

    /**
     * 输出为XML
     */
    public void writeXML(XMLPrintWriter writer) {
        // The tag names written here must match the names readXML checks, or the values will not
        // load back.
        writer.startTAG(XML_TAG);
        // Every one of the seven elements is written, whether or not its value is set.
        writer.startTAG("realStartDefinition");
        BaseXMLUtils.writeObject(writer, getRealStart());
        writer.end();
        writer.startTAG("realEndDefinition");        
        BaseXMLUtils.writeObject(writer, getRealEnd());
        writer.end();
        writer.startTAG("planStartDefinition");        
        BaseXMLUtils.writeObject(writer, getPlanStart());
        writer.end();
        writer.startTAG("planEndDefinition");        
        BaseXMLUtils.writeObject(writer, getPlanEnd());
        writer.end();
        writer.startTAG("stepDefinition");        
        BaseXMLUtils.writeObject(writer, getStep());
        writer.end();
        writer.startTAG("itemDefinition");        
        BaseXMLUtils.writeObject(writer, getItem());
        writer.end();
        writer.startTAG("progressDefinition");        
        BaseXMLUtils.writeObject(writer, getProgress());
        writer.end();
        // Closes the outer element opened with XML_TAG; each startTAG above is paired with the end
        // that follows it.
        writer.end();
    }
		
	public Object clone() throws CloneNotSupportedException {
		// The parent's clone is taken first. Any field that is not FCloneable is then still shared
		// with the copy, because it is only replaced below when it can clone itself.
		GanttReportDefinition reportDefinition = (GanttReportDefinition)super.clone();		
		// Replacing the cloneable fields means later changes made through the copy's definitions
		// do not reach the original's objects.
		if (getRealStart() instanceof FCloneable) {
			reportDefinition.setRealStart(((FCloneable)getRealStart()).clone());
		}
		if (getRealEnd() instanceof FCloneable) {
			reportDefinition.setRealEnd(((FCloneable)getRealEnd()).clone());
		}
		if (getPlanStart() instanceof FCloneable) {
			reportDefinition.setPlanStart(((FCloneable)getPlanStart()).clone());
		}
		if (getPlanEnd() instanceof FCloneable) {
			reportDefinition.setPlanEnd(((FCloneable)getPlanEnd()).clone());
		}
		if (getStep() instanceof FCloneable) {
			reportDefinition.setStep(((FCloneable)getStep()).clone());
		}
		if (getProgress() instanceof FCloneable) {
			reportDefinition.setProgress(((FCloneable)getProgress()).clone());
		}
		if (getItem() instanceof FCloneable) {
			reportDefinition.setItem(((FCloneable)getItem()).clone());
		}
		return reportDefinition;
	}

}
