package com.fr.report.core.element;

import com.fr.base.DeathCycleException;
import com.fr.base.FRContext;
import com.fr.base.Formula;
import com.fr.general.Inter;
import com.fr.general.data.DataModel;
import com.fr.general.data.TableDataException;
import com.fr.report.cell.AbstractAnalyCellElement;
import com.fr.report.cell.CellElement;
import com.fr.report.cell.TemplateCellElement;
import com.fr.report.cell.cellattr.CellExpandAttr;
import com.fr.report.cell.cellattr.core.group.DSColumn;
import com.fr.report.cell.cellattr.core.group.FunctionGrouper;
import com.fr.report.cell.cellattr.core.group.RecordGrouper;
import com.fr.report.cell.cellattr.core.group.SummaryGrouper;
import com.fr.report.core.element.executer.PolySheetExecuter;
import com.fr.report.core.expand.DataSourceCalculator;
import com.fr.report.core.expand.WorkBookFactory;
import com.fr.report.elementcase.TemplateElementCase;
import com.fr.script.CurrentValueNameSpace;
import com.fr.stable.ArrayUtils;
import com.fr.stable.ColumnRow;
import com.fr.stable.Primitive;
import com.fr.stable.StringUtils;
import com.fr.stable.UtilEvalError;
import com.fr.stable.script.Expression;
import antlr.ANTLRException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Iterator;
import java.util.LinkedList;
import java.util.List;
import java.util.Set;

public class ReportElementContext extends DataSourceCalculator {
    
    private TemplateElementCase elementCase;
    
    private int currentIndex;
    /**
     * Cells whose expansion is in progress, used to detect circular dependencies.
     */
    private List pendingCells = new ArrayList(); // 临时列表,记录待展开的单元格列表
    private CellGrid cellCase;
    private ElementFactory bebFactory;
    private WorkBookFactory expandContext;
    
    /**
     * Identity keys for attributes stored on the calculator. Only reference equality matters, so
     * they carry no value.
     */
    private static final Object owningGraphKey = new Object();
    private static final Object cellStackKey = new Object();
    private static final Object calcKey = new Object();
    
    private void addSonBoxesToParents() {
        ElementPE parentValue;
        ElementPE parentValue2;
        for (int i = 0, rowLen = this.cellCase.cells.length; i < rowLen; i++) {
            for (int j = 0, colLen = this.cellCase.cells[i].length; j < colLen; j++) {
                ReportBoxElement element = this.cellCase.cells[i][j];
                // A merged element fills several grid slots, so only its anchor slot registers it
                // with its parents.
                if (element != null && element.getColumn() == j && element.getRow() == i) {
                    parentValue = element.getLeftPE();
                    parentValue2 = element.getUpPE();
                    if (parentValue != null) {
                        ((AbstractAnalyCellElement) parentValue).addSonBoxCE((AbstractAnalyCellElement) element);
                    }
                    if (parentValue2 != null) {
                        ((AbstractAnalyCellElement) parentValue2).addSonBoxCE((AbstractAnalyCellElement) element);
                    }
                }
            }
        }
    }

    private CellBox[][] bebGrid;
    private boolean[][] cellFlags;

    private PolySheetExecuter cellAttrHelper;
    
    private void linkBEBGrid() {
        CellBox beb;
        CellElement parentCE;
        ElementNode parentNode;
        int i, j, k;
        for (i = 0; i < bebGrid.length; i++) {
            for (j = 0; j < bebGrid[i].length; j++) {
                beb = bebGrid[i][j];
                if (beb == null) {
                    continue;
                }

                ReportBox[] sonBoxes = beb.getSonBoxes();
                int sl;
                if (sonBoxes != null) {
                    sl = sonBoxes.length;
                    for (k = 0; k < sl; k++) {
                        ((AnalysisBoxBase) sonBoxes[k]).beIndex = k;
                    }
                }

                resolveLeadBEBs(beb);
                
                ElementNode node = cellElements[beb.getRowIndex()][beb.getColumnIndex()];
                if (node.children != null) {
                    sl = node.children.size();
                    beb.sonBEBs = new AbstractBox[sl];
                    for (k = 0; k < sl; k++) {
                        ElementNode childNode = (ElementNode) node.children.get(k);
                        CellElement c = childNode.element;
                        // sonBEBs follow the same order as node.children, the order in which
                        // children were found.
                        beb.sonBEBs[k] = bebGrid[c.getRow()][c.getColumn()];
                    }
                }

                if (node.leftNode != null) {
                    parentNode = node.leftNode;
                    parentCE = parentNode.element;
                    beb.leftParBEB = bebGrid[parentCE.getRow()][parentCE.getColumn()];
                } 

                if (node.upNode != null) {
                    parentNode = node.upNode;
                    parentCE = parentNode.element;
                    beb.upParBEB = bebGrid[parentCE.getRow()][parentCE.getColumn()];
                }
            }
        }
    }
    
