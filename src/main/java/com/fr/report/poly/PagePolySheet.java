/*
 * Result sheet that collects page blocks through addPagePolyBlock and writes its common XML with
 * the parent's default writeXML, without a custom block writer.
 */
package com.fr.report.poly;

import com.fr.report.block.PagePolyBlock;
import com.fr.report.page.PageReport;
import com.fr.stable.xml.XMLPrintWriter;

/**
 * 性能吧用的sheet. 按表格格式,二维,输出数据
 */
public class PagePolySheet extends AbstractResPolyReport implements PageReport {


	public PagePolySheet() {
		super();
	}
	
	public void addPagePolyBlock(PagePolyBlock ppb){
		super.addBlock(ppb);
	}

    public void writeCommonXML(XMLPrintWriter writer){
        super.writeXML(writer);
    }

}
