/*
 * Holds one editable report sheet and turns it into result reports. Its cells and float elements
 * live in the inherited block, and it carries optional sheet, layer and write attributes. Each
 * execute variant passes a mode number to _execute, which works on a clone. Mode 0 with layer
 * attributes builds a paged or layer report; every other case hands the clone to
 * ReportElementContext. readXML lets the superclass read first, then routes each child tag,
 * merging workbook-level tags into the owning book by the book's first report name and the file's
 * XML version. When rows or columns are inserted or deleted, __mod_column_row rewrites cell
 * references held in headers, footers, submit settings and value checks.
 */
package com.fr.report.worksheet;

import com.fr.base.Formula;
import com.fr.base.MOD_COLUMN_ROW;
import com.fr.base.Parameter;
import com.fr.base.TableData;
import com.fr.data.core.DataXMLUtils;
import com.fr.general.ComparatorUtils;
import com.fr.io.attr.ReportExportAttr;
import com.fr.main.TemplateWorkBook;
import com.fr.main.headerfooter.FormulaHFElement;
import com.fr.main.headerfooter.HFElement;
import com.fr.main.headerfooter.ReportHF;
import com.fr.main.parameter.ReportParameterAttr;
import com.fr.page.stable.ReportPageAttr;
import com.fr.report.AbstractECReport;
import com.fr.report.AnalyECReport;
import com.fr.report.AnalyReport;
import com.fr.report.ElementCaseBlockImplement;
import com.fr.report.ResultReport;
import com.fr.report.TemplateReport;
import com.fr.report.WriteECReport;
import com.fr.report.cell.CellElement;
import com.fr.report.cell.DefaultTemplateCellElement;
import com.fr.report.cell.FloatElement;
import com.fr.report.cell.TemplateCellCaseCreator;
import com.fr.report.cell.TemplateCellElement;
import com.fr.report.core.calc.layer.LayerReport;
import com.fr.report.core.calc.layer.PagedReport;
import com.fr.report.core.element.ReportElementContext;
import com.fr.report.elementcase.TemplateElementCase;
import com.fr.report.elementcase.mod.InsertDeleteRowOrColumnAction;
import com.fr.report.form.FormECReport;
import com.fr.report.page.PageReport;
import com.fr.report.stable.LayerReportAttr;
import com.fr.report.stable.WorkSheetAttr;
import com.fr.report.write.BuiltInSQLSubmiter;
import com.fr.report.write.ReportWriteAttr;
import com.fr.report.write.Submiter;
import com.fr.stable.ColumnRow;
import com.fr.stable.StringUtils;
import com.fr.stable.xml.XMLPrintWriter;
import com.fr.stable.xml.XMLReadable;
import com.fr.stable.xml.XMLableReader;
import com.fr.web.attr.ReportWebAttr;
import com.fr.write.ValueVerifier;
import com.fr.write.config.ColumnConfig;
import com.fr.write.config.DMLConfig;
import com.fr.xml.ReportXMLUtils;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Map;

/**
 * Serves as both the template report and the element case, so getTemplateReport can return the
 * sheet itself.
 */
public class WorkSheet extends AbstractECReport implements TemplateReport, TemplateElementCase {

    private static final long serialVersionUID = -8922304295595224713L;
    /**
     * Version threshold compared with the reader's XML version in nowWorkBook; only files below it
     * have their TableDataMap and ReportParameterAttr tags read there.
     */
    private static final double NUM = 6.5D;

    /**
     * Null until set or read from XML; readXML reuses an existing instance, so a second
     * WorkSheetAttr tag fills the same object.
     */
    private WorkSheetAttr workSheetAttr = null;
    /**
     * When non-null, mode-0 execution yields a layer or paged report instead of going through
     * ReportElementContext.
     */
    private LayerReportAttr layerReportAttr = null;
    /**
     * Submit and value-check settings; readXML replaces it with a freshly read object each time
     * its tag appears, and __mod_column_row rewrites cell references inside it.
     */
    protected ReportWriteAttr reportWriteAttr;

    /**
     * Read and written in this class only through isAlreadySetFocus and setFocus.
     */
    private boolean focus = false;

    /**
     * Compared with the workbook's first report name in readNotEmptyWorkBook to choose how
     * workbook-level tags are read.
     */
    public static final String REPORT_NAME_COMPATIBLE0651WORKSHEET = "Compatible0651WorkSheet";

