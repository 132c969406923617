package com.fr.report;

import com.fr.base.DynamicUnitList;
import com.fr.base.MOD_COLUMN_ROW;
import com.fr.data.TableDataSource;
import com.fr.general.ComparatorUtils;
import com.fr.main.FineBook;
import com.fr.main.headerfooter.ReportHF;
import com.fr.page.stable.PaperSetting;
import com.fr.page.stable.ReportPageAttr;
import com.fr.report.cell.CellElement;
import com.fr.report.cell.FloatElement;
import com.fr.report.cellcase.CellCase;
import com.fr.report.elementcase.mod.InsertColumnMOD;
import com.fr.report.elementcase.mod.InsertRowMOD;
import com.fr.report.elementcase.mod.RemoveColumnMOD;
import com.fr.report.elementcase.mod.RemoveRowMOD;
import com.fr.report.stable.ReportAttrSet;
import com.fr.report.stable.ReportSettings;
import com.fr.stable.unit.FU;
import com.fr.stable.unit.UNIT;
import com.fr.stable.xml.XMLPrintWriter;
import com.fr.stable.xml.XMLableReader;
import com.fr.xml.SynchronizedStyleList;

import java.util.Iterator;
import java.util.NoSuchElementException;

/**
 * 单元格组成的报表,基本实现了ECReport接口
 */
public abstract class AbstractECReport implements ECReport {

	/**
	 * Single cell block this report delegates almost every cell, row, column and float operation
	 * to; created once in the constructor and replaced only by clone paths.
	 */
	protected ElementCaseBlockImplement block;

	protected ReportAttrSet reportAttrSet = new ReportAttrSet();
	protected FineBook book;

	/**
	 * Constructor
	 */
	protected AbstractECReport() {
		// Calls an abstract factory from the constructor, so subclass overrides run before
		// subclass field initializers; they must not rely on their own instance fields.
		block = createElementCaseBlockImplement();
	}

    /**
     * 得到表格数据集
     * @return 表格数据集
     */
	public TableDataSource getTableDataSource() {
		// The book itself serves as the table data source, so this returns null until setBook is
		// called.
		return this.book;
	}

    /**
     * 获得书本
     * @return 书本
     */
	public FineBook getBook() {
		return this.book;
	}

	/**
	 * 获得行高集
	 * @return	行高集
	 */
	public DynamicUnitList getRowHeightList_DEC() {
		return block.getRowHeightList_DEC();
	}

	/**
	 * 获得列宽集
	 * @return 列宽集
	 */
	public DynamicUnitList getColumnWidthList_DEC() {
		return block.getColumnWidthList_DEC();
	}

    /**
     * 设置书本
     * @param book 书本
     */
	public void setBook(FineBook book) {
		this.book = book;
	}

	public boolean isElementCaseReport(){
		return true;
	}

	/**
	 * Yields exactly one element, the block, then throws NoSuchElementException; each call returns
	 * a fresh iterator with its own flag.
	 */
	public Iterator iteratorOfElementCase(){
		return new Iterator(){

			private boolean has = true;

			public void remove(){
				throw new UnsupportedOperationException();
			}

			public boolean hasNext(){
				return has;
			}

			public Object next(){
				if(has){
					has = false;
					return AbstractECReport.this.block;
				} else {
					throw new NoSuchElementException();
				}
			}
		}; // end new Iterator ...
	}

	/**
	 * 创建单元格块
	 * @return 返回新创建的ElementCaseBlockImplement对象
	 */
	protected abstract ElementCaseBlockImplement createElementCaseBlockImplement();


	/**
	 * 得到报表头信息
	 * @param pageNumber 报表页号
	 * @return 报表头对象
	 */
	public ReportHF getHeader(int pageNumber) {
		return reportAttrSet.getHeader(pageNumber);
	}

    /**
     * 设置报表头信息
     * @param pageNumber int 报表页号
     * @param header ReportHF 报表头
     */
	public void setHeader(int pageNumber, ReportHF header) {
		reportAttrSet.setHeader(pageNumber, header);
	}

    /**
     * 得到报表尾信息
     * @param pageNumber 报表页号
     * @return 报表尾信息
     */
	public ReportHF getFooter(int pageNumber) {
		return reportAttrSet.getFooter(pageNumber);
	}

    /**
     * 设置报表尾信息
     *
     * @param pageNumber 报表页号
     * @param footer 报表尾
     */
	public void setFooter(int pageNumber, ReportHF footer) {
		reportAttrSet.setFooter(pageNumber, footer);
	}

    /**
     * 得到报表设置
     * @return
     */
    public ReportSettings getReportSettings() {
		return this.reportAttrSet.getReportSettings();
	}

