package com.fr.data.impl;

import com.fr.stable.xml.XMLPrintWriter;
import com.fr.stable.xml.XMLable;
import com.fr.stable.xml.XMLableReader;

/**
 * The class to be used for navigate table columns.
 * <p>This class is designed for PageTableRender, as PageTable and PageCellRef were defined,
 * PageTableRender is used to define end column of a PageTable. The information contains the
 * data table and the column of the data table.
 */
public class TableColumn implements XMLable{
    private String tableDataName;
    private int columnIndex;

    /**
     * Default constructor.
     */
    public TableColumn() {

    }

    /**Constructor with tableData name and column index.
     * @param tableDataName the table data name.
     * @param columnIndex the column index.
     *
     * */
    public TableColumn(String tableDataName, int columnIndex){
        this.columnIndex = columnIndex;
        this.tableDataName = tableDataName;
    }

    /**
     * Return the table data name.
     * @return the tableData name.
     */
    public String getTableDataName() {
        return tableDataName;
    }

    /**
     * Set the Table data name.
     * @param tableDataName the table data name.
     */
    public void setTableDataName(String tableDataName) {
        this.tableDataName = tableDataName;
    }

    /**
     * Return the column index.
     * @return the columnIndex
     */
    public int getColumnIndex() {
        return columnIndex;
    }

    /**
     * Set column index.
     * @param columnIndex the column index.
     */
    public void setColumnIndex(int columnIndex) {
        this.columnIndex = columnIndex;
    }

    /**
     * Read from the XML.
     * @param reader the XML reader.
     *
     */
    public void readXML(XMLableReader reader) {
        if(reader.isChildNode()){
            String name = reader.getTagName();
            String value;
            if(name.equals("TableColumnAttr")){
                // Both the table name and the column index are read from the same element,
                // under the keys that writeXML writes.
                if((value = reader.getAttrAsString("table", null)) != null){
                    setTableDataName(value);
                }
                if((value = reader.getAttrAsString("columnIndex", null)) != null){
                    // A non-numeric index throws NumberFormatException.
                    setColumnIndex(Integer.parseInt(value));
                }
            }
        }

    }

    /**
     * Write XML to file.
     * @param writer the XML writer.
     */
    public void writeXML(XMLPrintWriter writer) {
         writer.startTAG("TableColumnAttr").
              attr("table", tableDataName).
              attr("columnIndex", columnIndex).
              end();
    }

    /**
     * Make a clone.
     * @return the clone
     */
    public Object clone() throws CloneNotSupportedException {
        // This is a shallow copy; both fields are immutable or primitive, so nothing else needs
        // copying.
        return super.clone();
    }
}