    public boolean isAlreadySetFocus() {
        return focus;
    }

    public void setFocus(boolean focus) {
        this.focus = focus;
    }

    public TemplateWorkBook getTemplateWorkBook() {
        // Casts the inherited book; readXML checks the result for null before reading any
        // workbook-level tag.
        return (TemplateWorkBook) super.getBook();
    }

    public void setTemplateWorkBook(TemplateWorkBook book) {
        super.setBook(book);
    }

    public TemplateReport getTemplateReport() {
        return this;
    }

    public ReportWriteAttr getReportWriteAttr() {
        return reportWriteAttr;
    }

    public void setReportWriteAttr(ReportWriteAttr reportWriteAttr) {
        this.reportWriteAttr = reportWriteAttr;
    }

    @Override
    public void addCellElement(TemplateCellElement cellElement) {
        isAlreadySetFocus();
        super.addCellElement(cellElement);
    }

    @Override
    public void addCellElement(TemplateCellElement cellElement, boolean redo) {
        isAlreadySetFocus();
        super.addCellElement(cellElement, redo);
    }

    @Override
    public boolean removeCellElement(TemplateCellElement cellElement) {
        isAlreadySetFocus();
        return super.removeCellElement(cellElement);
    }

    @Override
    public TemplateCellElement getTemplateCellElement(int col, int row) {
        // Narrows the inherited lookup to the template cell type, which is the type
        // createDefaultCellElementCase and setCellElementList produce.
        return (TemplateCellElement) super.getCellElement(col, row);
    }

    @Override
    public TemplateCellElement removeTemplateCellElement(int col, int row) {
        return (TemplateCellElement) super.removeCellElement(col, row);
    }

    /**
     * Reads one entry of a TableDataMap into the workbook under the entry's name attribute,
     * ignoring attribute callbacks. A NameTableData entry wraps its TableData one level deeper, so
     * a nested reader acts only on the TableData child; any other tag is read as table data
     * directly. The name is taken before descending because the nested reader sits on a different
     * node.
     */
    private void compatibleTableDataRead(XMLableReader reader) {
        if (!reader.isChildNode()) {
            return;
        }

        final String name = reader.getAttrAsString("name", null);
        if (ComparatorUtils.equals("NameTableData", reader.getTagName())) {
            reader.readXMLObject(new XMLReadable() {
                @Override
                public void readXML(XMLableReader reader) {
                    if (ComparatorUtils.equals(reader.getTagName(), "TableData")) {
                        TableData tableData = DataXMLUtils.readXMLTableData(reader);
                        WorkSheet.this.getTemplateWorkBook().putTableData(name, tableData);
                    }
                }
            });
        } else {
            TableData tableData = DataXMLUtils.readXMLTableData(reader);
            getTemplateWorkBook().putTableData(name, tableData);
        }
    }
    
    public WorkSheetAttr getWorkSheetAttr() {
        return workSheetAttr;
    }

    public void setWorkSheetAttr(WorkSheetAttr workSheetAttr) {
        this.workSheetAttr = workSheetAttr;
    }

    public LayerReportAttr getLayerReportAttr() {
        return layerReportAttr;
    }

    public void setLayerReportAttr(LayerReportAttr layerReportAttr) {
        this.layerReportAttr = layerReportAttr;
    }

    /**
     * 得到分页报表的时候, 可能会有paged report
     */
    public PageReport execute(Map env) {
        // Mode 0 is the only mode in which _execute can return a LayerReport or PagedReport.
        return (PageReport) _execute(env, 0);
    }
    
    public AnalyReport execute4Analysis(Map env) {
        // Analysis and edit both run mode 3 and differ only in how the result is cast.
        return (AnalyReport) _execute(env, 3);
    }
    
    public AnalyECReport execute4Edit(Map env) {
        return (AnalyECReport) _execute(env, 3);
    }
    
    public WriteECReport execute4Write(Map env) {
        // Mode 1 for write results and mode 2 for form results, both through ReportElementContext.
        return (WriteECReport) _execute(env, 1);
    }
    
    public FormECReport execute4Form(Map env) {
        return (FormECReport) _execute(env, 2);
    }

