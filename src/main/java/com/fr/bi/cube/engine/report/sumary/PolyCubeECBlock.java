/*
 * Report block that hands its sheet calculation to a CubeExecutor built from a stored table widget
 * and session id.
 */
package com.fr.bi.cube.engine.report.sumary;

import com.fr.bi.report.widget.TableWidget;
import com.fr.general.ComparatorUtils;
import com.fr.report.TemplateReport;
import com.fr.report.core.element.executer.PolySheetExecuter;
import com.fr.report.core.expand.DataSourceCalculator;
import com.fr.report.poly.AbstractPolyECBlock;

import java.util.Map;

public class PolyCubeECBlock extends AbstractPolyECBlock{

	private static final long serialVersionUID = -9043778293830147331L;
	private TableWidget widget;
	private String sessionID;
	public PolyCubeECBlock(TableWidget widget ,String sessionID){
		this.widget = widget;
		this.sessionID = sessionID;
	}
	@Override
	protected DataSourceCalculator createSheetExecuter(
			TemplateReport tpl, AbstractPolyECBlock ecBlock,
			Map paraMap, PolySheetExecuter parentExecuter) {
		// A new executor is built on each call, using the widget and session held since
		// construction.
		return new CubeExecutor(tpl,widget ,sessionID ,ecBlock,paraMap);
	}
	public boolean equals(Object obj){
		// Equality needs superclass equality and an equal widget; the session id is not compared.
		if(super.equals(obj) && obj instanceof PolyCubeECBlock){
			return ComparatorUtils.equals(widget,((PolyCubeECBlock)obj).widget);
		}
		return false;
	}

}