    /**
     * 设置报表设置
     * @param reportSettings
     */
	public void setReportSettings(ReportSettings reportSettings) {
		this.reportAttrSet.setReportSettings(reportSettings);
	}

    /**
     * 得到打印页面的Setting设置
     * @return
     */
    public PaperSetting getPaperSetting() {
		return this.getReportSettings().getPaperSetting();
	}

    /**
     * 得到页面属性
     * @return 页面属性
     */
	public ReportPageAttr getReportPageAttr() {
		return this.block.getReportPageAttr();
	}

    /**
     * 设置网格
     * @param cc 网格
     */
	public void setCellCase(CellCase cc){
		this.block.setCellCase(cc);
	}

    /**
     * 设置页面属性
     * @param reportPageAttr 页面属性
     */
	public void setReportPageAttr(ReportPageAttr reportPageAttr) {
		this.block.setReportPageAttr( reportPageAttr );
	}

    /**
     * 添加单元格
     * @param element 单元格
     */
	protected void addCellElement(CellElement element) {
		block.addCellElement(element);
	}

    /**
     * 移除单元格
     * @param element 单元格
     * @return 移除是否成功
     */
	protected boolean removeCellElement(CellElement element) {
		return block.removeCellElement(element);
	}

	/**
	 * 重算循环报表
	 */
	public void recalculateCellCase(){
		block.recalculateCellCase();
	}

	/**
	 * 编辑和刷新模板时调整RW
	 * @param rorc 行列
	 * @param n  参数
	 * @param containCellStyle 是否含单元格风格参见
	 */
	public void cacheCellElement(int rorc, int n, boolean containCellStyle){
		this.block.cacheCellElement(rorc, n, containCellStyle);
	}

	/**
	 * 填报完毕重新设置RW
	 */
	public void releaseCellElementCache(){
		this.block.releaseCellElementCache();
	}

	protected void addCellElement(CellElement element, boolean force) {
		block.addCellElement(element, force);
	}

	/**
	 * 获得单元格
	 * @param column 列
	 * @param row 行
	 * @return 单元格
	 */
	public CellElement getCellElement(int column, int row) {
		return block.getCellElement(column, row);
	}

	/**
	 * 获得某个单元格的值
	 * @param column 列
	 * @param row 行
	 * @return 值
	 */
	public Object getCellValue(int column, int row) {
		return block.getCellValue(column, row);
	}

	/**
	 * 获得某一列
	 * @param column 列
	 * @return 列的值的迭代器
	 */
	public Iterator getColumn(int column) {
		return block.getColumn(column);
	}

	/**
	 * MOD_COLUMN_ROW
	 * @param mod 插入/移除列或行
	 * @return 行或列
	 */
	protected Object __mod_column_row(MOD_COLUMN_ROW mod){
		return block.__mod_column_row(mod);
	}

	/**
	 * 插入一列
	 * @param column 列
	 */
	public void insertColumn(int column) {
		// The cell case is shifted first, then the width list is adjusted through the MOD; both
		// must run so widths stay aligned with columns.
		block.getCellCase().insertColumn(column);
		__mod_column_row(new InsertColumnMOD(column, getColumnWidthList_DEC()));
	}

	/**
	 * 插入行
	 * @param row 行
	 */
	public void insertRow(int row) {
		// Same order as insertColumn: cells move first, then row heights are shifted via the MOD.
		block.getCellCase().insertRow(row);
		__mod_column_row(new InsertRowMOD(row, getRowHeightList_DEC()));
	}

	/**
	 * 获得相交的单元格集
	 * @param column 列
	 * @param row 行
	 * @param columnSpan 占用列
	 * @param rowSpan 占用行
	 * @return 单元格
	 */
	public Iterator intersect(int column, int row, int columnSpan,
			int rowSpan) {
		return block.intersect(column, row, columnSpan, rowSpan);
	}

	/**
	 * 合并单元格
	 * @param column 列
	 * @param row 行
	 * @param colSpan 列占的尺寸
	 * @param rowSpan 行占的尺寸
	 */
	public void merge(int column, int row, int colSpan, int rowSpan) {
		block.merge(column, row, colSpan, rowSpan);
	}

	/**
	 * 移除所有的单元格
	 */
	public void removeAllCellElements() {
		block.removeAllCellElements();
	}

	/**
	 * 移除单元格
	 * @param column 列
	 * @param row 行
	 * @return 单元格
	 */
	public CellElement removeCellElement(int column, int row) {
		return block.removeCellElement(column, row);
	}

	/**
	 * 移除单元格的列
	 * @param column 列
	 */
	public void removeColumn(int column) {
		// Cells are removed before the width list shrinks; skipping the MOD leaves widths offset
		// by one column after the removed index.
		block.getCellCase().removeColumn(column);
		__mod_column_row(new RemoveColumnMOD(column, getColumnWidthList_DEC()));
	}