    /**
     * 最终执行
     * @param env 环境参数
     * @param type 运行的复杂程度
     * @return 报表
     */
    public ResultReport _execute(Map env, int type) {
        WorkSheet reportGot;
        try {
            // Execution works on a clone, whose sheet, layer and write attributes are deep copies,
            // so the result does not share those objects with this template.
            reportGot = (WorkSheet) this.clone();
        } catch (CloneNotSupportedException e) {
            throw new RuntimeException(e);
        }

        if (env == null) {
            // From here on env is never null; a null argument becomes the shared empty map.
            env = Collections.EMPTY_MAP;
        }

        // Only mode 0 consults the layer attributes, read from this sheet while the report is
        // built on the clone. For example, with page query on and 50 per page, a PagedReport is
        // built with 50; with page query off, a LayerReport.
        if (type == 0 && layerReportAttr != null) {
            if (this.layerReportAttr.isPageQuery()) {
                return new PagedReport(reportGot, env, layerReportAttr.getCountPerPage());
            } else {
                return new LayerReport(reportGot, env);
            }
        } else {
            // Any other mode, or mode 0 without layer attributes, runs through
            // ReportElementContext with the clone's own table data source.
            ReportElementContext context = new ReportElementContext(reportGot, env, null, reportGot.getTableDataSource());

            return context.execute(type);
        }
    }

    public void readXML(XMLableReader reader) {
        // The superclass reads the node first; the branches below act only on child nodes.
        super.readXML(reader);
        if (reader.isChildNode()) {
            String tagName = reader.getTagName();
            
            if (getTemplateWorkBook() != null) {
                // Workbook-level tags are handled before the sheet's own dispatch; none of their
                // tag names matches a branch below, so each is read once.
                reader = readNotEmptyWorkBook(reader, tagName);
            }
            /**
             * report excel 或者 report vid 带来的功效, workSheetAttr有可能被set两次
             */
            if("WorkSheetAttr".equals(tagName)) {
                if (this.workSheetAttr == null) {
                    this.workSheetAttr = new WorkSheetAttr();
                }
                reader.readXMLObject(this.workSheetAttr);
            } else if("ReportWriteAttr".equals(tagName)) {
                // Unlike WorkSheetAttr, a fresh object replaces any earlier one.
                ReportWriteAttr rwa = new ReportWriteAttr();
                reader.readXMLObject(rwa);
                setReportWriteAttr(rwa);
            } else if ("LayerAttr".equals(tagName)) {
                // Boolean.valueOf gives false for null or any text other than true, and false
                // leaves the current layer attributes as they are instead of clearing them.
                boolean isLayerReport = Boolean.valueOf(reader.getElementValue());
                if(isLayerReport) {
                    this.setLayerReportAttr(new LayerReportAttr());
                }
            } else if ("ElementCase".equals(tagName)) {
            	setElementCase(reader);
            } else if ("LayerReportAttr".equals(tagName)) {
                // Reuses an object created by an earlier LayerAttr tag, so both tags fill the same
                // instance.
                if (this.getLayerReportAttr() == null) {
                    this.setLayerReportAttr(new LayerReportAttr());
                }
                reader.readXMLObject(this.getLayerReportAttr());
            } else if (tagName.equals("SheetRegion")) {
                // Page repeat settings arrive as attributes of this tag, not as child nodes.
                setSheetRegion(null, reader);
            } else if ("ReportPageAttr".equals(tagName)) {
                // Replaces any page attributes created earlier, including those SheetRegion
                // created if that tag came first.
                ReportPageAttr reportPageAttr = new ReportPageAttr();
                reader.readXMLObject(reportPageAttr);
                this.setReportPageAttr(reportPageAttr);
            } else if (tagName.equals("CellElementList")) {
            	setCellElementList(reader);
            } else if (tagName.equals("FloatElementList")) {
                // Float elements are first collected with the block passed as context, then added
                // to the block one by one in read order.
                List floatElementList = new ArrayList();
                ReportXMLUtils.readFloatElementList(reader, floatElementList, block);
                int len = floatElementList.size();
                for (int i = 0; i < len; i++) {
                    block.addFloatElement((FloatElement) floatElementList.get(i));
                }
            }
        }
    }

	private void setElementCase(XMLableReader reader) {
		// Hands every child of the ElementCase node to the block's own reader; attribute callbacks
		// are skipped.
		reader.readXMLObject(new XMLReadable() {
		    public void readXML(XMLableReader reader) {
		        if (reader.isChildNode()) {
		            block.readXML(reader);
		        }
		    }
		});
	}

