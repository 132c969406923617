/*
 * Splits the given row numbers into groups. Each condition group is tried in array order and added
 * when its condition matches any rows. The rows no group matched are then handled by the other
 * setting. With force on, each condition group sees only the rows no earlier group took, so a row
 * lands in at most one of them. With force off, every group sees all rows and a row may appear in
 * several groups. The leftover rows are kept as one group labeled odisplay, dropped, or grouped by
 * their own values through FunctionGrouper.
 */
package com.fr.report.cell.cellattr.core.group;

import com.fr.general.ComparatorUtils;
import com.fr.general.data.DataModel;
import com.fr.stable.StringUtils;
import com.fr.script.Calculator;
import com.fr.stable.xml.XMLPrintWriter;
import com.fr.stable.xml.XMLReadable;
import com.fr.stable.xml.XMLableReader;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/**
 * 自定义分组: 每个条件组收满足它的行.
 * force为true时一行只进第一个满足的组.
 * other说明不属于任何组的行: 0 合成一组, 显示为odisplay; 1 不要; 2 按各自的值分组.
 */
public class CustomGrouper extends RecordGrouper {

	public static final int OTHER_AS_ONE_GROUP = 0;
	public static final int OTHER_DISCARD = 1;
	public static final int OTHER_KEEP = 2;

	/**
	 * Never null: the setter and readXML both replace it with an array, possibly an empty one.
	 */
	private ConditionGroup[] conditionGroups = new ConditionGroup[0];
	private boolean force = false;
	private int other = OTHER_AS_ONE_GROUP;
	private String odisplay;

	public CustomGrouper() {
	}

	public ConditionGroup[] getConditionGroups() {
		return conditionGroups;
	}

	public void setConditionGroups(ConditionGroup[] conditionGroups) {
		this.conditionGroups = conditionGroups == null ? new ConditionGroup[0] : conditionGroups;
	}

	public boolean isForce() {
		return force;
	}

	public void setForce(boolean force) {
		this.force = force;
	}

	public int getOther() {
		return other;
	}

	public void setOther(int other) {
		this.other = other;
	}

	public String getOdisplay() {
		return odisplay;
	}

	public void setOdisplay(String odisplay) {
		this.odisplay = odisplay;
	}

	public Group[] group(DataModel model, int column, int[] rows, Calculator cal) {
		List groups = new ArrayList();
		// Runs parallel to rows: used[i] turns true once any group has matched rows[i], whether or
		// not force is on.
		boolean[] used = new boolean[rows.length];
		for (int i = 0; i < conditionGroups.length; i++) {
			ConditionGroup cg = conditionGroups[i];
			// Example: rows {1,2,3}, group A matches {1,2}, and group B's condition holds for 2
			// and 3. With force on, B is tried only on {3} and gets {3}. Without force, B gets
			// {2,3}.
			int[] candidates = force ? unused(rows, used) : rows;
			// A group with no condition takes every candidate. With force on, that means every row
			// still free.
			int[] matched = cg.getCondition() == null ? candidates
					: cg.getCondition().evalTableData(model, candidates, column, cal);
			// A null result from the condition counts as no match.
			if (matched == null) {
				matched = new int[0];
			}
			markUsed(rows, used, matched);
			// Groups that matched nothing are left out of the result.
			if (matched.length > 0) {
				groups.add(new Group(cg.getDisplay(), matched));
			}
		}
		int[] rest = unused(rows, used);
		if (rest.length > 0) {
			if (other == OTHER_AS_ONE_GROUP) {
				// A null or empty odisplay gives an empty-string label.
				groups.add(new Group(StringUtils.isEmpty(odisplay) ? StringUtils.EMPTY : odisplay, rest));
			} else if (other == OTHER_KEEP) {
				// Leftover rows go to a new FunctionGrouper. Any other value of other, including
				// OTHER_DISCARD, drops them.
				groups.addAll(Arrays.asList(new FunctionGrouper().group(model, column, rest, cal)));
			}
		}
		return (Group[]) groups.toArray(new Group[groups.size()]);
	}

	/**
	 * Keeps the rows in their original order, for example rows {4,7,9} with only 7 used give
	 * {4,9}.
	 */
	private static int[] unused(int[] rows, boolean[] used) {
		List list = new ArrayList();
		for (int i = 0; i < rows.length; i++) {
			if (!used[i]) {
				list.add(new Integer(rows[i]));
			}
		}
		return FunctionGrouper.toIntArray(list);
	}

	/**
	 * Marks rows by value, so every copy of a repeated row number is marked. The cost is the
	 * number of rows times the number of matched rows.
	 */
	private static void markUsed(int[] rows, boolean[] used, int[] matched) {
		for (int j = 0; j < matched.length; j++) {
			for (int i = 0; i < rows.length; i++) {
				if (rows[i] == matched[j]) {
					used[i] = true;
				}
			}
		}
	}

	public void readXML(XMLableReader reader) {
		if (reader.isAttr()) {
			this.force = reader.getAttrAsBoolean("force", false);
			this.other = reader.getAttrAsInt("other", OTHER_AS_ONE_GROUP);
			this.odisplay = reader.getAttrAsString("odisplay", null);
			// The attribute pass clears the groups, so groups from an earlier read do not survive
			// when no ConditionGroupList follows.
			this.conditionGroups = new ConditionGroup[0];
		} else if (reader.isChildNode() && "ConditionGroupList".equals(reader.getTagName())) {
			final List list = new ArrayList();
			reader.readXMLObject(new XMLReadable() {
				public void readXML(XMLableReader reader) {
					if (reader.isChildNode() && "ConditionGroup".equals(reader.getTagName())) {
						ConditionGroup cg = new ConditionGroup();
						// Each ConditionGroup tag is read by that group's own readXML, which takes
						// display from its attributes and the condition from its Condition child.
						reader.readXMLObject(cg);
						list.add(cg);
					}
				}
			});
			this.conditionGroups = (ConditionGroup[]) list.toArray(new ConditionGroup[list.size()]);
		}
	}

	public void writeXML(XMLPrintWriter writer) {
		// force and other are always written, and odisplay only when not null.
		writer.attr("force", force).attr("other", other);
		if (odisplay != null) {
			writer.attr("odisplay", odisplay);
		}
		writer.startTAG("ConditionGroupList");
		for (int i = 0; i < conditionGroups.length; i++) {
			// ConditionGroup.writeXML writes no tag of its own, so each group is wrapped here.
			// This is the tag readXML looks for.
			writer.startTAG("ConditionGroup");
			conditionGroups[i].writeXML(writer);
			writer.end();
		}
		writer.end();
	}

	public Object clone() throws CloneNotSupportedException {
		CustomGrouper cloned = (CustomGrouper) super.clone();
		cloned.conditionGroups = new ConditionGroup[conditionGroups.length];
		for (int i = 0; i < conditionGroups.length; i++) {
			// Each group is cloned, so editing the clone's groups leaves this grouper untouched.
			cloned.conditionGroups[i] = (ConditionGroup) conditionGroups[i].clone();
		}
		return cloned;
	}

	public boolean equals(Object obj) {
		if (!(obj instanceof CustomGrouper)) {
			return false;
		}
		CustomGrouper o = (CustomGrouper) obj;
		return force == o.force && other == o.other && ComparatorUtils.equals(odisplay, o.odisplay)
				&& Arrays.equals(conditionGroups, o.conditionGroups);
	}

	public int hashCode() {
		// Equal groupers always have arrays of the same length, so hashing the count keeps the
		// contract.
		return conditionGroups.length;
	}
}
