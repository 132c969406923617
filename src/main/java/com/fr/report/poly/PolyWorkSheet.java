/*
 * Poly template sheet, usable only when the license enables the poly feature. execute builds a
 * page result through PolySheetExecuter.buildPageSheet, and execute4Analysis builds an analysis
 * result through buildAnalySheet; both receive the parameter map. Edit, write and form execution
 * each throw PolyAcessUnsupportedException with a localized label.
 */
package com.fr.report.poly;

import com.fr.base.FRCoreContext;
import com.fr.general.Inter;
import com.fr.general.RegistEditionException;
import com.fr.general.VT4FR;
import com.fr.main.TemplateWorkBook;
import com.fr.report.AnalyECReport;
import com.fr.report.AnalyReport;
import com.fr.report.TemplateReport;
import com.fr.report.WriteECReport;
import com.fr.report.core.element.executer.PolySheetExecuter;
import com.fr.report.form.FormECReport;
import com.fr.report.page.PageReport;

import java.util.Map;

import javax.swing.JOptionPane;

public class PolyWorkSheet extends AbstractPolyReport implements TemplateReport {

	/**
	 * Computed once when the class loads, from license availability and the POLY feature flag; the
	 * constructor checks it.
	 */
	private static boolean supportPoly = true;
	
	static {
        supportPoly = VT4FR.isLicAvailable(FRCoreContext.getBytes()) && VT4FR.POLY.support();
    }

    public PolyWorkSheet() {
    	// Without the feature, construction shows a modal dialog and then throws, so no instance
    	// is created.
    	if (!supportPoly) {
            JOptionPane.showMessageDialog(null, Inter.getLocText("You_are_using_unregisted_function") + "——" + Inter.getLocText("Poly"));
            throw new RegistEditionException(VT4FR.POLY);
        }
    }

    /**
     *  返回所属的workbook
     */
    public TemplateWorkBook getTemplateWorkBook() {
    	// Casts the inherited book, so it must be a TemplateWorkBook.
    	return (TemplateWorkBook) this.getBook();
    }

    /**
     *  设置所属的TemplateWorkBook
     */
    public void setTemplateWorkBook(TemplateWorkBook twb) {
    	super.setBook(twb);
    }

	/**
     * 模板报表转成输出报表.
     * 
     * @precondition map: {参数: 数值}对
     * @return 输出报表.
     */
    public PageReport execute(Map map) {
		return new PolySheetExecuter(this, map).buildPageSheet();
    }
    
    /**
     * 模板报表转成分析报表.
     * 
     * @precondition map: {参数: 数值}对
     * @return 分析报表.
     */
    public AnalyReport execute4Analysis(Map map) {
    	return new PolySheetExecuter(this, map).buildAnalySheet();
    }
    
    public AnalyECReport execute4Edit(Map map) {
    	throw new PolyAcessUnsupportedException(Inter.getLocText("M-Form_Preview"));
	}
	
	public WriteECReport execute4Write(Map map) {
    	throw new PolyAcessUnsupportedException(Inter.getLocText("M-Write_Preview"));
	}
	
	public FormECReport execute4Form(Map map) {
		throw new PolyAcessUnsupportedException(Inter.getLocText("M-Form_Preview"));
	}
	

}
