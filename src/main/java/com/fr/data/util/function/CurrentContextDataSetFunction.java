/*
 * Evaluates select- and group-style data set functions against a data model shared by the current
 * sheet execution. resolveFunction takes the calculator from the current executer and records the
 * data set name in the list stored under CUR_DSNAME, which catches recursive references. It then
 * loads the shared model, filters its rows with the optional second node and evaluates the first
 * node for each remaining row. The other resolve methods yield null, and the single instance is
 * reached through getInstance.
 */
package com.fr.data.util.function;

import com.fr.base.DeathCycleException;
import com.fr.base.FRContext;
import com.fr.base.SynchronizedLiveDataModelUtils;
import com.fr.cache.list.IntList;
import com.fr.data.SingleRowNameSpace;
import com.fr.general.FArray;
import com.fr.general.data.DataModel;
import com.fr.general.data.TableDataException;
import com.fr.script.Calculator;
import com.fr.stable.StringUtils;
import com.fr.stable.script.Node;

import java.util.HashSet;
import java.util.List;

/**
 * 数据集函数对象。
 * 从模板对象缓存区获得可共享的数据集。
 */

public class CurrentContextDataSetFunction extends DataSetFunction {

	private static final CurrentContextDataSetFunction singleton = new CurrentContextDataSetFunction();

	//全局变量，死循环引用检查
	public static final Object CUR_DSNAME = new Object();
	public static CurrentContextDataSetFunction getInstance(){
		return singleton;
	}
	
	private CurrentContextDataSetFunction() {
	}
	
	/**
	 * 返回数学计算资源中函数执行的值。
	 * 
	 * @param sourceName
	 *            数据集名称
	 * @param nodes
	 *            节点。
	 * @param resType
	 *            结果类型。
	 * @return 过滤器中元素按执行后的结果值。
	 */
	public Object resolveFunction(String sourceName, Node[] nodes, char resType) {
		if (nodes.length == 0) {
			return null;
		}
		// 如果数据集名称为空，直接返回
		if (StringUtils.isBlank(sourceName))
			return null;		
		
		SynchronizedLiveDataModelUtils.DataModelCreator mc = SynchronizedLiveDataModelUtils.getSheetExecuter();
		// 如果执行管理器为null的话，直接返回null即可
		// 或者执行管理器中没有calculator也行返回null
		if (mc == null || mc.getCurrentCalculator() == null)
			return null;

		Calculator calc = mc.getCurrentCalculator();

		// Precondition: the calculator already holds a List under CUR_DSNAME. A name already in
		// that list means this data set is being computed further up the same evaluation, and
		// evaluating it again would never end.
		List names = (List) calc.getAttribute(CUR_DSNAME);
		if(names.contains(sourceName)){
			throw new DeathCycleException("Death cycle exists at calculating " + sourceName);
		}else{
			names.add(sourceName);
		}
		// Every return below leaves through finally, which takes the name off the list so that
		// later, non-nested uses of the same data set are allowed.
		try {
			DataModel dataModel = SynchronizedLiveDataModelUtils.getSELiveDataModel4Share(calc, sourceName);
			int[] indices;
			try {
				if (dataModel == null || (dataModel.getColumnCount() == 0)
						|| (dataModel.getRowCount() == 0)) {
					return null;
				}
				// Starts with every row index, e.g. 0, 1, 2 for a three-row model.
				indices = IntList.range(dataModel.getRowCount());
			} catch (TableDataException e) {
				FRContext.getLogger().error(e.getMessage(), e);
				return null;
			}

			// The row index starts at -1 until the filter sets real rows; the namespace is pushed
			// so the filter condition is evaluated against each row in turn.
			SingleRowNameSpace nameSpace = new SingleRowNameSpace(dataModel, -1, null);
			calc.pushNameSpace(nameSpace);
			// Filter过滤
			if (nodes.length > 1) {
				indices = this.fn_source_filter(nodes[1], indices, nameSpace, calc);
				// The namespace is removed here because this early return skips the removal below.
				if (indices.length == 0) {
					calc.removeNameSpace(nameSpace);
					return null;
				}
			}
			//去除nameSpace
			calc.removeNameSpace(nameSpace);

			Object[] result = this.fn_cc_ex_result(nodes[0], indices, dataModel,
					nameSpace, calc);

			// Group mode drops duplicates through a HashSet, so the returned order need not follow
			// row order.
			if ('G' == resType) { //if 'G', uniquize
				HashSet hs = new HashSet();
				for (int i = 0; i < result.length; i++) {
					hs.add(result[i]);
				}
				return new FArray(hs.toArray(new Object[0]));
			}

			return new FArray(result);
		} finally {
			names.remove(sourceName);
		}
	}
	
	public Object resolveXFunction(String sourceName, Node[] nodes,	char resType) {
		return resolveFunction(sourceName, nodes, resType);
	}
	
	public Object resolveColumn(String sourceName, Node[] nodes) {
		return null;
	}
	
	public Object resolveColumnCount(String sourceName, Node[] nodes) {
		return null;
	}
	
	public Object resolveColumnName(String sourceName, Node[] nodes) {
		return null;
	}
	
	public Object resolveValue(String sourceName, Node[] nodes) {
		return null;
	}
}