    // 确定单元格的左主格与上主格, 先处理左父格和上父格
    private void resolveLeadBEBs(CellBox beb) {
    	// Lead boxes are resolved once per box; both parents are resolved first, because a child
    	// copies its leads from them.
    	if (beb.getLeftLeadBEB() != null && beb.getUpLeadBEB() != null) {
    		return;
    	}
    	ElementNode node = cellElements[beb.getRowIndex()][beb.getColumnIndex()];
        CellBox leftParBEB = null, upParBEB = null;
    	if (node.leftNode != null) {
            leftParBEB = bebGrid[node.leftNode.element.getRow()][node.leftNode.element.getColumn()];
            resolveLeadBEBs(leftParBEB);
            
        }
    	if (node.upNode != null) {
    	    upParBEB = bebGrid[node.upNode.element.getRow()][node.upNode.element.getColumn()];
    	    resolveLeadBEBs(upParBEB);
    	}
		Object v = beb.element.getValue();
		boolean process = false;
		// Reselected or parameterised columns lead themselves in both directions. Summary columns
		// inherit like plain cells. Other columns may share at most one same-source ancestor per
		// direction.
		if (v instanceof DSColumn) {
			DSColumn dsc = (DSColumn)v;
			if (dsc.getGrouper() instanceof SummaryGrouper) {
				process = true;
			} else {
				if (dsc.isReselect() || dsc.getParameters().length > 0) {
					beb.leftLeadBEB = beb;
					beb.upLeadBEB = beb;
				} else {
					// 查看是否存在有同一列的父子节点, 若有, 只能有一个
		    		List leftLikes = new ArrayList();
		    		List upLikes = new ArrayList();
		    		collectSameColumnAncestors(beb, dsc, leftLikes, upLikes);
		    		int lsize = leftLikes.size(), usize = upLikes.size();
		    		// Two same-source ancestors in one direction give the cell two conflicting
		    		// lead candidates, so the cell is marked as an error.
		    		if (lsize > 1 || usize > 1) {
						markBEBError(beb);
		    		} else {
		    		    resolveLeadPair(beb, leftParBEB, upParBEB, (CellBox)(lsize > 0 ? leftLikes.get(0) : null), (CellBox)(usize > 0 ? upLikes.get(0) : null));
		    		}
				}
			}
		} else if (v instanceof Formula && beb.leftLeadBEB == AbstractBox.BEB_SELF_MARK_EXPAND_FORMULA) {
			beb.leftLeadBEB = beb;
			beb.upLeadBEB = beb;
			if (node.children != null) {
				Iterator it = node.children.iterator();
				while (it.hasNext()) {
					ElementNode childNode = (ElementNode)it.next();
					CellBox childBox = bebGrid[childNode.element.getRow()][childNode.element.getColumn()];
					Object cv = childNode.element.getValue();
					if (cv instanceof DSColumn) {
						continue;
					} else if (cv instanceof Formula && childBox.leftLeadBEB != AbstractBox.BEB_SELF_MARK_EXPAND_FORMULA) {
						continue;
					}
					if (childNode.leftNode == node) {
						childBox.leftLeadBEB = childBox;
					}
					if (childNode.upNode == node) {
						childBox.upLeadBEB = childBox;
					}
				}
			}
		} else {
			process = true;
		}
		
		// A column parent passes its own leads down. A non-column parent makes this box lead
		// itself. When both parents supply a lead for the same direction, that direction becomes
		// BEB_ERROR.
		if (process) {
			if (leftParBEB != null) {
				if(leftParBEB.element.getValue() instanceof DSColumn) {
					beb.leftLeadBEB = leftParBEB.leftLeadBEB;
					if (leftParBEB.upLeadBEB != leftParBEB) {
						// An up lead already set here, for instance by a parent formula's self
						// mark, conflicts with the one carried by the left parent.
						if (beb.upLeadBEB == null) {
							beb.upLeadBEB = leftParBEB.upLeadBEB;
						} else {
							beb.upLeadBEB = AbstractBox.BEB_ERROR;
						}
					}
				} else if (beb.leftLeadBEB == null) {
					beb.leftLeadBEB = beb;
				}
			} else {
				beb.leftLeadBEB = beb;
			}
			if (upParBEB != null) {
				if (upParBEB.element.getValue() instanceof DSColumn) {
					if (beb.leftLeadBEB == null) {
						beb.leftLeadBEB = upParBEB.leftLeadBEB;
					} else {
						if (upParBEB.leftLeadBEB != upParBEB) {
							beb.leftLeadBEB = AbstractBox.BEB_ERROR;
						}
					}
					if (beb.upLeadBEB == null) {
						beb.upLeadBEB = upParBEB.upLeadBEB;
					} else {
						if (upParBEB.upLeadBEB != upParBEB) {
							beb.upLeadBEB = AbstractBox.BEB_ERROR;
						}
					}
				} else if (beb.upLeadBEB == null) {
					beb.upLeadBEB = beb;
				}
			} else {
				if (beb.upLeadBEB == null) {
					beb.upLeadBEB = beb;
				}
			}
		}
    }
    
