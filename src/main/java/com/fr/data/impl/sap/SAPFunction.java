/*
 * Holds one SAP function's number, name, group, application and description, set through chaining
 * setters and exported as one table row.
 */
package com.fr.data.impl.sap;

public class SAPFunction {

	private String no;
	private String name;
	private String group;
	private String application;
	private String description;
	
	public SAPFunction() {
		
	}
	
	public SAPFunction setNO(String no) {
		this.no = no;
		return this;
	}
	
	public SAPFunction setName(String name) {
		this.name = name;
		return this;
	}
	
	public SAPFunction setGroup(String group) {
		this.group = group;
		return this;
	}
	
	public SAPFunction setApplication(String application) {
		this.application = application;
		return this;
	}
	
	public SAPFunction setDescription(String description) {
		this.description = description;
		return this;
	}
	
	/**
	 * The row order is fixed: number, name, group, application, description.
	 */
	public String[] toTableModelData() {
		return new String[] {this.no, this.name, this.group, this.application, this.description};
	}
}
