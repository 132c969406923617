/*
 * Represents an expanding box that links to left and up parent elements, and owns child boxes and
 * the result cells it builds from its template cell. The constructor and clone register the box
 * with parents that are ExpandableCell, through their setLeftPE and setUpPE. buildResultBoxes
 * builds the results once, choosing the kind by the template value, pads them to the template's
 * multiple count, and numbers them from 1. expandChildren copies the child tree count times and
 * groups the copies by template cell.
 */
package com.fr.report.core.element;

import com.fr.base.BaseUtils;
import com.fr.base.DeathCycleException;
import com.fr.base.FRContext;
import com.fr.chart.chartattr.ChartCollection;
import com.fr.general.Inter;
import com.fr.general.data.DataModel;
import com.fr.report.cell.TemplateCellElement;
import com.fr.report.cell.cellattr.core.SubReport;
import com.fr.report.cell.cellattr.core.group.DSColumn;
import com.fr.script.Calculator;
import com.fr.stable.ColumnRow;
import com.fr.stable.Primitive;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Iterator;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;
import java.util.Set;

/**
 * 扩展元胞。
 */
public class ReportBox extends SonBox implements ParentElement {
	/**
	 * Supplies the template cell element, the origin column-row and the sibling array used by
	 * getIndexInParent.
	 */
	CellBox boxElementAttr;
	ParentElement leftPE;
	ParentElement upPE;
	String name;
	/**
	 * Null until built; buildResultBoxes and setResultBoxes both leave an existing array
	 * unchanged.
	 */
	ExpandableCell[] resultBoxes;
	ReportBox[] sonBoxes;
	transient DataModel dataModel;

	ReportBox(ParentElement parent, ParentElement son) {
		setLeftPE(parent);
		setUpPE(son);
	}

	public ParentElement getLeftPE() {
		return leftPE;
	}

	public ParentElement getUpPE() {
		return upPE;
	}

    public ColumnRow getColumnRowFrom() {
        return boxElementAttr.getColumnRow();
    }

	public ExpandableCell[] getResultBoxCE() {
		return resultBoxes;
	}

	/**
	 * Matches by identity. For example, [A, B, C] with B replaced by [X, Y] becomes [A, X, Y, C],
	 * a length of 3 + 2 - 1. An empty replacement removes the entry, and an unknown old box
	 * changes nothing.
	 */
	void replaceChild(ReportBox old, ReportBox[] _new) {
		for(int i = 0; i < sonBoxes.length; i++) {
			if (sonBoxes[i] == old) {
				if(_new.length == 1) {
					sonBoxes[i] = _new[0];
				} else {
					ReportBox[] newBoxes = sonBoxes;
					sonBoxes = new ReportBox[newBoxes.length + _new.length - 1];
					System.arraycopy(newBoxes, 0, sonBoxes, 0, i);
					System.arraycopy(_new, 0, sonBoxes, i, _new.length);
					System.arraycopy(newBoxes, i + 1, sonBoxes, i + _new.length, newBoxes.length - i - 1);
				}
				return;
			}
		}
	}

	/**
	 * Children already present in clonesByBox are skipped, which stops the recursion from revisiting
	 * shared boxes. A count of 0 yields an empty array. Recursion continues only into the original
	 * child, not its clones.
	 */
	void expandChildren(Map clonesByBox, int count, Map clonesByCell) {
		if (sonBoxes == null) {
			return;
		}
		// 为每个尚未处理的子扩展元胞生成 count 份(第一份为其自身), 并按模板单元格归组
		for (int i = 0; i < this.sonBoxes.length; i++) {
			if (clonesByBox.containsKey(sonBoxes[i])) {
				continue;
			}
			// The first slot reuses the child itself; if a clone fails, the original is used again
			// in that slot.
			ReportBox[] clones = new ReportBox[count];
			if(count > 0) {
				clones[0] = sonBoxes[i];
			}
			for (int j = 1; j < count; j++) {
				try {
					clones[j] = (ReportBox) sonBoxes[i].clone();
				} catch (CloneNotSupportedException ex) {
					FRContext.getLogger().error(ex.getMessage(), ex);
					clones[j] = sonBoxes[i];
				}
			}
			clonesByBox.put(sonBoxes[i], clones);
			TemplateCellElement cell = sonBoxes[i].getTemplateCellElement();
			// Copies of every box that shares a template cell are added to one list, across
			// recursive calls.
			List list = (List) clonesByCell.get(cell);
			if(list == null) {
				list = new ArrayList();
				clonesByCell.put(cell, list);
			}
			list.addAll(Arrays.asList(clones));
			sonBoxes[i].expandChildren(clonesByBox, count, clonesByCell);
		}
	}

	/**
	 * Looks in boxElementAttr's child array, not this box's own sonBoxes; returns -1 when this box
	 * is not found.
	 */
	int getIndexInParent() {
		int size = boxElementAttr.sonBoxes.length;
		for(int i = 0; i < size; i++) {
			if(boxElementAttr.sonBoxes[i] == this) {
				return i;
			}
		}
		return -1;
	}

    /**
     * Only the first call stores the array and numbers it from 1; later calls return the existing
     * results unchanged.
     */
    protected ExpandableCell[] setResultBoxes(ExpandableCell[] elements) {
        if(this.resultBoxes == null) {
            this.resultBoxes = elements;
            for(int i = 0, len = resultBoxes.length; i < len; i++) {
                resultBoxes[i].setIndex(i + 1);
            }
        }
        return resultBoxes;

    }