    private void collectSameColumnAncestors(CellBox beb, DSColumn dsc, List leftLikes, List upLikes) {
    	ElementNode node = cellElements[beb.getRowIndex()][beb.getColumnIndex()];
    	if (node.leftNode != null) {
    		collectMatchingParent(node.leftNode, dsc, leftLikes, upLikes);
    	}
    	if (node.upNode != null) {
    		collectMatchingParent(node.upNode, dsc, leftLikes, upLikes);
    	}
    }
    
    private void collectMatchingParent(ElementNode node, DSColumn dsc, List leftLikes, List upLikes) {
		Object v = node.element.getValue();
		CellBox parentBEB = bebGrid[node.element.getRow()][node.element.getColumn()];
    	if (v instanceof DSColumn) {
    		DSColumn pdsc = (DSColumn)v;
    		if (dsc.getDSName().equals(pdsc.getDSName())) {
    			// A reselected or parameterised ancestor has its own data, so the search on this
    			// branch stops without recording it.
    			if (pdsc.isReselect() || pdsc.getParameters().length > 0) {
    				return;
    			}
    			RecordGrouper rg = pdsc.getGrouper();
    			// Only a non-custom function grouper with divide mode 1 counts as the same group.
    			// Direction 1 is recorded as up and any other direction except 2 as left, and the
    			// walk stops there. A missing expand attribute is read as the default.
    			if (rg instanceof FunctionGrouper && !((FunctionGrouper)rg).isCustom() && ((FunctionGrouper)rg).getDivideMode() == 1) {
	    			CellExpandAttr cea = node.element.getCellExpandAttr();
	    			if (cea == null) {
	    				cea = new CellExpandAttr();
	    			}
	    			if (cea.getDirection() != 2) {
	    				if (cea.getDirection() == 1) {
	    					upLikes.add(parentBEB);
	    				} else {
	    					leftLikes.add(parentBEB);
	    				}
	    				return;
	    			}
    			}
    		}
    	}
    	// Ancestors that do not match are walked through, so a match further up the left or up
    	// chain is still found.
    	collectSameColumnAncestors(parentBEB, dsc, leftLikes, upLikes);
    }
    