	private void setCellElementList(XMLableReader reader) {
		reader.readXMLObject(new XMLReadable() {
		    public void readXML(XMLableReader reader) {
		        if (reader.isChildNode()) {
		            // Each child becomes a fresh template cell that reads its own content, then is
		            // added through this sheet's addCellElement with redo set to false.
		            TemplateCellElement cellElement = new DefaultTemplateCellElement();
		            reader.readXMLObject(cellElement);
		            WorkSheet.this.addCellElement((CellElement) cellElement, false);
		        }
		    }
		});
	}

	private void setSheetRegion(String tagName, XMLableReader reader) {
		String attr;
		// Copies repeat ranges from SheetRegion attributes onto the page attributes, creating
		// those when absent. Each attribute is optional, and a non-integer value is stored as -1;
		// for example, prhf="2" with drf="x" sets the header row start to 2 and its end to -1.
		ReportPageAttr reportPageAttr = getReportPageAttr();
		if (reportPageAttr == null) {
		    reportPageAttr = new ReportPageAttr();
		    setReportPageAttr(reportPageAttr);
		}
		// 有重复的px:headerRow时
		if ((attr = reader.getAttrAsString("prhf", null)) != null) {
		    reportPageAttr.setRepeatHeaderRowFrom(parseIntWithoutException(attr));
		}
		if ((attr = reader.getAttrAsString("drf", null)) != null) {
		    reportPageAttr.setRepeatHeaderRowTo(parseIntWithoutException(attr));
		}
		// 有重复的px:footerRow时
		if ((attr = reader.getAttrAsString("prff", null)) != null) {
		    reportPageAttr.setRepeatFooterRowFrom(parseIntWithoutException(attr));
		}
		if ((attr = reader.getAttrAsString("frff", null)) != null) {
		    reportPageAttr.setRepeatFooterRowTo(parseIntWithoutException(attr));
		}
		// 有重复的px:headerColumn时
		if ((attr = reader.getAttrAsString("pcht", null)) != null) {
		    // Only an end is given for the header column, so the start is fixed at 0; pcht="3"
		    // sets from 0 and to 3.
		    reportPageAttr.setRepeatHeaderColumnFrom(0);
		    reportPageAttr.setRepeatHeaderColumnTo(parseIntWithoutException(attr));
		}
		// 有重复的px:footerColumn时
		if ((attr = reader.getAttrAsString("pcff", null)) != null) {
		    reportPageAttr.setRepeatFooterColumnFrom(parseIntWithoutException(attr));
		}
	}

	private XMLableReader readNotEmptyWorkBook(XMLableReader reader, String tagName) {
		// A book whose first report name matches the constant has web, parameter and export tags
		// read straight into its attributes, each created when absent; any other book goes to
		// nowWorkBook. The same reader is returned.
		if (REPORT_NAME_COMPATIBLE0651WORKSHEET.equals(getTemplateWorkBook().getReportName(0))) {
		    if ("TableDataMap".equals(tagName)) {
		        reader.readXMLObject(new XMLReadable() {
		            public void readXML(XMLableReader reader) {
		                if (reader.isAttr()) {
		                    // On the attribute callback the book's table data is cleared, so the
		                    // map read here replaces the book's table data rather than adding to
		                    // it.
		                    WorkSheet.this.getTemplateWorkBook().clearAllTableData();
		                }

		                WorkSheet.this.compatibleTableDataRead(reader);
		            }
		        });
		    } else if ("ReportWebAttr".equals(tagName)) {
		        ReportWebAttr reportWebAttr = getTemplateWorkBook().getReportWebAttr();
		        if (reportWebAttr == null) {
		            reportWebAttr = new ReportWebAttr();
		            getTemplateWorkBook().setReportWebAttr(reportWebAttr);
		        }
		        reader.readXMLObject(reportWebAttr);
		    } else if ("ReportParameterAttr".equals(tagName)) {
		        ReportParameterAttr parameterAttr = getTemplateWorkBook().getReportParameterAttr();
		        if (parameterAttr == null) {
		            parameterAttr = new ReportParameterAttr();
		            getTemplateWorkBook().setReportParameterAttr(parameterAttr);
		        }
		        reader.readXMLObject(parameterAttr);
		    } else if ("ReportExportAttr".equals(tagName)) {
		        ReportExportAttr rea = getTemplateWorkBook().getReportExportAttr();
		        if (rea == null) {
		            rea = new ReportExportAttr();
		            getTemplateWorkBook().setReportExportAttr(rea);
		        }
		        reader.readXMLObject(rea);
		    }
		} else {
			nowWorkBook(reader, tagName);
		}
		return reader;
	}

