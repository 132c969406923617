/*
 * Runs each workbook held by a combined poly model block in analysis mode and gathers their first
 * result blocks into one result block that carries the template block's attributes, name and
 * bounds.
 */
package com.fr.bi.report.core.cal;

import com.fr.bi.report.poly.BIAnalyPolyBlock;
import com.fr.bi.report.poly.BIPolyGEModelBlock;
import com.fr.bi.report.poly.BIPolyGEModelResBlock;
import com.fr.main.impl.WorkBook;
import com.fr.report.TemplateReport;
import com.fr.report.block.ResultBlock;
import com.fr.report.core.element.executer.PolySheetExecuter;
import com.fr.report.core.expand.DataSourceCalculator;
import com.fr.report.poly.AnalyPolySheet;

import java.util.Iterator;
import java.util.Map;

/**
 * 组合多表Executer类,重写execute4Poly
 */
public class BIPolyGEModelBlockExecuter extends DataSourceCalculator{

	private static final long serialVersionUID = 3142514542275903984L;
	private BIPolyGEModelBlock tplBlock;
	
	public BIPolyGEModelBlockExecuter(TemplateReport tpl ,BIPolyGEModelBlock block,Map paraMap,PolySheetExecuter pse){
		super(paraMap);
		tplBlock=block;
	}
	
	 /**
	  * Workbooks are run in iterator order with the inherited parameterMap. Each must yield an
	  * AnalyPolySheet at report 0 whose block 0 is a BIAnalyPolyBlock, or the casts throw. An
	  * empty iterator still returns a block with the layout copied.
	  */
	 public ResultBlock execute4Poly(int blockStart,long t) {
		    BIPolyGEModelResBlock resBlock=new BIPolyGEModelResBlock();
		    Iterator<WorkBook> it= tplBlock.getWBIterator();
		    while(it.hasNext()){
		    	AnalyPolySheet analysis=(AnalyPolySheet) it.next().execute4Analysis(parameterMap).getReport(0);
		    	BIAnalyPolyBlock analysisBlock=(BIAnalyPolyBlock)analysis.getBlock(0);
		    	resBlock.addResBlock(analysisBlock);
		    }
		    resBlock.setBlockAttr( tplBlock.getBlockAttr());
		    resBlock.setBlockName( tplBlock.getBlockName());
		    resBlock.setBounds( tplBlock.getBounds());
		    return resBlock; 
	    }
}