    /**
     * counts[0] and counts[1] tally lead sources in the left and up directions, and leadBEBs
     * receives the borrowed leads. A false return means beb has already been marked as an error.
     */
    private boolean mergeLeadBEBs(CellBox beb, CellBox leftParBEB, CellBox like, int[] counts, AbstractBox[] leadBEBs) {
    	if (like.leftLeadBEB == AbstractBox.BEB_ERROR) {
			markBEBError(beb);
			return false;
		} else if (like.leftLeadBEB != like) { // 非自己
			leadBEBs[0] = like.leftLeadBEB;
			counts[0]++;
		} else { 
			// A like-cell that leads itself still counts as a source when it has a parent in that
			// direction.
			if (hasParentInDirection(like, true)) {
				counts[0]++;
			}
		}
    	if (like.upLeadBEB == AbstractBox.BEB_ERROR) {
			markBEBError(beb);
			return false;
		} else if (like.upLeadBEB != like) { // 非自己
			leadBEBs[1] = like.upLeadBEB;
			counts[1]++;
		} else { 
			if (hasParentInDirection(like, false)) {
				counts[1]++;
			}
		}
    	return true;
    }
    
    private void resolveLeadPair(CellBox beb, CellBox leftParBEB, CellBox upParBEB, CellBox leftLike, CellBox upLike) {
    	int[] counts = new int[]{0, 0};
    	AbstractBox[] leftLeadBEBs = new AbstractBox[2];
    	boolean merged = true;
    	if (leftLike != null) {
			merged = mergeLeadBEBs(beb, leftParBEB, leftLike, counts, leftLeadBEBs);
			if (!merged) {
				return;
			}
			// When the like-cell borrowed no lead, it becomes the left lead itself. It is counted
			// here only if the call above has not already counted it through its left parent.
			if (leftLeadBEBs[0] == null && leftLeadBEBs[1] == null) {
				leftLeadBEBs[0] = leftLike;
				if (!hasParentInDirection(leftLike, true)) {
					counts[0]++;
				}
			}
		} else if (leftParBEB != null) {
			counts[0]++;
		}
    	AbstractBox[] upLeadBEBs = new AbstractBox[2];
    	if (upLike != null) {
			merged = mergeLeadBEBs(beb, upParBEB, upLike, counts, upLeadBEBs);
			if (!merged) {
				return;
			}
			if (upLeadBEBs[0] == null && upLeadBEBs[1] == null) {
				upLeadBEBs[1] = upLike;
				if (!hasParentInDirection(upLike, false)) {
					counts[1]++;
				}
			}
		} else if (upParBEB != null) {
			counts[1]++;
		}
		// More than one source in either direction is ambiguous. Otherwise the left-like result
		// wins over the up-like one, and the cell falls back to leading itself.
		if (counts[0] <= 1 && counts[1] <= 1) {
			if (leftLeadBEBs[1] != null) {
				beb.upLeadBEB = leftLeadBEBs[1];
			} else if (upLeadBEBs[1] != null) {
				beb.upLeadBEB = upLeadBEBs[1];
			} else {
				beb.upLeadBEB = beb;
			}
			if (leftLeadBEBs[0] != null) {
				beb.leftLeadBEB = leftLeadBEBs[0];
			} else if (upLeadBEBs[0] != null) {
				beb.leftLeadBEB = upLeadBEBs[0];
			} else {
				beb.leftLeadBEB = beb;
			}
		} else {
			markBEBError(beb);
		}
    }
    
    private void markBEBError(CellBox beb) {
		beb.upLeadBEB = AbstractBox.BEB_ERROR;
		beb.leftLeadBEB = AbstractBox.BEB_ERROR;
    }
    
    private boolean hasParentInDirection(CellBox beb, boolean leftOrUp) {
    	ElementNode node = cellElements[beb.getRowIndex()][beb.getColumnIndex()];
    	// true asks about the left parent, false about the up parent.
    	if ((leftOrUp && node.leftNode != null) || (!leftOrUp && node.upNode != null)) {
    		return true;
    	}
    	return false;
    }
    