	private void nowWorkBook(XMLableReader reader, String tagName) {
		// Below version NUM, table data is read entry by entry, and parameters are merged: with no
		// book attribute the read one is adopted, otherwise each read parameter is added to it, so
		// a book holding A and a file holding B end up with A and B.
		if (reader.getXMLVersion().getVersion() < NUM) {
		    if ("TableDataMap".equals(tagName)) {
		        reader.readXMLObject(new XMLReadable() {
		            public void readXML(XMLableReader reader) {
		                WorkSheet.this.compatibleTableDataRead(reader);
		            }
		        });
		    } else if ("ReportParameterAttr".equals(tagName)) {
		    	ReportParameterAttr tempParaAttr = new ReportParameterAttr();
		    	reader.readXMLObject(tempParaAttr);
		        if (getTemplateWorkBook().getReportParameterAttr() == null) {
		        	getTemplateWorkBook().setReportParameterAttr(tempParaAttr);
		        } else {
		        	Parameter[] parameters = tempParaAttr.getParameters();
		        	for (int i = 0; i < parameters.length; i++) {
		        		getTemplateWorkBook().getReportParameterAttr().addParameter(parameters[i]);
		        	}
		        }
		    }
		}

		if (getTemplateWorkBook() != null && "ReportWebAttr".equals(tagName)) {
		    // When the version check fails, the tag is left unread.
		    if (!reader.getXMLVersion().isAfterREPORT_REFECT_FOR65_XML_VERSION() ) {
		        ReportWebAttr rwa = new ReportWebAttr();
		        reader.readXMLObject(rwa);
		        webReportAtr(rwa);
		    }
		} else if (getTemplateWorkBook() != null && "ReportExportAttr".equals(tagName)) {
                //如果workBook缺少导出，使用workSheet的
                if (getTemplateWorkBook().getReportExportAttr() == null) {
                    ReportExportAttr rea = new ReportExportAttr();
                    getTemplateWorkBook().setReportExportAttr(rea);
                    reader.readXMLObject(rea);
        }
            }
	}

    private void webReportAtr(ReportWebAttr rwa) {
        // Merges web attributes read from the sheet into the book's, filling only what the book
        // lacks. With no book attributes the read object is adopted whole. Otherwise page and
        // write settings are adopted when missing, or only their toolbar managers when those are
        // missing. Background and printer are adopted only when absent, and the title only when
        // the incoming one is non-blank and the book's is blank.
        ReportWebAttr webAtr = getTemplateWorkBook().getReportWebAttr();
        if (webAtr == null) {
            getTemplateWorkBook().setReportWebAttr(rwa);
        } else {
            //合并
            if (rwa.getWebPage() != null) {
                if (webAtr.getWebPage() == null) {
                    webAtr.setWebPage(rwa.getWebPage());
                } else {
                    if (webAtr.getWebPage().getToolBarManagers() == null) {
                        webAtr.getWebPage().setToolBarManagers(rwa.getWebPage().getToolBarManagers());
                    }
                }
            }
            if (rwa.getWebWrite() != null) {
                if (webAtr.getWebWrite() == null) {
                    webAtr.setWebWrite(rwa.getWebWrite());
                } else {
                    if (webAtr.getWebWrite().getToolBarManagers() == null) {
                        webAtr.getWebWrite().setToolBarManagers(rwa.getWebWrite().getToolBarManagers());
                    }
                }
            }

            if (rwa.getBackground() != null) {
                if (webAtr.getBackground() == null) {
                    webAtr.setBackground(rwa.getBackground());
                }
            }

            if (rwa.getPrinter() != null) {
                if (webAtr.getPrinter() == null) {
                    webAtr.setPrinter(rwa.getPrinter());
                }
            }

            // CSS and JS imports are appended rather than filled in, so every import read from the
            // sheet is added after the book's own.
            int css2 = rwa.getCSSImportCount();
            for (int i = 0; i < css2; i++) {
                webAtr.addCSSImport(rwa.getCSSImport(i));
            }

            int js2 = rwa.getJSImportCount();
            for (int i = 0; i < js2; i++) {
                webAtr.addJSImport(rwa.getJSImport(i));
            }

            if (StringUtils.isNotBlank(rwa.getTitle()) && StringUtils.isBlank(webAtr.getTitle())) {
                webAtr.setTitle(rwa.getTitle());
            }
        }
    }

