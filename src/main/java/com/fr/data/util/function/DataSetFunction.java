/*
 * Dispatches data set formula calls such as select, group, colcount and value to abstract resolve
 * methods, and supplies the shared row filtering and per-row evaluation that implementations use.
 * A call is first resolved by name, then an FArray result is unwrapped for the first-only and
 * single-element cases. fn_source_filter narrows row indices with a boolean condition evaluated in
 * a row namespace. fn_cc_ex_result turns the remaining rows into values, trying a direct column
 * lookup through col_name_2_col_index before evaluating the formula row by row.
 */
package com.fr.data.util.function;

import com.fr.base.FRContext;
import com.fr.cache.list.IntList;
import com.fr.data.SingleRowNameSpace;
import com.fr.data.core.DataUtils;
import com.fr.general.ComparatorUtils;
import com.fr.general.FArray;
import com.fr.general.data.DataModel;
import com.fr.general.data.TableDataException;
import com.fr.parser.DatasetFunctionCall;
import com.fr.script.Calculator;
import com.fr.script.GroupResultSequenceNameSpace;
import com.fr.stable.InterpreterError;
import com.fr.stable.UtilEvalError;
import com.fr.stable.script.Node;

import java.util.Arrays;

/**
 * 数据集函数。
 */
public abstract class DataSetFunction {

	/**
	 * 返回分析函数执行的值。eg: ds1.select(A1, B1<=3)
	 * 
	 * @param fn
	 *            DatasetFunctioncall对象。
	 * @return 过滤器中元素按输入条件执行后的结果值。
	 */
	public Object resolveDatasetFunction(DatasetFunctionCall fn) {
		// Lowercasing makes the name match regardless of case. selectfirst shares select's 'S'
		// mode and is only told apart after resolution.
		String name = fn.getFnName().toLowerCase();
		Object obj = null;
		// eg: 1. select([datasetname,] condition1, condition2, …, conditionN)
		if ("select".equals(name)) {
			obj = resolveFunction(fn.getSourceName(), fn.getArguments(), 'S');
		} else if ("selectfirst".equals(name)) {
			obj = resolveFunction(fn.getSourceName(), fn.getArguments(), 'S');
		}else if ("group".equals(name)) {
			obj = resolveFunction(fn.getSourceName(), fn.getArguments(), 'G');
				// eg: x* == xselect, x*first == xselectfirst , xgruop==xgroup
		} else if ("xselect".equals(name)) {
			obj = resolveXFunction(fn.getSourceName(), fn.getArguments(), 'S');
		} else if ("xselectfirst".equals(name)) {
			obj = resolveXFunction(fn.getSourceName(), fn.getArguments(), 'S');
		} else if ("xgroup".equals(name)) {
			obj = resolveXFunction(fn.getSourceName(), fn.getArguments(), 'G');
		}		
		//eg: 6. colcount(datasetname)
		else if ("colcount".equals(name)) {
			// colcount, colname and value return directly and skip the FArray unwrapping below;
			// column still goes through it.
			return resolveColumnCount(fn.getSourceName(), fn.getArguments());
		//eg: 7. colname(datasetname/viewname, columnnumber)
		}else if ("colname".equals(name)) {
			return resolveColumnName(fn.getSourceName(), fn.getArguments());
		//eg: 8. column(datasetname/viewname, columnnumber/columnname)
		}else if ("column".equals(name)) {
			obj = resolveColumn(fn.getSourceName(), fn.getArguments());
		//eg: 9. value(datasetname/viewname, columnnumber/columnname)
		}else if ("value".equals(name)) {
			return resolveValue(fn.getSourceName(), fn.getArguments());
		}else {
		    // Unknown names are logged and produce null rather than an exception.
		    FRContext.getLogger().error("not supported function name: " + name);
			return null;
		}
		// 这里开始处理结果集
		if(obj instanceof FArray) {
			FArray iArray=(FArray)obj;
			// Covers both selectfirst and xselectfirst: the first element, or null for an empty
			// array.
			if(name.endsWith("selectfirst")){
				 return iArray.length() > 0 ? iArray.elementAt(0) : null;
			}
			//如果结果集中的数目为1的话
			return iArray.length()==1 ? iArray.elementAt(0) : iArray; 
		}
		return obj;
	}