	/**
	 * 移除行
	 * @param row 行
	 */
	public void removeRow(int row) {
		// Rows are removed before the height list is updated via the MOD, mirroring removeColumn.
		block.getCellCase().removeRow(row);
		__mod_column_row(new RemoveRowMOD(row, getRowHeightList_DEC()));
	}

	/**
	 * 设置某个单元格的值
	 * @param column 列
	 * @param row	行
	 * @param value 值
	 */
	public void setCellValue(int column, int row, Object value) {
		block.setCellValue(column, row, value);
	}

	/**
	 * 设置列宽
	 * @param column 列
	 * @param width 宽度
	 */
	public void setColumnWidth(int column, UNIT width) {
		block.setColumnWidth(column, width);
	}

	/**
	 * 设置行高
	 * @param row 行
	 * @param height 行高
	 */
	public void setRowHeight(int row, UNIT height) {
		block.setRowHeight(row, height);
	}

	/**
	 * 得到单元格的迭代器
	 * @return 单元格的迭代器
	 */
	public Iterator cellIterator(){
		return block.cellIterator();
	}

	/**
	 * 获得列数
	 * @return 列数
	 */
	public int getColumnCount() {
		return block.getColumnCount();
	}

	/**
	 * 获得某列的尺寸
	 * @param col 列
	 * @return 尺寸
	 */
	public FU getColumnWidth(int col) {
		return block.getColumnWidth(col);
	}

	/**
	 * 获得某行数据的迭代器
	 * @param row 行
	 * @return 迭代器
	 */
	public Iterator getRow(int row) {
		return block.getRow(row);
	}

	/**
	 * 获得行数
	 * @return 行数
	 */
	public int getRowCount() {
		return block.getRowCount();
	}

	/**
	 * 获得行高
	 * @param row 行
	 * @return 行高
	 */
	public FU getRowHeight(int row) {
		return block.getRowHeight(row);
	}

    /**
     * 添加浮动元素
     * @param element 浮动元素
     */
	public void addFloatElement(FloatElement element) {
		this.block.addFloatElement(element);
	}

    public void bringFloatElementForward(FloatElement element){
		block.bringFloatElementForward(element);
	}

	public void bringFloatElementToFront(FloatElement element){
		block.bringFloatElementToFront(element);
	}

    /**
     * 获得浮动元素
     * @param name 名称
     * @return 浮动元素
     */
	public FloatElement getFloatElement(String name) {
		return this.block.getFloatElement(name);
	}

    /**
     * 移除所有的浮动元素
     */
	public void removeAllFloatElements() {
		this.block.removeAllFloatElements();
	}

    /**
     * 移除浮动元素
     * @param element 浮动元素
     * @return 是否移除成功
     */
	public boolean removeFloatElement(FloatElement element) {
		return block.removeFloatElement(element);
	}

    /**
     * 移除浮动元素
     * @param name 浮动元素名称
     * @return 浮动元素
     */
	public FloatElement removeFloatElement(String name) {
		return block.removeFloatElement(name);
	}

	public void sendFloatElementBackward(FloatElement element){
		block.sendFloatElementBackward(element);
	}

	public void sendFloatElementToBack(FloatElement element){
		block.sendFloatElementToBack(element);
	}

    public Iterator floatIterator() {
		return this.block.floatIterator();
	}

	/**
	 * 自动调整最佳行高
	 * @param cellElement
	 */
	public void shrinkTOFitRowHeightForCellElement(CellElement cellElement){
		this.block.shrinkTOFitRowHeightForCellElement(cellElement);
	}

	/**
	 * 自动调整最佳列宽
	 * @param cellElement
	 */
	public void shrinkTOFitColumnWidthForCellElement(CellElement cellElement){
		this.block.shrinkTOFitColumnWidthForCellElement(cellElement);
	}

	/**
	 * 读取
	 * @param reader 读取XML
	 */
	public void readXML(XMLableReader reader) {
		// The block reads first so it sees every child tag; the tags below are then also checked
		// here, so a tag both handle is read twice.
		this.block.readXML(reader);
		// 在readReport中就不用去判断是否prepare了， 都从xml中读。
		if (reader.isChildNode()) {
			String tagName = reader.getTagName();
			if (tagName.equals("Header")) {
				this.readReportHF(reader, true);
			} else if (tagName.equals("Footer")) {
				this.readReportHF(reader, false);
			} else if ("ReportSettings".equals(tagName)) {
				// Settings are created and attached before reading, so a null value is replaced
				// rather than read into nothing.
				ReportSettings rs = this.getReportSettings();
				if(rs == null) {
					rs = new ReportSettings();
					this.setReportSettings(rs);
				}
				reader.readXMLObject(rs);
			} else if ("StyleList".equals(tagName)) {
				// Styles go into the shared synchronized list, not into this report.
				SynchronizedStyleList.getSynchronizedStyleList().deXmlizeStyleList(reader);
			} else if ("ReportAttrSet".equals(tagName)) {
				// A null attribute set is recreated here so the read has a target.
				if (this.reportAttrSet == null) {
					this.reportAttrSet = new ReportAttrSet();
				}
				reader.readXMLObject(this.reportAttrSet);
			}
		}
	}