    /**
     * Lenient parse for SheetRegion attributes: "12" gives 12, while "1.5" or "abc" gives -1.
     */
    private int parseIntWithoutException(String value) {
        try {
            return Integer.parseInt(value);
        } catch (NumberFormatException e) {
            return -1;
        }
    }

    public void writeXML(XMLPrintWriter writer) {
        // Writes the superclass content first, then each present attribute in the order sheet,
        // layer, write; absent ones emit nothing.
        super.writeXML(writer);
        if (this.workSheetAttr != null) {
            this.workSheetAttr.writeXML(writer);
        }
        if (this.layerReportAttr != null) {
            this.layerReportAttr.writeXML(writer);
        }
        ReportWriteAttr rw = this.getReportWriteAttr();
        if(rw != null) {
            rw.writeXML(writer);
        }
    }

    public boolean equals(Object o) {
        // Adds the three attribute objects to the superclass comparison and requires the other
        // object to be a WorkSheet.
        return o instanceof WorkSheet && super.equals(o)
                && ComparatorUtils.equals(this.workSheetAttr, ((WorkSheet) o).workSheetAttr)
                && ComparatorUtils.equals(this.layerReportAttr, ((WorkSheet) o).layerReportAttr)
                && ComparatorUtils.equals(this.reportWriteAttr, ((WorkSheet) o).reportWriteAttr);
    }

    public void cloneWithoutCellCase(AbstractECReport rpt) throws CloneNotSupportedException {
        isAlreadySetFocus();
        super.cloneWithoutCellCase(rpt);
    }

    /**
     * Deep-copies WorkSheetAttr, LayerReportAttr and ReportWriteAttr, so edits through a clone do
     * not show in the original.
     */
    public Object clone() throws CloneNotSupportedException {
        WorkSheet rp = (WorkSheet) super.clone();
        if (this.workSheetAttr != null) {
            rp.workSheetAttr = (WorkSheetAttr) this.workSheetAttr.clone();
        }
        if (this.layerReportAttr != null) {
            rp.layerReportAttr = (LayerReportAttr) this.layerReportAttr.clone();
        }
        if (this.reportWriteAttr != null) {
            rp.reportWriteAttr = (ReportWriteAttr) this.reportWriteAttr.clone();
        }
        return rp;
    }

    @Override
    protected ElementCaseBlockImplement createElementCaseBlockImplement() {
        // Cells in this sheet's block are created through the shared template cell creator
        // instance.
        return new TemplateElementCaseBlockImplement(TemplateCellCaseCreator.getInstance());
    }

    protected CellElement createDefaultCellElementCase() {
        // Default cell type for the inherited cell handling, the same type setCellElementList
        // reads.
        return new DefaultTemplateCellElement();
    }

    protected Object __mod_column_row(MOD_COLUMN_ROW mcr) {

        // A null from the superclass ends the work with null, so no header, footer, submit or
        // summary setting is touched. Otherwise each of those is adjusted in that order, and the
        // action itself is returned.
        if(super.__mod_column_row(mcr) == null){
            return null;
        }

        this.setFormula(mcr);
        //1.分页或表单提交里有列或者行号
        ReportWriteAttr raa = this.reportWriteAttr;
        if(raa != null){
            for (int i = 0, size = raa.getSubmiterCount(); i < size; i++) {
                Submiter submiter = raa.getSubmiter(i);
                // Only built-in SQL submitters with a database action carry column settings to
                // adjust.
                if(submiter instanceof BuiltInSQLSubmiter
                        && ((BuiltInSQLSubmiter) submiter).getDBManipulation() != null) {
                    DMLConfig insert = ((BuiltInSQLSubmiter) submiter).getDBManipulation().getDmlConfig();
                    int columnConfigCount = insert.getColumnConfigCount();
                    for (int j = 0; j < columnConfigCount; j++) {
                        ColumnConfig columnConfig = insert.getColumnConfig(j);
                        Object columnValue = columnConfig.getColumnValue();
                        // A plain cell reference is replaced by the mapped one through
                        // setColumnValue, while a formula is adjusted in place; other values stay
                        // as they are.
                        if(columnValue instanceof ColumnRow) {
                            columnConfig.setColumnValue(mcr.mod_columnrow((ColumnRow) columnValue));
                        }else if(columnValue instanceof Formula) {
                            ((Formula) columnValue).modColumnRow(mcr);
                        }
                    }
                }
            }
            //2.数据校验
            for (int i = 0, size = raa.getValueVerifierCount(); i < size; i++) {
                ValueVerifier vv = raa.getValueVerifier(i);
                if(vv != null) {
                    // Null verifiers and verifiers without a formula are skipped.
                    if(vv.getFormula() != null) {
                        vv.getFormula().modColumnRow(mcr);
                    }
                }
            }
        }

        // The summary settings move only for insert or delete actions, and only when the direction
        // is not 2; otherwise they stay as read.
        WorkSheetAttr workSheetAttr = getWorkSheetAttr();
        // 汇总位置移动
        if (workSheetAttr != null && workSheetAttr.getDirection() != 2
                && mcr instanceof InsertDeleteRowOrColumnAction) {
            ((InsertDeleteRowOrColumnAction) mcr).mod_sheetAttr(workSheetAttr);
        }
        return mcr;
    }

