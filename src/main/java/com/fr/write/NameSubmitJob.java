/*
 * Pairs a name with a SubmitJob, exposing the job both through getSubmitJob and through the
 * generic getObject and setObject accessors. It writes a NameSubmitJob tag holding the name
 * attribute and a SubmitJob child, and reads them back from the attribute pass and the SubmitJob
 * child node.
 */
package com.fr.write;

import com.fr.base.BaseXMLUtils;
import com.fr.base.NameObject;
import com.fr.data.SubmitJob;
import com.fr.general.xml.GeneralXMLTools;
import com.fr.stable.Nameable;
import com.fr.stable.xml.XMLPrintWriter;
import com.fr.stable.xml.XMLable;
import com.fr.stable.xml.XMLableReader;

public class NameSubmitJob extends NameObject implements XMLable, Nameable {
	public static final String XML_TAG = "NameSubmitJob";

	private String name;

	private SubmitJob submitJob;

	public NameSubmitJob() {
		
	}
	
	public NameSubmitJob(String name, SubmitJob job) {
		this.setName(name);
		this.setSubmitJob(job);
	}
	
	/**
	 * 返回名称
	 * @return 名称
	 */
	public String getName() {
		return this.name;
	}


	/**
	 * 设置名称
	 * @param name 名称
	 */
	public void setName(String name) {
		this.name = name;
	}

	public void setObject(Object object) {
		// Casts without checking, so an argument that is not a SubmitJob throws
		// ClassCastException.
		this.submitJob = (SubmitJob) object;
	}

	public Object getObject() {
		return this.submitJob;
	}

	public SubmitJob getSubmitJob() {
		return submitJob;
	}

	public void setSubmitJob(SubmitJob submitJob) {
		this.submitJob = submitJob;
	}

	public void writeXML(XMLPrintWriter writer) {
		writer.startTAG(XML_TAG).attr("name", this.getName());
		GeneralXMLTools.writeXMLable(writer, this.submitJob, "SubmitJob");
		writer.end();
	}

	public void readXML(XMLableReader reader) {
		if (reader.isAttr()) {
			this.setName(reader.getAttrAsString("name", null));
		} else if (reader.isChildNode()) {
			if ("SubmitJob".equals(reader.getTagName())) {
				this.setSubmitJob(BaseXMLUtils.readSubmitJob(reader));
			}
		}
	}

	public Object clone() throws CloneNotSupportedException {
		// Replaces the job in the copy with a clone of this job, so the two do not share it.
		NameSubmitJob nsj = (NameSubmitJob) super.clone();

		if (this.submitJob != null) {
			nsj.submitJob = (SubmitJob) this.submitJob.clone();
		}

		return nsj;
	}
}