    private boolean isSameGroupColumn(CellBox beb1, CellBox beb2) {
        CellElement ce2 = beb2.element;
        if (ce2.getValue() instanceof DSColumn) {
            DSColumn col2 = (DSColumn) ce2.getValue();
            RecordGrouper grouper = col2.getGrouper();
            if (grouper instanceof FunctionGrouper && !((FunctionGrouper) grouper).isCustom() && ((FunctionGrouper) grouper).getDivideMode() == 1) {
            	// Precondition: both boxes have at least one son box. Only the first son box's
            	// data model is compared.
            	if (beb1.getSonBoxes()[0].dataModel == beb2.getSonBoxes()[0].dataModel) {
            		return true;
            	}
            }
        }
        return false;
    }

    /************************ expand needed ******************************/

    private ElementNode[][] cellElements;
    
    private List[] collectFormulaTraversals() {
        // The node grid must cover the whole case before any node is created, because
        // createCellNode indexes it by row and column.
        cellElements = new ElementNode[elementCase.getRowCount()][elementCase.getColumnCount()];
        List cellStack = new ArrayList();
        TemplateCellElement cellElement;
        Iterator it = elementCase.cellIterator();
        List targetSIL = new ArrayList();
        List targetBIL = new ArrayList();
        while (it.hasNext()) {
            cellElement = (TemplateCellElement) it.next();

            if (cellElement != null) {
                Object v = cellElement.getValue();
                if (v instanceof Formula) {
                    try {
                        Expression fe = calculator.parse(((Formula)v).getContent());
                        fe.trav4HuntSIL(targetSIL);
                        fe.trav4HuntBIL(targetBIL);
                    } catch (ANTLRException e) {
                        FRContext.getLogger().error(e.getMessage(), e);
                    }
                }
            }

            createCellNode(cellElement, cellStack);
        }
        return new List[]{targetSIL, targetBIL};
    }
    
    private ElementNode createCellNode(TemplateCellElement cellElement, List cellStack) {
        if (cellElement == null) {
            return null;
        }
        // Nodes are memoised per cell, so each cell gets exactly one node even when it is reached
        // from several children.
        if (cellElements[cellElement.getRow()][cellElement.getColumn()] != null) {
            return cellElements[cellElement.getRow()][cellElement.getColumn()];
        }
        // cellStack holds the parent chain being built. Meeting a cell already on it means the
        // parent links form a loop, and the message lists the path with the repeated cell
        // appended.
        if (cellStack.contains(cellElement)) {
            cellStack.add(cellElement);
            throw new DeathCycleException(Inter.getLocText("NS_exception_deathCircle") + cellStack); /* 发生死循环 */
        }
        cellStack.add(cellElement);
        CellExpandAttr ea = cellElement.getCellExpandAttr();
        TemplateCellElement parentCellElement;
        ElementNode left = null, up = null;
        ColumnRow cr;
        if ((cr = ea.getLeftParentColumnRow()) != null) {
            parentCellElement = elementCase.getTemplateCellElement(cr.column, cr.row);
            left = createCellNode(parentCellElement, cellStack);
        }
        if ((cr = ea.getUpParentColumnRow()) != null) {
            parentCellElement = elementCase.getTemplateCellElement(cr.column, cr.row);
            up = createCellNode(parentCellElement, cellStack);
        }
        ElementNode node = new ElementNode(cellElement, left, up);
        cellElements[cellElement.getRow()][cellElement.getColumn()] = node;
        cellStack.remove(cellElement);
        if (left != null) {
            if (left.children == null) {
                left.children = new ArrayList();
            }
            left.children.add(node);
        }
        if (up != null) {
            if (up.children == null) {
                up.children = new ArrayList();
            }
            up.children.add(node);
        }
        return node;
    }

