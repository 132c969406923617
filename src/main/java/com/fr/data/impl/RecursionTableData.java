package com.fr.data.impl;

import com.fr.base.BaseXMLUtils;
import com.fr.base.FRContext;
import com.fr.base.Parameter;
import com.fr.base.TableData;
import com.fr.data.AbstractTableDataSource;
import com.fr.data.TableDataSource;
import com.fr.data.core.DataUtils;
import com.fr.data.core.DataXMLUtils;
import com.fr.file.DatasourceManager;
import com.fr.general.ComparatorUtils;
import com.fr.general.data.DataModel;
import com.fr.script.Calculator;
import com.fr.stable.StringUtils;
import com.fr.stable.xml.XMLPrintWriter;
import com.fr.stable.xml.XMLable;
import com.fr.stable.xml.XMLableReader;

/**
 * Defining a RecursionTableData.
 * <p>Once you have a table data, Recursion can change it into a tree dataSouce. This
 * class can convert a tableDataSource to RecursionTableData.
 */
public class RecursionTableData implements TableData, XMLable {
	/** originalTableDataName.*/
    private String originalTableDataName;
    /** The markfField.*/
    private String markField = "";
    /** The parentMarkField.*/
    private String parentmarkField = "";
    /** The separator.*/
    private String separator = ",";
    /** Limit generation.*/
    private int limitGeneration = -1;
	/** TableDataSource.*/    
    private TableDataSource source;
	/** Connection.*/   
    private Connection con = null;
    /** SQL query.*/
    private String query = "";
    /** Parameters.*/
    private Parameter[] parameters;
    
    /**
     * Creates a data model.
     * 
     * @param calculator
     *      Calculator
     * @return
     *      The data model.
     */
    public DataModel createDataModel(Calculator calculator) {
    	// A named table data takes precedence; the connection and query are used only when the
    	// name resolves to nothing.
    	TableData tableData = createTableData(getOriginalTableDataName());
    	if (tableData == null && getCon() != null) {
    		tableData = new DBTableData(getCon(), getQuery());
    		if(getParameters() != null) {
    			((DBTableData) tableData).setParameters(getParameters());
    		}
    	}
    	if (tableData == null) {
    		return DataModel.EMPTY_DATAMODEL;
    	}
        DataModel orginalDataModel = tableData.createDataModel(calculator);
        // Each field is first matched by column name, then read as a numeric column index. If
        // neither works it stays -1, and a -1 parent field makes RecursionDataModel infer parents
        // from prefixes.
        int markFieldIndex = getIndexByColumnName(orginalDataModel, markField);
        int parentMarkFieldIndex =getIndexByColumnName(orginalDataModel, parentmarkField);
        if (markFieldIndex == -1) {
        	try{
        		markFieldIndex = Integer.parseInt(markField);
        	} catch (Exception e) {
        		markFieldIndex = -1;
        	}
        }
        if (parentMarkFieldIndex == -1) {
        	try{
        		parentMarkFieldIndex = Integer.parseInt(parentmarkField);
        	} catch (Exception e) {
        		parentMarkFieldIndex = -1;
        	}
        }
    	return new RecursionDataModel(orginalDataModel, markFieldIndex, parentMarkFieldIndex);
    }

    /**
     * Creates a data model; the name is not used.
     * 
     * @param calculator
     *      Calculator.
     * @param name
     *      the name of tableData.
     * @return
     *      Data Model
     */
	public DataModel createDataModel(Calculator calculator, String name) {
		return this.createDataModel(calculator);
	}

    /**
     * Creates a data model; the timeout is not used.
     * 
     * @param calculator
     *      Calculator
     * @param timeOut
     *      the timeout.
     * @return
     *      The data model.
     */
	public DataModel createDataModel(Calculator calculator, int timeOut) {
		return this.createDataModel(calculator);
	}
	
	/**
	 * Check whether the DataModle is contain the column.
	 */
 	private int getIndexByColumnName(DataModel dataModel, String columnName) {
		try {
			int colCount = dataModel.getColumnCount();
			for (int i = 0; i < colCount; i ++) {
				if (ComparatorUtils.equals(dataModel.getColumnName(i), columnName))
					return i;
			}
		} catch (Exception e) {
		}

		return -1;
	}

