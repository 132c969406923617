/*
 * Holds an ordered list of entries, each a join code plus a condition, and evaluates them as a
 * left-to-right fold with no precedence between and and or. Dependence collection, column-row
 * shifts, formula evaluation, XML writing, cloning and toString all walk the list in the same
 * order.
 */
package com.fr.data.condition;

import com.fr.base.MOD_COLUMN_ROW;
import com.fr.general.data.Condition;
import com.fr.script.Calculator;
import com.fr.stable.ColumnRow;
import com.fr.stable.script.CalculatorProvider;
import com.fr.stable.script.ExTool;
import com.fr.stable.xml.XMLPrintWriter;
import com.fr.stable.xml.XMLableReader;

import java.util.ArrayList;
import java.util.List;

/**
 * 用"与"/"或"连接的一组条件, 从左到右依次计算.
 */
public class ListCondition extends AbstractCondition {
	private List joinConditionList = new ArrayList();

	public ListCondition() {
	}

	/**
	 * 增加一个条件
	 * @param join 0为与, 其他为或
	 * @param condition 条件
	 */
	public void addJoinCondition(int join, Condition condition) {
		joinConditionList.add(new JoinCondition(join, condition));
	}

	public int getJoinConditionCount() {
		return joinConditionList.size();
	}

	public JoinCondition getJoinCondition(int index) {
		return (JoinCondition) joinConditionList.get(index);
	}

	/**
	 * 例: a 与 b 或 c 按 ((a与b)或c) 计算; 没有条件时为真
	 */
	public boolean eval(Object o, CalculatorProvider ctx) {
		// Start value true is what an empty list returns.
		boolean result = true;
		for (int i = 0; i < joinConditionList.size(); i++) {
			JoinCondition jc = getJoinCondition(i);
			// A null condition counts as true. Every condition is evaluated even when the result
			// is already decided, because value is computed before the join is applied.
			boolean value = jc.getCondition() == null || jc.getCondition().eval(o, ctx);
			// The first entry's join code is ignored. Example: a or b and c with a true and c
			// false gives (true or b) = true, then true and false = false.
			if (i == 0) {
				result = value;
			} else if (jc.getJoin() == 0) {
				result = result && value;
			} else {
				result = result || value;
			}
		}
		return result;
	}

	public void analyzeCorrelative(CalculatorProvider cp, ExTool exTool, ColumnRow columnRow) {
		for (int i = 0; i < joinConditionList.size(); i++) {
			getJoinCondition(i).analyzeCorrelative(cp, exTool, columnRow);
		}
	}

	/**
	 * Dependences are concatenated in list order, duplicates kept; null conditions add nothing.
	 */
	public String[] getDependence() {
		List list = new ArrayList();
		for (int i = 0; i < joinConditionList.size(); i++) {
			Condition c = getJoinCondition(i).getCondition();
			String[] dep = c == null ? null : c.getDependence();
			for (int j = 0; dep != null && j < dep.length; j++) {
				list.add(dep[j]);
			}
		}
		return (String[]) list.toArray(new String[list.size()]);
	}

	public void modColumnRow(MOD_COLUMN_ROW mod_columnRow) {
		for (int i = 0; i < joinConditionList.size(); i++) {
			Condition c = getJoinCondition(i).getCondition();
			// Only conditions extending AbstractCondition are shifted; others are left as they
			// are.
			if (c instanceof AbstractCondition) {
				((AbstractCondition) c).modColumnRow(mod_columnRow);
			}
		}
	}

	public void formula2Value(Calculator calculator) {
		for (int i = 0; i < joinConditionList.size(); i++) {
			Condition c = getJoinCondition(i).getCondition();
			if (c instanceof AbstractCondition) {
				((AbstractCondition) c).formula2Value(calculator);
			}
		}
	}

	public void readXML(XMLableReader reader) {
		// Each JoinCondition child is appended, so reading into a non-empty instance adds to the
		// entries already there.
		if (reader.isChildNode() && "JoinCondition".equals(reader.getTagName())) {
			JoinCondition jc = new JoinCondition();
			reader.readXMLObject(jc);
			joinConditionList.add(jc);
		}
	}

	public void writeXML(XMLPrintWriter writer) {
		// Writes only the entries, without a wrapping tag of its own.
		for (int i = 0; i < joinConditionList.size(); i++) {
			getJoinCondition(i).writeXML(writer);
		}
	}

	public Object clone() throws CloneNotSupportedException {
		ListCondition cloned = (ListCondition) super.clone();
		// A new list keeps the clone's additions out of the original, and each entry is cloned
		// too.
		cloned.joinConditionList = new ArrayList();
		for (int i = 0; i < joinConditionList.size(); i++) {
			cloned.joinConditionList.add(getJoinCondition(i).clone());
		}
		return cloned;
	}

	public String toString() {
		StringBuffer sb = new StringBuffer();
		// Entry texts are joined with no separator.
		for (int i = 0; i < joinConditionList.size(); i++) {
			sb.append(getJoinCondition(i).toString());
		}
		return sb.toString();
	}
}