    private CellBox getOrCreateBEB(ElementNode node) {
        if (node == null) {
            return null;
        }
        TemplateCellElement ce = node.element;
        CellBox existBEB = bebGrid[ce.getRow()][ce.getColumn()];
        if (existBEB != null) {
            return existBEB;
        }
        ReportBox left = null, up = null;
        int li = -1, ui = -1;
        if (node.leftNode != null) {
            // Parents are built first so the new region is created from their first son boxes.
            // Each CellBox starts with exactly one son box.
            left = getOrCreateBEB(node.leftNode).getSonBoxes()[0];
            li = node.leftNode.children.indexOf(node);
        }
        if (node.upNode != null) {
            up = getOrCreateBEB(node.upNode).getSonBoxes()[0];
            // A node that names the same cell as both left and up parent is added to that parent's
            // children twice, so indexOf picks the first slot for the left link and lastIndexOf
            // the second for the up link; both indexOf would leave one slot of sonBoxes null.
            ui = node.upNode.children.lastIndexOf(node);
        }
        ReportBox beb = bebFactory.createRegion((ElementPE) left, (ElementPE) up);
        existBEB = bebGrid[ce.getRow()][ce.getColumn()] = new CellBox(new ReportBox[]{beb}, ce);
        if (node.children != null) {
            // Slots are sized to the child list and filled later as each child box is created.
            beb.sonBoxes = new ReportBox[node.children.size()];
        }
        if (left != null) {
            left.sonBoxes[li] = beb;
        }
        if (up != null) {
            up.sonBoxes[ui] = beb;
        }
        return existBEB;
    }
    
    private void expandCell(TemplateCellElement cellElement, boolean needFormulaResolve) {
        if (cellElement == null) {
            return;
        }
        // Each cell expands once. cellFlags is set only after its boxes are built.
        if (cellFlags[cellElement.getRow()][cellElement.getColumn()]) {
            return;
        }
        ColumnRow cr = ColumnRow.valueOf(cellElement.getColumn(), cellElement.getRow());
        // pendingCells holds the cells currently expanding. Finding this cell there means
        // expansion depends on itself.
        if (pendingCells.contains(cr)) {
            pendingCells.add(cr);
            throw new DeathCycleException(Inter.getLocText("NS_exception_deathCircle") + pendingCells); /* 发生死循环 */
        }
        pendingCells.add(cr);
        List list = new ArrayList();
        collectConditions(cellElement, list);
        applyParameters(list);
        list.clear();
        ElementNode node = cellElements[cellElement.getRow()][cellElement.getColumn()];
        // Parents must expand before this cell, because result boxes are built under the parents'
        // results.
        if (node.leftNode != null) {
            expandCell(node.leftNode.element, needFormulaResolve);
        }
        if (node.upNode != null) {
            expandCell(node.upNode.element, needFormulaResolve);
        }
        ReportBox[] nn = cellAt(cr, false).getSonBoxes();
        Set excelOps = (Set) this.calculator.getAttribute(calcKey);
        LinkedList cellStack = (LinkedList) this.calculator.getAttribute(cellStackKey);
        ReportElementContext thiz = (ReportElementContext) this.calculator.getAttribute(owningGraphKey);
        for (ReportBox temp : nn) {
            temp.buildResultBoxes(calculator, excelOps, cellStack, thiz);
        }
        // Group links are applied only when no formula resolution pass is requested.
        if (!needFormulaResolve) {
            applyGroupLinks(nn);
        }
        pendingCells.remove(cr);
        cellFlags[cr.row][cr.column] = true;
    }
    