	/**
	 * 返回所有数据集函数执行的值，如select(条件)\xselect(条件)等
	 * 
	 * @param sourceName
	 *            数据集名称
	 * @param nodes
	 *            节点。
	 * @param resType
	 *            结果类型。
	 * @return 过滤器中元素按执行后的结果值。
	 */
	public abstract Object resolveFunction(String sourceName, Node[] nodes,
			char resType);

	/**
	 * 返回所有数据集函数执行的值，如xselect(条件)等
	 * 
	 * @param sourceName
	 *            数据集名称
	 * @param nodes
	 *            节点。
	 * @param resType
	 *            结果类型。
	 * @return 过滤器中元素按执行后的结果值。
	 */
	public abstract Object resolveXFunction(String sourceName, Node[] nodes,
			char resType);

	public abstract Object resolveColumnCount(String sourceName, Node[] nodes);

	public abstract Object resolveColumnName(String sourceName, Node[] nodes);

	public abstract Object resolveColumn(String sourceName, Node[] nodes);

	public abstract Object resolveValue(String sourceName, Node[] nodes);

	/**
	 * 针对数据源进行filter过滤。
	 * 
	 * @param node
	 *            节点。
	 * @param nameSpace
	 *            名字空间。
	 * @param calc
	 *            计算器。
	 * @param indices
	 *            要过滤的行号集合。
	 * @return 通过过滤的行号集合。
	 */
	protected int[] fn_source_filter(Node node, int[] indices,
			SingleRowNameSpace nameSpace, Calculator calc) {
		// A null condition leaves the indices unchanged.
		if (node != null) {
			// 当指定了第二个参数后，对应的是filter函数
			IntList lst = new IntList();
			for (int i = 0; i < indices.length; i++) {
				int index = indices[i];
				nameSpace.setRowIndex(index);
				// x此时x就是单行的value，此处的结果为判断语句
				// 如：A1<=3
				try {
					// Only an exact Boolean.TRUE keeps the row; false, null or any other value
					// drops it, and a row whose condition fails to evaluate is logged and dropped.
					// E.g. indices 0, 1, 2 with the condition true on 0 and 2 give 0, 2.
					if(Boolean.TRUE.equals(calc.evalValue(node))) {
						lst.add(index);
					}
				} catch (UtilEvalError e) {
					String errorStr = "error happens at calculate formula\nformula expression is " + node + "\nerror message is " + e.getMessage();
					FRContext.getLogger().error(errorStr, e); 
				}
			}
			indices = lst.toArray();
		}
		return indices;
	}

