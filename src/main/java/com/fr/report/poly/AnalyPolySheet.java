/*
 * Holds the analysis blocks of a poly sheet and renders them. writeHtml adds one div under the
 * given body tag and lets each block, in index order, write itself into that div. writeCommonXML
 * serializes the blocks through a nested writer that tags each one as a Block element.
 */
package com.fr.report.poly;

import com.fr.report.AnalyReport;
import com.fr.report.block.AnalyPolyBlock;
import com.fr.report.block.PagePolyBlock;
import com.fr.report.block.ResultBlock;
import com.fr.report.stable.Block;
import com.fr.stable.html.Tag;
import com.fr.stable.web.Repository;
import com.fr.stable.xml.XMLPrintWriter;
import com.fr.web.core.HTMLWriter;
import com.fr.web.core.chwriter.CellHtmlWriter;

/**
 * 分析数据复合模板组成块系统.
 */

public class AnalyPolySheet extends AbstractResPolyReport implements AnalyReport{

	public AnalyPolySheet() {
		super();
	}
	
	public void addAnalyPolyBlock(AnalyPolyBlock ppb){
		super.addBlock(ppb);
	}
		
	/**
	 * Casts the stored block, so every block added must be an AnalyPolyBlock.
	 */
	public AnalyPolyBlock getAnalyPolyBlock(int index){
		return (AnalyPolyBlock)super.getBlock(index);
	}

	public void writeHtml(Tag tagBody, HTMLWriter pw, CellHtmlWriter repeats, int reportI, Repository repository) {
		Tag tagDiv = new Tag("div");
	    tagBody.sub(tagDiv);
	    int blockCount = getBlockCount();
	    for (int blockI = 0; blockI < blockCount; blockI++) {
	    	getAnalyPolyBlock(blockI).writeHtml(tagDiv, pw, repeats, reportI, repository);
		}    		
	}


    public void writeCommonXML(XMLPrintWriter writer){
    	super.writeXML(writer, CommonBlockWriter.instance);
    }

    
    private static class CommonBlockWriter implements BlockWriter{

		 
		private static CommonBlockWriter instance = new CommonBlockWriter();
		
		
		public void writerBlock(XMLPrintWriter writer, Block b) {
			if(b==null){
				return;
			}		
			// Blocks reaching here must be ResultBlocks; the class attribute names PagePolyBlock
			// rather than the block's own class, and a null block writes nothing.
			ResultBlock ppb = (ResultBlock)b;		
			writer.startTAG("Block").attr("class", PagePolyBlock.class.getName());
			ppb.writeCommonXML(writer);
			writer.end();		
		}
		
	}
}