    private void sortExpandedCells(TemplateCellElement cellElement) {
        if (cellElement == null) {
            return;
        }
        CellExpandAttr cea = cellElement.getCellExpandAttr();
        String formula = cea.getSortFormula();
        // A leading '=' is dropped, so "=A1" and "A1" evaluate the same.
        if (formula != null && formula.startsWith("=")) {
            formula = formula.substring(1);
        }
        if (StringUtils.isBlank(formula)) {
            return;
        }
        ReportBox[] nn = cellAtIndex(cellElement.getColumn(), cellElement.getRow(), false).getSonBoxes();
        if (ArrayUtils.isEmpty(nn)) {
            return;
        }
        for (int i = 0; i < nn.length; i++) {
            ReportBoxElement[] cells = nn[i].resultBoxes;
            // A group with zero or one result has nothing to reorder.
            if (cells == null || cells.length <= 1) {
                continue;
            }
            CellValuePair cvs[] = new CellValuePair[cells.length];
            LinkedList cellStack = (LinkedList) this.calculator.getAttribute(cellStackKey);
            CurrentValueNameSpace ns = new CurrentValueNameSpace(null);
            calculator.pushNameSpace(ns);
            for (int j = 0, len = cells.length; j < len; j++) {
                Object v = null;
                // Each cell is pushed on the cell stack and bound as the current value while the
                // sort formula runs. A failed evaluation is logged and sorts with a null key.
                cellStack.add(cells[j]);
                ns.setCurrentValue(cells[j].getValue());
                try {
                    v = calculator.evalValue(formula);
                } catch (UtilEvalError e) {
                    String msg = "error happens at After-Expand.sort\nformula expression is " + formula + "\n" + "error message is " + e.getMessage();
                    FRContext.getLogger().error(msg, e);
                }
                cellStack.removeLast();
                cvs[j] = new CellValuePair(cells[j], v);
            }
            calculator.removeNameSpace(ns);
            // Arrays.sort on objects is stable, so equal keys keep expansion order. Indexes are
            // then renumbered from 1; for example, three cells sorted to C, A, B get 1, 2, 3.
            Arrays.sort(cvs, new ValueComparator(cea.getOrder()));
            for (int j = 0, len = cvs.length; j < len; j++) {
                cells[j] = cvs[j].getCell();
                cells[j].setIndex(j + 1);
            }
        }
    }
    
    private boolean hasSortOrder(TemplateCellElement cellElement) {
        if (cellElement != null) {
            CellExpandAttr cea = cellElement.getCellExpandAttr();
            // Order 0 means no sorting.
            if (cea != null && cea.getOrder() != 0) {
                return true;
            }
        }
        return false;
    }
    
    protected ReportBoxElement[] getGroupCells(ReportBox owningBox, DSColumn dsCol) {
        Object[] objs = dealwithDsName(dsCol.getDSName());
        String dsName = (String) objs[0];
        DataModel dm = (DataModel) objs[1];
        // Data model lookup order is: the resolved name, then the owning box's model unless the
        // column is reselected, then a parameterised query if parameters exist, else the named
        // result set.
        if (dm == null) {
        	if (!dsCol.isReselect()) {
                dm = getCellDataModel(owningBox, dsName);
        	}
            if (dm == null) {
            	if (dsCol.getParameters().length > 0) {
            		dm = getParameterDataModel(dsName, dsCol.getParameters());
            	} else {
            		dm = __s_name2ResultSet(dsName);
            	}
            }
        }
        int rc = 0, idx = -1;
        try {
            rc = dm.getColumnCount();
        } catch (TableDataException e) {
            FRContext.getLogger().error(e.getMessage(), e);
            // A data model that cannot report its column count stops the whole calculation.
            throw new RuntimeException(e.getMessage(), e);
        }
        idx = dsCol.getColumn().getColumnIndex(dm, calculator);
        int[] rows;
        // Only an index from -1 to rc - 1 selects rows and binds the box to this data source. Any
        // other index yields no rows and leaves the box's name and model unset.
        if (idx >= -1 && idx < rc) {
            rows = getSelectedRows(owningBox, dm, dsCol);
            owningBox.name = dsName;
            owningBox.dataModel = dm;
        } else {
            rows = new int[0];
        }

        com.fr.report.cell.cellattr.core.group.Group[] grps = dsCol.dealwith_condition_group_sort_select_result(dm, idx, rows, calculator);
        
        int len = grps.length;
        // With no groups the cell still produces one empty group holding Primitive.NULL, so it
        // keeps a place in the output.
        if (len == 0) {
            return new ReportBoxElement[]{bebFactory.createElementGroup(new int[0], Primitive.NULL, owningBox)};
        } else {
            IndexedBox ces[] = new IndexedBox[len];
            for (int i = 0; i < len; i++) {
                ces[i] = bebFactory.createElementGroup(grps[i].getArray(), grps[i].getValue(), owningBox);
            }
            return ces;
        }
    }
    
}