	/**
	 * 读取XML报表
	 * @param reader	读取XML
	 * @param isHead	是否是Header
	 */
	protected void readReportHF(XMLableReader reader, boolean isHead) {
		// The empty header or footer is registered first and filled afterwards; a missing
		// reportPageType attribute stores it under page type 0.
		ReportHF hf = new ReportHF();
		if (isHead) {
			
			this.setHeader(reader.getAttrAsInt("reportPageType", 0), hf);// 默认for normal
		} else {
			this.setFooter(reader.getAttrAsInt("reportPageType", 0), hf);// 默认for normal
		}
		hf.readXML(reader);
	}



	/**
	 *  保存xml, 对于普通cell使用refNumber记录
	 * @param writer	XML流
	 */
	public void writeXML(XMLPrintWriter writer) {
		this.block.writeXML(writer);
		// A null attribute set is skipped, so nothing is written for it and a later read keeps the
		// default set.
		if (this.reportAttrSet != null) {
			this.reportAttrSet.writeXML(writer);
		}
	}

	/** 直接保存数据， 对于普通cell使用attr = mapvalue记录
	 * 将一些常用的中规中矩的也合出来
	 * @param writer XMLWriter
	 */
	public void writeCommonXML(XMLPrintWriter writer)  {
		this.block.writeCommonXML(writer);
		if (this.reportAttrSet != null) {
			this.reportAttrSet.writeXML(writer);
		}
	}


	/**
	 * 比较
	 * @param o	比较对象
	 * @return 是否相等
	 */
	public boolean equals(Object o){
		// Compares only attribute sets and blocks; book is ignored. hashCode is not overridden
		// here.
		return (o instanceof AbstractECReport)
					&& ComparatorUtils.equals(this.reportAttrSet, ((AbstractECReport)o).reportAttrSet)
					&& ComparatorUtils.equals(this.block, ((AbstractECReport)o).block);
	}

	/**
	 * 共享只读属性给目标报表
	 *
	 * @param report  目标报表
	 */
	public void copyReadOnlyAttr(AbstractECReport report){
	    // Shares the same instance rather than copying it, so changes through either report affect
	    // both.
	    report.reportAttrSet = this.reportAttrSet;
	}

	/**
	 * 报表基本属性 克隆
	 * @param report  目标报表
	 * @throws CloneNotSupportedException	不支持备份的异常
	 */
	private void cloneWithBasicAttr(AbstractECReport report) throws CloneNotSupportedException {
		// When this set is null the target keeps whatever set it already had, which after
		// super.clone is the shared reference.
		if(this.reportAttrSet != null) {
	        report.reportAttrSet = (ReportAttrSet) this.reportAttrSet.clone();
	    }
	}

	/**
	 * 提供设计时克隆时刻的克隆
	 * @return 返回克隆对象
	 * @throws CloneNotSupportedException	不支持则抛出异常
	 */
	protected Object cloneWithoutCellCase() throws CloneNotSupportedException {
		// super.clone copies references, so block and reportAttrSet must be replaced below or the
		// copy would share them with this report.
		AbstractECReport ec = (AbstractECReport) super.clone();
		ec.block = (ElementCaseBlockImplement) block.cloneWithoutCellCase();

        cloneWithBasicAttr(ec);

		return ec;
	}

	/**
	 * 提供设计时克隆时刻的克隆
	 * @param ec	块
	 * @throws CloneNotSupportedException	不支持则抛出异常
	 */
	protected void cloneWithoutCellCase(AbstractECReport ec)
			throws CloneNotSupportedException {

		// A null target is ignored silently.
		if (ec == null) {
			return;
		}
		
		// Copies into the target's existing block instead of replacing it.
		block.cloneWithoutCellCase(ec.block);
        cloneWithBasicAttr(ec);
	}

    /**
	 * 克隆指定的对象
	 * @return  克隆对象
	 * @throws CloneNotSupportedException	不支持则抛出异常
	 */
	public Object clone() throws CloneNotSupportedException {
		// Block is deep-cloned and attributes are cloned; book stays shared with the original.
		AbstractECReport ec = (AbstractECReport) super.clone();
		ec.block = (ElementCaseBlockImplement) block.clone();

        cloneWithBasicAttr(ec);
		
		return ec;
	}


	public CellCase getCellCase() {
		
		return block.getCellCase();
	}
}
