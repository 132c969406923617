package com.fr.report.core.element;

import com.fr.base.FRContext;
import com.fr.base.Formula;
import com.fr.base.Parameter;
import com.fr.base.TemplateUtils;
import com.fr.base.core.KV;
import com.fr.cache.list.IntList;
import com.fr.general.FArray;
import com.fr.general.PageCalRelationRuntimeException;
import com.fr.general.data.DataModel;
import com.fr.general.data.TableDataException;
import com.fr.report.cell.cellattr.core.ResultSubReport;
import com.fr.report.cell.cellattr.core.SubReport;
import com.fr.report.cell.cellattr.core.group.DSColumn;
import com.fr.report.cell.painter.BiasTextPainter;
import com.fr.report.core.expand.DataSourceCalculator;
import com.fr.script.Calculator;
import com.fr.script.CalculatorMap;
import com.fr.script.PageCalObj;
import com.fr.stable.ArrayUtils;
import com.fr.stable.Primitive;
import com.fr.stable.StringUtils;
import com.fr.stable.UtilEvalError;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

/**
 * 单元格元素群
 */
public class ElementCaseHost extends DataSourceCalculator {

	private int currentIndex;
	private CellGrid cellCase;
	private List pendingCells = new ArrayList();
	
	//数据集名称 -> 已使用过的参数Map列表
	private Map parameterListMap = new HashMap();
	
	private ElementFactory bebFactory;
	
	private static final Object ATTRIBUTE_KEY;
	
	/**
	 * Data models are cached per data set and parameter values. Two cells with equal parameter
	 * maps share one query result, looked up as "dsName_$_index".
	 */
	private DataModel getParameterDataModel(String dsName, Parameter[] ps){
		Map sqlParaMap = new HashMap();
		int len = ps.length;
		for (int i = 0; i < len; i++) {
			Object value = ps[i].getValue();
			if(value instanceof Formula && StringUtils.isNotBlank(((Formula)value).getContent())) {
				try {
					// substring(1) drops the formula's leading character. If evaluation fails, the
					// Formula object itself stays as the parameter value.
					value = calculator.evalValue(((Formula)value).getContent().substring(1));
				} catch (UtilEvalError e) {
					FRContext.getLogger().error(e.getMessage(), e);
				}				
			}
			sqlParaMap.put(ps[i].getName(), value);
		}
		
		if(!parameterListMap.containsKey(dsName)){
			parameterListMap.put(dsName, new ArrayList());
		}
		
		List parameterList = (List)parameterListMap.get(dsName);
		
		int index = -1;
		// The index in parameterList is the suffix of the liveDataModelMap key, so list order and
		// cache keys must stay in step.
		if((index = parameterList.indexOf(sqlParaMap)) > -1){
			return (DataModel)liveDataModelMap.get(new StringBuffer().append(dsName).append("_$_").append(index).toString());
		}else{
			DataModel dm = this.__us_name2New_ResultSet(dsName, sqlParaMap);
			
			// Adding the map only after the query succeeds makes size() - 1 the index of this map,
			// so the key below matches the lookup above.
			parameterList.add(sqlParaMap);
			liveDataModelMap.put(new StringBuffer().append(dsName).append("_$_").append(parameterList.size() - 1).toString(), dm);
			return dm;
		}
	}
		
	/**
	 * When both the left and the upper parent reach a box bound to ds, the expand direction
	 * decides: 0 takes the left one, 1 the upper one, and any other value gives null.
	 */
	private DataModel getCellDataModel(BoxCell box, String ds){
		if(box == null || ds == null){
			return null;
		}
		
		DataModel lc = getElementDataModel((ExpandableCell)box.leftPE, ds);
		DataModel uc = getElementDataModel((ExpandableCell)box.upPE, ds);
		
		if(lc == null && uc == null){
			return null;
		}
		
		if(lc == null){
			return uc;
		}
		if(uc == null){
			return lc;
		}
		
		if(box.getTemplateCellElement().getCellExpandAttr() != null){
			if(box.getTemplateCellElement().getCellExpandAttr().getDirection() == 0){
				return lc;
			}else if(box.getTemplateCellElement().getCellExpandAttr().getDirection() == 1){
				return uc;
			}
		} 
		
		return null;
	}
	