    private void setFormula(MOD_COLUMN_ROW mcr) {
        // Walks header and footer slots 0 to 4 inclusive, skipping empty ones, and rewrites the
        // text of each formula element through mod_fm_statement. Headers go through
        // modifyHeaderFooter, while footers repeat the same left, center and right walk inline.
        for (int i = 0; i <= 4; i++) {
            //页眉单元格改变
            if (getHeader(i) != null) {
                ReportHF header = getHeader(i);
                modifyHeaderFooter(header, mcr);
            }
            //页脚单元格改变
            if (getFooter(i) != null) {
                ReportHF footer = getFooter(i);
                for(int n = 0 ; n < footer.getLeftList().size(); n++){
                    HFElement element = (HFElement)footer.getLeftList().get(n);
                    if(element instanceof FormulaHFElement){
                        String fm = ((FormulaHFElement) element).getFormulaContent();
                        if(fm != null){
                            ((FormulaHFElement) element).setFormulaContent(mcr.mod_fm_statement(fm));
                        }
                    }
                }
                for(int n = 0 ; n < footer.getCenterList().size(); n++){
                    HFElement element = (HFElement)footer.getCenterList().get(n);
                    if(element instanceof FormulaHFElement){
                        String fm = ((FormulaHFElement) element).getFormulaContent();
                        if(fm != null){
                            ((FormulaHFElement) element).setFormulaContent(mcr.mod_fm_statement(fm));
                        }
                    }
                }
                for(int n = 0 ; n < footer.getRightList().size(); n++){
                    HFElement element = (HFElement)footer.getRightList().get(n);
                    if(element instanceof FormulaHFElement){
                        String fm = ((FormulaHFElement) element).getFormulaContent();
                        if(fm != null){
                            ((FormulaHFElement) element).setFormulaContent(mcr.mod_fm_statement(fm));
                        }
                    }
                }
            }
        }
    }

    //调整页眉页脚中公式所引用的单元格
    private ReportHF modifyHeaderFooter(ReportHF hf, MOD_COLUMN_ROW mcr) {
        // Text elements and formula elements with null content are left alone. The object is
        // changed in place, and the returned reference is the one passed in, which setFormula does
        // not use.
        for(int n = 0 ; n < hf.getLeftList().size(); n++){
            HFElement element = (HFElement)hf.getLeftList().get(n);
            if(element instanceof FormulaHFElement){
                String fm = ((FormulaHFElement) element).getFormulaContent();
                if(fm != null){
                    ((FormulaHFElement) element).setFormulaContent(mcr.mod_fm_statement(fm));
                }
            }
        }
        for(int n = 0 ; n < hf.getCenterList().size(); n++){
            HFElement element = (HFElement)hf.getCenterList().get(n);
            if(element instanceof FormulaHFElement){
                String fm = ((FormulaHFElement) element).getFormulaContent();
                if(fm != null){
                    ((FormulaHFElement) element).setFormulaContent(mcr.mod_fm_statement(fm));
                }
            }
        }
        for(int n = 0 ; n < hf.getRightList().size(); n++){
            HFElement element = (HFElement)hf.getRightList().get(n);
            if(element instanceof FormulaHFElement){
                String fm = ((FormulaHFElement) element).getFormulaContent();
                if(fm != null){
                    ((FormulaHFElement) element).setFormulaContent(mcr.mod_fm_statement(fm));
                }
            }
        }
        return hf;
    }
}