 	/**
 	 * Create a BaseTableData according to the name or DBConfig.
 	 * @param name   the name.
 	 * @return the BaseTableData.
 	 */
 	protected TableData createTableData(String name) {
		// Blank names resolve to null without any lookup.
		if (StringUtils.isBlank(name)) return null;
		TableData tableData = source == null ? null : source.getTableData(name);
		if (tableData == null){
			try {
				tableData = DataUtils.getClonedTableData(DatasourceManager.getInstance(), name);
			} catch (Exception e) {
				FRContext.getLogger().error(e.getMessage(), e);
			}
		} else {
			try {
				tableData = (TableData) tableData.clone();
			} catch (CloneNotSupportedException e) {
				FRContext.getLogger().error(e.getMessage(), e);
				tableData = null;
			}
		}
        
		return tableData;
	}
	
	/**
	 * get the mark field index.
	 * @return the mark field index. 
	 */
	 public int getMarkFieldIndex() {
		try{
			return Integer.parseInt(markField);
		} catch (Exception e) {
			TableData tableData = createTableData(getOriginalTableDataName());
			if (tableData == null && getCon() != null) {
				tableData = new DBTableData(getCon(), getQuery());
				if(getParameters() != null) {
					((DBTableData) tableData).setParameters(getParameters());
				}
			}
			if (tableData == null){
				return -1;
			} else {
				DataModel dataModel = tableData.createDataModel(Calculator.createCalculator());
				try {
					return getIndexByColumnName(dataModel, markField);
				} finally {
					try {
						dataModel.release();
					} catch (Exception ex) {
						FRContext.getLogger().error(ex.getMessage(), ex);
					}
				}
			}
		}
	}
	 
	/**
	 * Set the mark fields.
	 * @param markField the markField.
	 */
	public void setMarkFields(String markField) {
		this.markField = markField;
	}
	
	/**
	 * Get the parent mark fields.
	 * @return the parent mark fields.
	 */
	public String getParentmarkFields() {
		return parentmarkField;
	}
	
	/**
	 * Get the parent mark field index.
	 * @return parent mark field index.
	 */
	public int getParentmarkFieldIndex() {
		try{
			return Integer.parseInt(parentmarkField);
		} catch (Exception e) {
			TableData tableData = createTableData(getOriginalTableDataName());
			if (tableData == null && getCon() != null) {
				tableData = new DBTableData(getCon(), getQuery());
				if(getParameters() != null) {
					((DBTableData) tableData).setParameters(getParameters());
				}
			}
			if (tableData == null){
				return -1;
			} else {
				DataModel dataModel = tableData.createDataModel(Calculator.createCalculator());
				try {
					return getIndexByColumnName(dataModel, parentmarkField);
				} finally {
					try {
						dataModel.release();
					} catch (Exception ex) {
						FRContext.getLogger().error(ex.getMessage(), ex);
					}
				}
			}
		}
	}

	/**
	 * Set the parent mark fields.
	 * @param parentmarkField the parent mark field.
	 */
	public void setParentmarkFields(String parentmarkField) {
		this.parentmarkField = parentmarkField;
	}
	
	/**
	 * Read the xml.
	 * @param reader the XML reader.
	 */
    public void readXML(XMLableReader reader) {
        if (reader.isChildNode()) {
            String tagName = reader.getTagName();
            if ("markFields".equals(tagName)){
            	markField = reader.getElementValue();
            }
            if ("parentmarkFields".equals(tagName)){
            	parentmarkField = reader.getElementValue();
            }
            if ("originalTableDataName".equals(tagName)) {
            	setOriginalTableDataName((reader.getElementValue()));
            }
            // Only connections that carry a class attribute are read.
            if("Connection".equals(tagName) || "Database".equals(tagName)){
                if(reader.getAttrAsString("class", null) == null){
                	//do nothing
                } else {
                     setCon(DataXMLUtils.readXMLConnection(reader));                    
                }
            }
            
           if("Query".equals(tagName)) {
            	setQuery((reader.getElementValue()));
            }
           
           if("Parameters".equals(tagName)) {
           	setParameters(BaseXMLUtils.readParameters(reader));
           }

           if("limitGeneration".equals(tagName)){
        	   limitGeneration = reader.getAttrAsInt("value", -1);
           }
           
           if ("TableDataMap".equals(tagName)) {
        	   source = new SimpleTableDataSource();
        	   source.readXML(reader);
           }
        }
    }
    
