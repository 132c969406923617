/*
 * Base class for a free-layout report. It holds an ordered list of blocks, an attribute set with
 * settings, headers and footers, and the owning book, which also serves as the table-data source.
 * Blocks are found by index or name, and iteratorOfElementCase filters them down to cell blocks.
 * In XML, the attribute set is written first and then each block as a Block tag; readXML reads the
 * same tags back. Cloning copies every block and the attribute set, while the book reference stays
 * shared.
 */
package com.fr.report.poly;

import com.fr.data.TableDataSource;
import com.fr.general.ComparatorUtils;
import com.fr.general.xml.GeneralXMLTools;
import com.fr.main.FineBook;
import com.fr.main.headerfooter.ReportHF;
import com.fr.report.Report;
import com.fr.report.stable.Block;
import com.fr.report.stable.ReportAttrSet;
import com.fr.report.stable.ReportSettings;
import com.fr.stable.xml.XMLPrintWriter;
import com.fr.stable.xml.XMLableReader;
import com.fr.xml.SynchronizedStyleList;

import java.util.Iterator;

/**
 * 精简版的Report.
 */
public abstract class AbstractPolyReport implements Report {
    /**
     * copyReportAttr can make this object shared between reports.
     */
    private ReportAttrSet reportAttrSet = new ReportAttrSet();

    private FineBook book;
    /**
     * Blocks in insertion order. This order sets the XML output order and the search order of
     * getBlockByName.
     */
    private java.util.List blockList = new java.util.ArrayList(1);

    public AbstractPolyReport() {
    }

    /**
     * 是否是适应边格自适应的报表
     *
     * @return 是否是适应边格自适应的报表
     */
    public boolean isElementCaseReport() {
        return false;
    }

    //----------------------------------------------------------------
    //接口NameSpace
    //----------------------------------------------------------------
    
    public TableDataSource getTableDataSource() {
        // The book itself is the table-data source, so this is null until setBook runs.
        return book;
    }


    //----------------------------------------------------------------
    //接口BlockContainer
    //----------------------------------------------------------------

    public void addBlock(Block block) {
        this.blockList.add(block);
    }

    public int getBlockCount() {
        return this.blockList.size();
    }

    public Block getBlock(int index) {
        // An out-of-range index gives null instead of an exception.
        if (index < 0 || index > this.blockList.size() - 1) {
            return null;
        }
        return (Block) this.blockList.get(index);
    }

    /**
     * 根据 Block 的索引器Name 取得对应的 Block 对象
     *
     * @param blockName block的索引器名
     * @return 给定的索引器名对应的Block, 如果不存在,返回null
     */
    public Block getBlockByName(String blockName) {
        Block ret = null;
        // The first block whose name equals the argument wins, so a later block with the same name
        // is never returned here.
        for (int i = 0, size = this.getBlockCount(); i < size; i++) {
            Block b = this.getBlock(i);
            if (ComparatorUtils.equals(b.getBlockName(), blockName)) {
                ret = b;
                break;
            }
        }
        return ret;
    }

    public void removeBlock(Block block) {
        this.blockList.remove(block);
    }

    public Iterator iteratorOfElementCase() {
        //实现依次向下拿出EC报表块. 除去FormBlock等元素.
        java.util.List subList = new java.util.ArrayList();
        int count = this.getBlockCount();
        for (int i = 0; i < count; i++) {
            Block b = this.getBlock(i);
            if(b.isCells()){
                subList.add(b);
            }
        }
        return subList.iterator();
    }


    //----------------------------------------------------------------
    //属性
    //----------------------------------------------------------------
    public FineBook getBook() {
        return this.book;
    }

    protected void setBook(FineBook book) {
        this.book = book;
    }

    /**
     * 返回ReportSettings对象,即报表的一些设置.
     * @return ReportSettings对象.
     */
    public ReportSettings getReportSettings() {
        return this.reportAttrSet.getReportSettings();
    }

    /**
     * 设置报表的reporSetting.
     * @param reportSettings ReportSettings对象
     */
    public void setReportSettings(ReportSettings reportSettings) {
        this.reportAttrSet.setReportSettings(reportSettings);
    }

    public ReportHF getHeader(int columnSpan) {
        return this.reportAttrSet.getHeader(columnSpan);
    }