	/**
	 * Walks up parent boxes, through getCellDataModel, until it reaches a box whose name equals
	 * ds. Only IndexedBox elements take part.
	 */
	private DataModel getElementDataModel(ExpandableCell element, String ds){
		if(element == null || ds == null){
			return null;
		}
		
		if(!(element instanceof IndexedBox)){
			return null;
		}
		
		if(element.getParentBox().name != null && element.getParentBox().name.equals(ds)){
			return element.getParentBox().dataModel;
		}else {
			return getCellDataModel(element.getParentBox(),ds);
		}
	}
	
	public Calculator getCurrentCalculator(){
		return calculator;
	}
	
	
	/**
	 * Never returns null. Reselect takes every row of dm, a row-count failure gives no rows, and
	 * otherwise only rows matching the parent cells are kept.
	 */
	private int[] getSelectedRows(BoxCell bc, DataModel dm, DSColumn dc) {
		if(dm == null){
			return new int[0];
		}
		
		int[] selectedRows;
		if(dc.isReselect()){
			try {
				selectedRows = IntList.range(dm.getRowCount());
			} catch (TableDataException e) {
				FRContext.getLogger().error(e.getMessage(), e);
				selectedRows = new int[0];
			}
		}else{
			selectedRows = this.findMatchingRows(bc, dm);
		}
		if (selectedRows == null) {
			selectedRows = new int[0];
		}
		
		return selectedRows;
	}
	

	
	protected ExpandableCell[] createCellElements(BoxCell bc, Object value) {
		if(value instanceof Formula){
			Formula f = (Formula)value;
			String formula = f.getContent();
			Object formulaResult = null;
			try {
				calculator.setCurrentColumnRow(bc.getColumnRowFrom());
				formulaResult = calculator.evalValue(formula.substring(1));
			}catch(PageCalRelationRuntimeException pcre) {
				// A page-relation error is not an evaluation error. The MARK placeholder is kept
				// as the result of a cloned formula.
				formulaResult = PageCalObj.MARK;
			} catch (UtilEvalError e) {
				StringBuffer sb = new StringBuffer();
				sb.append("error happens at calculating formula");
				sb.append("\n");
				sb.append("cell is ");
				sb.append(bc.getTemplateCellElement());
				sb.append("\n");
				sb.append("formula expression is ");
				sb.append(formula);
				sb.append("\n");
				sb.append("error message is ");
				sb.append(e.getMessage());
				
				
				// The error is only logged, so formulaResult stays null and the cell shows null.
				FRContext.getLogger().error(sb.toString());
			}
			// An array result makes the cell expand into one cell per element.
			if(formulaResult instanceof FArray){
				value = formulaResult;
				bc.getBEB().leftLeadBEB = AbstractBox.BEB_SELF_MARK_EXPAND_FORMULA;
			} else if(f.isReserveInResult() || f.isReserveOnWriteOrAnaly() || formulaResult == PageCalObj.MARK){
				try {
					value = f.clone();
					((Formula)value).setResult(formulaResult);
				} catch (CloneNotSupportedException e) {
					FRContext.getLogger().error(e.getMessage(), e);
					value = formulaResult;
				}
			} else {
				value = formulaResult;
			}
		}
		if(value instanceof FArray){
			FArray array = (FArray)value;
			IndexedBox[] resultBoxes = (IndexedBox[])bc.resultBoxes;
			int arrayLen = array.length();
			if(resultBoxes == null){
				ExpandableCell[] toReturnCells = new ExpandableCell[arrayLen];
				for(int i = 0; i < arrayLen; i++){
					toReturnCells[i] = bebFactory.createCellElement(array.elementAt(i),bc);
				}
				// An empty array still yields one NULL cell, so the cell never disappears.
				if(toReturnCells.length == 0){
					toReturnCells = new ExpandableCell[]{
						bebFactory.createCellElement(Primitive.NULL,bc)
						};
				}
				return toReturnCells;
			}
			
			int resultLen = resultBoxes.length;
			
			// Existing result boxes are refreshed in place. If the lengths differ, only the first
			// box gets the first element and its indexes are cleared. If either side is empty, the
			// boxes are returned unchanged.
			if(resultLen == arrayLen){
				for(int i = 0; i < resultLen; i++){
					resultBoxes[i].setValue(array.elementAt(i));
				}
			}else if(resultLen > 0 && arrayLen > 0) {
				resultBoxes[0].setValue(array.elementAt(0));
				resultBoxes[0].setIndexes(new int[0]);
			}
			
			return resultBoxes;
			
		}else if(value instanceof Formula){
			// The expand counts come from the calculator attribute and are keyed by this BoxCell.
			Map expandCountMap = (Map)calculator.getAttribute(ATTRIBUTE_KEY);
			return new ExpandableCell[]{bebFactory.createElementGroup((int[])expandCountMap.get(bc), value, bc)};
		}else if(value instanceof BiasTextPainter){
			
			String templateContent = ((BiasTextPainter)value).getText();
			templateContent = TemplateUtils.renderTpl(calculator, templateContent);
			((BiasTextPainter)value).setText(templateContent);
			
			return new ExpandableCell[] { bebFactory.createCellElement(value, bc)};
		}else{
			return new ExpandableCell[] { bebFactory.createCellElement(value, bc)};
		}
	}
	
