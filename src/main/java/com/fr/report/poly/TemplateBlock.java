/*
 * Contract for a block that can be placed on a template. It adds a layout-attribute setter to
 * Block and a factory for the DataSourceCalculator that computes the block within a poly sheet
 * run.
 */
package com.fr.report.poly;

import com.fr.form.base.OB;
import com.fr.report.TemplateReport;
import com.fr.report.core.element.executer.PolySheetExecuter;
import com.fr.report.core.expand.DataSourceCalculator;
import com.fr.report.stable.Block;
import com.fr.report.stable.PolyBlockAttr;

import java.util.Map;

/**
 * 
 * 可以添加到模板上去
 *
 */
public interface TemplateBlock extends Block, OB {

    public void setBlockAttr(PolyBlockAttr blockAttr);
    
    public DataSourceCalculator createExecuter(TemplateReport report, Map globalCondition, PolySheetExecuter polySheetExecuter);
}