    /**
     * Write the xml.
     * @param writer the XML writer.
     */
    public void writeXML(XMLPrintWriter writer) {    	
    	// Only these fields are written, so the connection, query, parameters and separator do not
    	// survive a round trip through writeXML.
    	if (StringUtils.isNotEmpty(markField)){ 
	    	writer.startTAG("markFields");
	    	writer.textNode(new StringBuffer().append(markField).append("").toString());
	        writer.end();
    	}
    	   	
    	if (StringUtils.isNotEmpty(parentmarkField)){
	    	writer.startTAG("parentmarkFields");
	    	writer.textNode(new StringBuffer().append(parentmarkField).append("").toString());
	        writer.end();
    	}
    	
    	
    	if (!StringUtils.isEmpty(getOriginalTableDataName())) {
			writer.startTAG("originalTableDataName");
			writer.textNode(getOriginalTableDataName());
			writer.end();
		}
    	
          
       
        if(limitGeneration > 0){
        	writer.startTAG("limitGeneration").attr("value", limitGeneration).end();
        }
        

    }
    
    /**
     * judge whether the object equals the object.
     * @param object Object.
     * @return true if the two  is equal.
     */
    public boolean equals(Object object) {
        // The source, connection, query and parameters are not compared.
        return object instanceof RecursionTableData &&
               ComparatorUtils.equals(((RecursionTableData)object).markField, markField) &&
               ComparatorUtils.equals(((RecursionTableData)object).parentmarkField, parentmarkField) &&
               ComparatorUtils.equals(((RecursionTableData)object).separator, separator) &&
               ComparatorUtils.equals(((RecursionTableData)object).originalTableDataName, originalTableDataName) &&
               ((RecursionTableData)object).limitGeneration == limitGeneration;
    }
    
    /**
     * write xml with source.
     * @param writer the XML Writer.
     */
    public void writeXMLWithSource(XMLPrintWriter writer) {
    	writeXML(writer);
    	if (source != null) new XMLOPTableDataSource(source).writeXML(writer);
    }
	
	/**
	 * clone the object.
	 * @return the clone.
	 * @throws CloneNotSupportedException
	 */
	public Object clone() throws CloneNotSupportedException{
		RecursionTableData tabledata = (RecursionTableData)super.clone();
		tabledata.setMarkFields(markField);
		tabledata.setParentmarkFields(parentmarkField);
		tabledata.separator = separator;
		tabledata.limitGeneration = limitGeneration;
		tabledata.setCon(getCon());
		tabledata.setQuery(getQuery());
		return tabledata;
	}

	/**
	 * Get the parameter array.
	 * 
	 * @param calculator
	 *            Calculator
	 * @return the parameter array.
	 */
	public Parameter[] getParameters(Calculator calculator) {
		// Parameters come only from the named table data in the local source; otherwise an empty
		// array is returned.
		if (this.source == null 
				|| source.getTableData(this.originalTableDataName) == null){
			return new Parameter[0];
		}
		return source.getTableData(this.originalTableDataName).getParameters(calculator);
	}
	
 	/**
 	 * This is a plain container used to hold the TableDataMap read from XML.
 	 */
 	private static class SimpleTableDataSource extends AbstractTableDataSource {
 	}

	/**
	 * Set the tableDataSource.
	 * @param source the tableData Source.
	 */
	public void setTableDataSource(TableDataSource source) {
		this.source = source;
	}

	/**
	 * Get the originalTableDataName.
	 * @return the originalTableDataName.
	 */
	public String getOriginalTableDataName() {
		return originalTableDataName;
	}

	/**
	 * Set the originalTableDataName.
	 * @param name the name.
	 */
	public void setOriginalTableDataName(String name) {
		this.originalTableDataName = name;
	}
	
	/** 
	 * Get the Connection.
	 * @return the Connection.
	 */
	public Connection getCon() {
		return con;
	}

	/**
	 * Set the Connection.
	 * @param con the connection.
	 */
	public void setCon(Connection con) {
		this.con = con;
	}

	/**
	 * Get the DB query.
	 * @return the DB query.
	 */
	public String getQuery() {
		return query;
	}

	/**
	 * Set the query.
	 * @param query the query.
	 */
	public void setQuery(String query) {
		this.query = query;
	}

	/**
	 * Get Parameters.
	 * @return Parameter[] the array of parameter.
	 */
	public Parameter[] getParameters() {
		return parameters;
	}

	/**
	 * Set the Parameters.
	 * @param parameters the array of parameter.
	 */
	public void setParameters(Parameter[] parameters) {
		this.parameters = parameters;
	}
}