    public void setHeader(int columnSpan, ReportHF header) {
        this.reportAttrSet.setHeader(columnSpan, header);
    }

    public ReportHF getFooter(int columnSpan) {
        return this.reportAttrSet.getFooter(columnSpan);
    }

    public void setFooter(int columnSpan, ReportHF footer) {
        this.reportAttrSet.setFooter(columnSpan, footer);
    }

    //----------------------------------------------------------------
    //接口XMLable
    //----------------------------------------------------------------

    public void readXML(XMLableReader reader) {
        if (reader.isAttr()) {
            // The attribute phase of this element clears existing blocks, so reading into a used
            // report replaces blocks instead of appending.
            this.blockList.clear();
        }
        if (reader.isChildNode()) {
            String tagName = reader.getTagName();
            if (tagName.equals("Version")) {
                String version = reader.getElementValue();
                if (version != null) {
                    // Text that is not a number makes parseDouble throw NumberFormatException.
                    reader.getXMLVersion().setVersion(Double.parseDouble(version));
                }
            } else if ("StyleList".equals(tagName)) {
                // Styles go into the shared synchronized style list, not into this report.
                SynchronizedStyleList.getSynchronizedStyleList().deXmlizeStyleList(reader);
            } else if ("Block".equals(tagName)) {
                this.addBlock((Block) GeneralXMLTools.readXMLable(reader));
            } else if ("ReportAttrSet".equals(tagName)) {
                // Reads into the existing attribute set, and creates one only if it is null.
                if (this.reportAttrSet == null) {
                    this.reportAttrSet = new ReportAttrSet();
                }
                reader.readXMLObject(this.reportAttrSet);
            }
        }
    }

    public void writeXML(XMLPrintWriter writer) {
        // The default writer emits each block as a Block tag, which is the tag readXML expects.
        this.writeXML(writer, OBlockWriter.defaultWriter);
    }

    protected void writeXML(XMLPrintWriter writer, BlockWriter blockWriter) {
        // Subclasses can pass their own BlockWriter to change how blocks are written. The
        // attribute set always comes first.
        if (this.reportAttrSet != null) {
            this.reportAttrSet.writeXML(writer);
        }
        //报表块.
        for (int i = 0, count = this.getBlockCount(); i < count; i++) {
            blockWriter.writerBlock(writer, this.getBlock(i));
        }
    }

    /**
     * 复制报表属性.
     *
     * @param tpl 目标报表
     */
    public void copyReportAttr(AbstractPolyReport tpl) {
        if (tpl == null) {
            return;
        }
        // The same instance is assigned, so later changes to settings, headers or footers in
        // either report show in both.
        tpl.reportAttrSet = this.reportAttrSet;
    }

    //----------------------------------------------------------------
    //接口Cloneable
    //----------------------------------------------------------------

    public Object clone() throws CloneNotSupportedException {
        // super.clone is shallow. Blocks are cloned one by one into a new list, and the book
        // reference stays shared.
        AbstractPolyReport ret = (AbstractPolyReport) super.clone();
        ret.blockList = new java.util.ArrayList();
        for (int i = 0, count = this.getBlockCount(); i < count; i++) {
            ret.addBlock((Block) this.getBlock(i).clone());
        }
        if (this.reportAttrSet != null) {
            ret.reportAttrSet = (ReportAttrSet) this.reportAttrSet.clone();
        }
        return ret;
    }

    public boolean equals(Object obj) {
        // The book is not part of equality. Blocks are compared as whole lists, so order matters.
        return obj instanceof AbstractPolyReport &&
                ComparatorUtils.equals(this.reportAttrSet, ((AbstractPolyReport) obj).reportAttrSet) &&
                ComparatorUtils.equals(this.blockList, ((AbstractPolyReport) obj).blockList);
    }

    private static class OBlockWriter implements AbstractPolyReport.BlockWriter {
        /**
         * One stateless instance serves every call to the no-argument writeXML.
         */
        private static OBlockWriter defaultWriter = new OBlockWriter();

        public void writerBlock(XMLPrintWriter writer, Block block) {
            GeneralXMLTools.writeXMLable(writer, block, "Block");
        }
    }
    
    protected static interface BlockWriter{
        void writerBlock(XMLPrintWriter writer, Block block);
    }
}