	/**
	 * 计算过滤后的结果集。
	 * 
	 * @param node
	 *            计算节点。
	 * @param indices
	 *            行号集合。
	 * @param dataModel
	 *            数据模型。
	 * @param nameSpace
	 *            名字空间。
	 * @param calc
	 *            计算器。
	 * @return 计算的结果集。
	 */
	protected Object[] fn_cc_ex_result(Node node, int[] indices,
			DataModel dataModel, SingleRowNameSpace nameSpace, Calculator calc) {
		Object[] results = new Object[indices.length];
		String nodeString = node.toString();
		String nodeStringValue = nodeString;
		
		int col = Integer.MIN_VALUE;

		// 先把公式文本当作列名或"#列号"匹配
		int colIndex = col_name_2_col_index(dataModel, nodeStringValue);
		
		// 找到了列
		if (colIndex >= -1) {
			// A column was found (col_name_2_col_index gives Integer.MIN_VALUE on no match and -1
			// for "#0"), so values are read straight from the model without evaluating the
			// formula.
			for (int i = 0; i < indices.length; i++) {
				results[i] = DataUtils.getTableDataValue(dataModel, indices[i], colIndex);
			}
			return results;
		}
		// 还可以通过eval整个公式得到的结果是2*A2有这种情况
		try {
			// Second attempt: the formula's value is itself used as a column reference, e.g. a
			// formula evaluating to "#2" reads the second column. Evaluation errors here are
			// ignored and lead to per-row evaluation.
			Object obj = calc.evalValue(node);
			colIndex = col_name_2_col_index(dataModel, obj.toString());
			if (colIndex >= -1) {
				for (int i = 0; i < indices.length; i++) {
					results[i] = DataUtils.getTableDataValue(dataModel, indices[i], colIndex);
				}
				return results;
			}
		} catch (UtilEvalError | InterpreterError e) {
		}
		
		// This namespace is in the calculator only while the per-row loop runs.
		GroupResultSequenceNameSpace seqNameSpace = new GroupResultSequenceNameSpace();
		calc.pushNameSpace(seqNameSpace);
			
		for (int i = 0; i < indices.length; i++) {
			nameSpace.setRowIndex(indices[i]);
			// y此时y就是单行的value
			// 如：A1
			try {
				// A UtilEvalError is logged and leaves that row's slot null.
				results[i] = calc.evalValue(node);
			} catch (UtilEvalError uee) {
				String errorStr = "error happens at calculate formula\nformula expression: \"" + node + "\""
							+ "\nerror message: " + uee.getMessage();
				FRContext.getLogger().error(errorStr, uee);
			} catch (InterpreterError e) {
				String errorStr = "\"" + node + "\"" + " can not be resolved as a column" + "\nformula expression: "
				+ "\"" + node + "\"" + "\nerror message: " + e.getMessage();
				FRContext.getLogger().error(errorStr, e);
				// The expression cannot be resolved at all, so every slot, including rows already
				// computed, is set to the expression text and the loop stops.
				Arrays.fill(results, node.toString());
				break;
			}
		}
		calc.removeNameSpace(seqNameSpace);

		return results;

	}

	/**
	 * 检查是否数值列。
	 * 
	 * @param dataModel
	 *            DataModel对象。 如果是列名，且存在则返回列索引，否则返回Integer.MIN_VALUE
	 * @param v
	 *            列名。
	 * @return 列索引
	 */
	protected int col_name_2_col_index(DataModel dataModel, String v) {
		// Returns a 0-based index, or Integer.MIN_VALUE when nothing matches; callers treat any
		// value >= -1 as found.
		int colIndex = Integer.MIN_VALUE;
	    //CELL型的
        if (!v.matches("^#\\d+$")) {
            // Plain text: the first column whose name matches by
            // ComparatorUtils.tableDataColumnNameEquals is returned, and a TableDataException is
            // logged and treated as no match.
            try {
                int colCount = dataModel.getColumnCount();
                for (int i = 0, ilen = colCount; i < ilen; i++) {
                    if (ComparatorUtils.tableDataColumnNameEquals(v, dataModel.getColumnName(i))) {
                        return i;
                    }
                }
            } catch (TableDataException e) {
                FRContext.getLogger().error(e.getMessage(), e);
            }
        } else {
            // "#" plus digits is a 1-based column number: with 5 columns "#3" gives 2, "#9" gives
            // Integer.MIN_VALUE, and "#0" passes the range check and gives -1. Digits too many for
            // an int make parseInt throw NumberFormatException, which is not caught here.
            int colNumber = Integer.parseInt(v.substring(1));
            try {
                if (colNumber <= dataModel.getColumnCount() && colNumber >= 0) {
                    colIndex = colNumber - 1;
                }
            } catch (TableDataException e) {
                FRContext.getLogger().error(e.getMessage(), e);
            }
        }
	    return colIndex;
	 }
}