	protected ExpandableCell[] createSubReportElements(BoxCell bc, SubReport subReport) {
		if(subReport == null){
			return null;
		}
		
		
		CalculatorMap pMap = CalculatorMap.createEmptyMap();
		
		//处理子报表参数
		KV[] paraKVS = subReport.getParameterKVS();
		
		int len = ArrayUtils.getLength(paraKVS);
		for(int i = 0; i < len; i++){
			KV kv = paraKVS[i];
			String key = kv.getKey();
			Object value = kv.getValue();
			
			if(value instanceof Formula){
				Formula f = (Formula)value;
				String formula = f.getContent();
				try {
					value = calculator.evalValue(formula.substring(1));
				}catch(UtilEvalError e) {
					StringBuffer sb = new StringBuffer();
					sb.append("error happens at calculating formula");
					sb.append("\n");
					sb.append("cell is ");
					sb.append(bc.getTemplateCellElement());
					sb.append("\n");
					sb.append("formula expression is ");
					sb.append(formula);
					sb.append("\n");
					sb.append("error message is ");
					sb.append(e.getMessage());
					
					// Unlike cell formulas, a failing sub-report parameter stops the calculation.
					throw new RuntimeException(sb.toString(),e);
				}	
			}
			
			pMap.put(key, value);
		}
		if(subReport.isExtendOwnerParameters()){
			Iterator iter = parameterMap.entrySet().iterator();
			while(iter.hasNext()){
				Map.Entry entry = (Map.Entry)iter.next();
				// Parameters set on the sub-report win over the owner's parameters of the same
				// name.
				if(pMap.containsKey(entry.getKey())) continue;
				
				pMap.put(entry.getKey(), entry.getValue());
				
			}
		}
		
		ResultSubReport result = subReport.execute(pMap);
		
		Map expandCountMap = (Map)calculator.getAttribute(ATTRIBUTE_KEY);
		
		return new ExpandableCell[]{bebFactory.createElementGroup((int[])expandCountMap.get(bc),result,bc)};

	}
	
}