    protected ExpandableCell[] buildResultBoxes(Calculator calculator, Set set, LinkedList list, ReportElementContext eec) {
        if(this.resultBoxes == null) {
            // set holds the boxes whose build is in progress, so reaching one of them again means
            // the template refers to itself in a cycle.
            if(set.contains(this)) {
                throw new DeathCycleException(Inter.getLocText("NS_exception_deathCircle")
                + getTemplateCellElement());
            }
            set.add(this);
            // list records the current build path; removeLast pops this box once its results are
            // ready.
            list.add(this);
            Object obj = getTemplateCellElement().getValue();
            if(obj instanceof DSColumn) {
                this.resultBoxes = eec.getGroupCells(this, (DSColumn) obj);
            } else if(obj instanceof SubReport) {
                this.resultBoxes = eec.createSubReportElements(this, (SubReport) obj);
            } else if(obj instanceof ChartCollection) {
                try {
                    // The chart is cloned before formulas are resolved so the template's chart is
                    // left unchanged; formulas are evaluated relative to this box's origin.
                    ChartCollection chartCollection = (ChartCollection) ((ChartCollection) obj).clone();
                    calculator.setCurrentColumnRow(getColumnRowFrom());
                    chartCollection.dealFormula(calculator);
                    this.resultBoxes = eec.createCellElements(this, chartCollection);
                } catch (CloneNotSupportedException ex) {
                    FRContext.getLogger().error(ex.getMessage());
                }
            } else {
                if(obj instanceof String) {
                    obj = BaseUtils.textToString((String) obj);
                }

                this.resultBoxes = eec.createCellElements(this, obj);
            }

            int multipleNumber = getTemplateCellElement().getCellExpandAttr().getMultipleNumber();
            if(multipleNumber != -1) {
                ArrayList temp = new ArrayList(this.resultBoxes.length);

                int i;
                for(i = 0; i < this.resultBoxes.length; ++i) {
                    temp.add(this.resultBoxes[i]);
                }
                // Pads with empty boxes up to the next multiple. For example, 7 results with
                // multipleNumber 3 give remainder 1, so two boxes are added, for 9. A remainder of
                // 0 adds nothing because of the i > 0 check.
                i = this.resultBoxes.length % multipleNumber;
                for(; i < multipleNumber && i > 0; ++i) {
                    temp.add(this.createIntArrayBox(new int[0], Primitive.NULL, this));
                }

                this.resultBoxes = (ExpandableCell[]) temp.toArray(new ExpandableCell[temp.size()]);
            }

            for(int i=0, len=resultBoxes.length; i < len; ++i) {
                resultBoxes[i].setIndex(i + 1);
            }

            set.remove(this);
            list.removeLast();
        }
        return this.resultBoxes;
    }

	/**
	 * Makes the padding element; subclasses override it to use another type.
	 */
	protected IndexedBox createIntArrayBox(int[] int_array, Object obj, ReportBox eb) {
		return new IntArrayCellBox(int_array, obj, eb);
	}

	/**
	 * Appends by copying into a longer array; the new box's index equals the new length, which
	 * keeps numbering 1-based.
	 */
	protected void addResultBox(ExpandableCell addBox) {
		if(addBox == null) {
			return;
		}
		if(resultBoxes == null) {
			resultBoxes = new ExpandableCell[] { addBox };
		} else {
			ExpandableCell[] tmp = this.resultBoxes;
			resultBoxes = new ExpandableCell[tmp.length + 1];
			System.arraycopy(tmp, 0, resultBoxes, 0, tmp.length);
			resultBoxes[resultBoxes.length - 1] = addBox;
		}
		addBox.setIndex(this.resultBoxes.length);
	}

    public TemplateCellElement getTemplateCellElement() {
        return boxElementAttr.element;
    }

    public Object clone() throws CloneNotSupportedException {
		ReportBox obj = (ReportBox) super.clone();
		if(this.sonBoxes != null) {
			// The clone gets a child array of the same length whose slots are all null.
			obj.sonBoxes = new ReportBox[this.sonBoxes.length];
		}
		// Runs the setters again so that ExpandableCell parents also register the clone.
		this.copyLinksTo(obj);
		return obj;
	}

	/**
	 * 将本对象引用关系复制到obj对象中
	 * @param obj
	 */
	private void copyLinksTo(ReportBox obj) {
		if(this.leftPE != null) {
			obj.setLeftPE(this.leftPE);
		}
		if(this.upPE != null) {
			obj.setUpPE(this.upPE);
		}
	}

	public String toString() {
		return new StringBuffer().append("BE:").append(boxElementAttr.getColumnRow()).append("<").append(hashCode()).append(">").toString();
	}

	public AbstractBox getBEB() {
		return boxElementAttr;
	}

	public int getBEIndex() {
		throw new UnsupportedOperationException();
	}

	public NeighbourElement getLeftNE() {
		// Throws; SonBox.writeXML calls getLeftNE, so it also throws for a ReportBox.
		throw new UnsupportedOperationException();
	}

    public Iterator getResultBoxIterator() {
        throw new UnsupportedOperationException();
    }

    public int getResultBoxSize() {
        throw new UnsupportedOperationException();
    }

	public NeighbourElement getUpNE() {
		throw new UnsupportedOperationException();
	}

	/**
	 * Besides storing the parent, an ExpandableCell parent gets this box appended through its own
	 * setLeftPE.
	 */
	void setLeftPE(ParentElement parent) {
		this.leftPE = parent;
		if(parent instanceof ExpandableCell) {
			((ExpandableCell) parent).setLeftPE(this);
		}
	}

	/**
	 * An ExpandableCell up parent gets this box appended through its own setUpPE.
	 */
	void setUpPE(ParentElement son) {
		this.upPE = son;
		if(son instanceof ExpandableCell) {
			((ExpandableCell) son).setUpPE(this);
		}
	}
}
