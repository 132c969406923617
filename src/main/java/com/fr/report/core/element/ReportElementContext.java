/*
 * Expands one template element case into result cells and resolves the cell references that
 * formulas make during that expansion. Template cells are linked into a left/up parent tree of
 * ElementNode objects. Each then gets a CellBox in bebGrid, whose ReportBox regions receive the
 * expanded result cells, parents always before children. Formula lookups start at the top of the
 * calculator's cell stack, walk the left and up parent chains, then narrow the result cells by
 * location offsets, a condition and a start/end range. The inner CellGrid lays the boxes onto rows
 * and columns and builds the result sheet or block; DatasetFunctionResolver serves dataset
 * functions and AbstractExpander does per-axis layout and paging.
 */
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
import com.fr.base.Utils;
import com.fr.chart.chartattr.Chart;
import com.fr.chart.chartattr.ChartCollection;
import com.fr.chart.chartattr.ChartPainter;
import com.fr.chart.chartdata.BubbleChartData;
import com.fr.chart.chartdata.BubbleReportDefinition;
import com.fr.chart.chartdata.BubbleSeriesValue;
import com.fr.chart.chartdata.ChartData;
import com.fr.chart.chartdata.GanttChartData;
import com.fr.chart.chartdata.GanttReportDefinition;
import com.fr.chart.chartdata.MapAreaValue;
import com.fr.chart.chartdata.MapChartData;
import com.fr.chart.chartdata.MapMoreLayerReportDefinition;
import com.fr.chart.chartdata.MapSingleLayerReportDefinition;
import com.fr.chart.chartdata.MapTitleValue;
import com.fr.chart.chartdata.MeterChartData;
import com.fr.chart.chartdata.MeterReportDefinition;
import com.fr.chart.chartdata.NormalChartData;
import com.fr.chart.chartdata.NormalReportDataDefinition;
import com.fr.chart.chartdata.ReportDataDefinition;
import com.fr.chart.chartdata.ScatterChartData;
import com.fr.chart.chartdata.ScatterReportDefinition;
import com.fr.chart.chartdata.ScatterSeriesValue;
import com.fr.chart.chartdata.SeriesDefinition;
import com.fr.chart.chartdata.StockChartData;
import com.fr.chart.chartdata.StockReportDefinition;
import com.fr.chart.chartdata.TableDataDefinition;
import com.fr.chart.chartdata.TopChartData;
import com.fr.chart.chartdata.TopDefinition;
import com.fr.general.FArray;
import com.fr.stable.ListSet;
import java.util.HashMap;
import com.fr.base.Parameter;
import com.fr.cache.list.IntList;
import com.fr.report.TemplateReport;
import com.fr.report.cell.cellattr.core.group.ConditionGroup;
import com.fr.report.cell.cellattr.core.group.CustomGrouper;
import com.fr.report.cell.cellattr.highlight.AbstractHighlight;
import com.fr.report.cell.cellattr.highlight.Highlight;
import com.fr.report.cell.cellattr.highlight.HighlightGroup;
import java.util.Collection;
import java.util.Comparator;
import java.util.HashSet;
import java.util.Map;
import com.fr.general.ComparatorUtils;
import com.fr.general.RegistEditionException;
import com.fr.general.VT4FR;
import com.fr.report.core.expand.ExpandScheduler;
import com.fr.report.elementcase.ResultElementCase;
import com.fr.script.Calculator;
import com.fr.stable.script.Atom;
import com.fr.stable.script.CRAddress;
import com.fr.stable.script.CalculatorProvider;
import com.fr.stable.script.ColumnRowLiteral;
import com.fr.stable.script.ColumnRowLocation;
import com.fr.stable.script.ColumnRowRange;
import com.fr.stable.script.LocationDim;
import com.fr.stable.script.Node;
import java.util.Collections;
import com.fr.data.impl.RowsDataModel;
import com.fr.general.data.TableDataColumn;
import com.fr.report.ResultECReport;
import com.fr.report.analysis.AnalysisRWorkSheet;
import com.fr.report.cell.CellElementValueConverter;
import com.fr.report.cellcase.CellCase;
import com.fr.report.form.FormRWorkSheet;
import com.fr.report.page.PageRWorkSheet;
import com.fr.report.poly.AnalyECBlock;
import com.fr.report.poly.PageECBlock;
import com.fr.report.poly.PolyECBlock;
import com.fr.report.poly.ResultECBlock;
import com.fr.report.worksheet.AbstractResECWorkSheet;
import com.fr.report.worksheet.WorkSheet;
import com.fr.base.DynamicUnitList;
import com.fr.base.present.Present;
import com.fr.data.TableDataSource;
import com.fr.form.ui.Widget;
import com.fr.general.PageCalRelationRuntimeException;
import com.fr.report.Report;
import com.fr.report.ReportHelper;
import com.fr.report.cell.DynamicAttrElem;
import com.fr.report.cell.FloatElement;
import com.fr.report.cell.PresentValueElem;
import com.fr.report.cell.WidgetAttrElem;
import com.fr.report.cell.WriteCellElement;
import com.fr.report.cell.cellattr.CellGUIAttr;
import com.fr.report.core.ReportUtils;
import com.fr.report.elementcase.ElementCase;
import com.fr.stable.script.ExTool;
import com.fr.stable.script.NameSpace;
import com.fr.stable.unit.FU;
import com.fr.stable.unit.UNIT;
import java.awt.Point;
import com.fr.base.ResultFormula;
import com.fr.base.TemplateUtils;
import com.fr.js.NameJavaScriptGroup;
import com.fr.main.headerfooter.FormulaHFElement;
import com.fr.main.headerfooter.HFElement;
import com.fr.main.headerfooter.ImageHFElement;
import com.fr.main.headerfooter.ReportHF;
import com.fr.report.cell.AbstractCellElement;
import com.fr.report.cell.Cell;
import com.fr.report.cell.cellattr.core.attribute.AnalyCellElementAttribute;
import com.fr.report.cell.cellattr.core.attribute.CellElementAttribute;
import com.fr.report.cell.cellattr.core.attribute.FormCellElementAttribute;
import com.fr.report.cell.cellattr.core.attribute.OptionalAttribute;
import com.fr.report.cell.cellattr.core.attribute.PageCellElementAttribute;
import com.fr.report.cell.cellattr.core.attribute.WriteCellElementAttribute;
import com.fr.report.stable.WorkSheetAttr;
import com.fr.script.PageCalObj;
import java.awt.Image;
import java.io.IOException;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.util.NoSuchElementException;
import com.fr.data.SingleRowNameSpace;
import com.fr.data.core.DataUtils;
import com.fr.data.util.function.DataSetFunction;
import com.fr.report.cell.CellHelper;
import com.fr.report.cell.DefaultPageCellElement;
import com.fr.report.cell.ResultCellElement;
import com.fr.report.cellcase.CellElementCaseHelper;
import com.fr.report.cellcase.DefaultCellCase;

/**
 * 计算报表块的各单元格所使用的中间工具.
 * Resolves cell references in formulas against the expanded result of one template element case,
 * including ranges, location offsets, conditions and start/end selection.
 */
public class ReportElementContext extends ElementCaseHost {

    public ReportElementContext(WorkSheet elementCase, Map parameterMap) {
        super(elementCase, parameterMap);
    }

    public ReportElementContext(WorkSheet elementCase, Map parameterMap, WorkBookFactory workBookHelper, TableDataSource dataSource) {
        super(elementCase, parameterMap, workBookHelper, dataSource);
    }

    public ReportElementContext(TemplateReport templateReport, PolyECBlock elementCase, Map parameterMap, PolySheetExecuter cellAttrHelper) {
        super(templateReport, elementCase, parameterMap, cellAttrHelper);
    }
    
    /**
     * Hands every anchored result cell of the laid-out grid to its left and up parent cells
     * through addSonBoxCE, so each parent knows the result cells that hang from it. Both parents
     * are cast to AbstractAnalyCellElement, so this pass fits only grids whose cells are of that
     * type.
     */
    void addSonBoxesToParents() {
        ParentElement parentValue;
        ParentElement parentValue2;
        for (int i = 0, rowLen = this.cellCase.cells.length; i < rowLen; i++) {
            for (int j = 0, colLen = this.cellCase.cells[i].length; j < colLen; j++) {
                ExpandableCell element = this.cellCase.cells[i][j];
                // A spanned cell occupies every slot it covers but records only its top-left slot
                // as its row and column. This test therefore visits each cell once, at its anchor,
                // instead of once per covered slot.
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
    
    /**
     * Second pass over bebGrid, run once every CellBox exists. It numbers each box's regions by
     * position, settles the left and up lead boxes, and mirrors the template parent tree onto the
     * CellBox links sonBEBs, leftParBEB and upParBEB. Empty grid slots are skipped.
     */
    void linkBEBGrid() {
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

                // Resolution recurses into parent boxes first, so the row-major scan order here
                // does not matter; a box already resolved through one of its children returns at
                // once.
                resolveLeadBEBs(beb);
                
                // getOrCreateBEB makes a CellBox only from an ElementNode at the same position, so
                // a node is expected here for every non-null box.
                ElementNode node = cellElements[beb.getRowIndex()][beb.getColumnIndex()];
                if (node.children != null) {
                    sl = node.children.size();
                    beb.sonBEBs = new AbstractBox[sl];
                    // sonBEBs follows the order of node.children exactly; a child whose left and
                    // up parent are both this node appears twice in that list and so twice here.
                    for (k = 0; k < sl; k++) {
                        ElementNode childNode = (ElementNode) node.children.get(k);
                        CellElement c = childNode.element;
                        beb.sonBEBs[k] = bebGrid[c.getRow()][c.getColumn()];
                    }
                }

                // Only the CellBox-level parent links are set here; the ReportBox regions got
                // their left and up parents when getOrCreateBEB created them.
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
    	// A box whose two leads are already set has been handled, for example when it was reached
    	// as the parent of another box, so it is not redone. A box carrying only the
    	// expand-formula marker in leftLeadBEB still has a null up lead and goes on.
    	if (beb.getLeftLeadBEB() != null && beb.getUpLeadBEB() != null) {
    		return;
    	}
    	ElementNode node = cellElements[beb.getRowIndex()][beb.getColumnIndex()];
        CellBox leftParBEB = null, upParBEB = null;
    	// Parents are settled before this box because the branches below read their leftLeadBEB
    	// and upLeadBEB. The recursion ends because createCellNode rejects cyclic parent chains
    	// with DeathCycleException.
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
		// Three kinds of cell follow: a data column, a formula preset with the expand marker, and
		// everything else. A data column with a SummaryGrouper is treated like a plain cell and
		// inherits its leads from its parents.
		if (v instanceof DSColumn) {
			DSColumn dsc = (DSColumn)v;
			if (dsc.getGrouper() instanceof SummaryGrouper) {
				process = true;
			} else {
				// A column that reselects or carries parameters takes its own rows, so it leads
				// itself in both directions and no ancestor is inspected.
				if (dsc.isReselect() || dsc.getParameters().length > 0) {
					beb.leftLeadBEB = beb;
					beb.upLeadBEB = beb;
				} else {
					// 查看是否存在有同一列的父子节点, 若有, 只能有一个
		    		List leftLikes = new ArrayList();
		    		List upLikes = new ArrayList();
		    		// Gathers the nearest ancestors on each side that are bound to the same
		    		// dataset name and pass the grouping test in collectMatchingParent. More than
		    		// one on either side makes the leads ambiguous, and the box is marked as an
		    		// error.
		    		collectSameColumnAncestors(beb, dsc, leftLikes, upLikes);
		    		int lsize = leftLikes.size(), usize = upLikes.size();
		    		if (lsize > 1 || usize > 1) {
						markBEBError(beb);
		    		} else {
		    		    // With at most one match per side, the lead pair is worked out from those
		    		    // matches and the plain parents; a missing match is passed as null.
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
					// Data-column children and unmarked formula children keep their own rules;
					// only plain cells and marked formulas under this node become self-leading.
					if (cv instanceof DSColumn) {
						continue;
					} else if (cv instanceof Formula && childBox.leftLeadBEB != AbstractBox.BEB_SELF_MARK_EXPAND_FORMULA) {
						continue;
					}
					// The side is chosen by which link of the child points at this node; a child
					// with this node as both parents becomes self-leading on both sides.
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
		
		// Inherits leads from the parents. Example: B2 has left parent A2, a data column leading
		// itself both ways, and no up parent. B2.leftLeadBEB becomes A2. A2's up lead is A2
		// itself, so nothing passes on upward, and the missing up parent makes B2 lead itself
		// upward.
		if (process) {
			if (leftParBEB != null) {
				if(leftParBEB.element.getValue() instanceof DSColumn) {
					beb.leftLeadBEB = leftParBEB.leftLeadBEB;
					// A left parent whose up lead is some other box passes that box on as the up
					// lead. If an up lead was already set, the two claims conflict and BEB_ERROR
					// is stored.
					if (leftParBEB.upLeadBEB != leftParBEB) {
						if (beb.upLeadBEB == null) {
							beb.upLeadBEB = leftParBEB.upLeadBEB;
						} else {
							beb.upLeadBEB = AbstractBox.BEB_ERROR;
						}
					}
				} else if (beb.leftLeadBEB == null) {
					// A left parent that is not a data column spreads no rows, so the box leads
					// itself leftward unless a lead was already set.
					beb.leftLeadBEB = beb;
				}
			} else {
				beb.leftLeadBEB = beb;
			}
			// The up side mirrors the left side. If a left lead is already set and the up parent's
			// left lead is some other box, two different left leads collide and BEB_ERROR is
			// stored; the up lead follows the same rule.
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
				// Without an up parent the box leads itself upward, but a value already set, such
				// as one inherited from the left parent, is kept.
				if (beb.upLeadBEB == null) {
					beb.upLeadBEB = beb;
				}
			}
		}
    }
    
    /**
     * Starts the ancestor search from both parents of the box; each branch records at most its
     * first match and stops there.
     */
    private void collectSameColumnAncestors(CellBox beb, DSColumn dsc, List leftLikes, List upLikes) {
    	ElementNode node = cellElements[beb.getRowIndex()][beb.getColumnIndex()];
    	if (node.leftNode != null) {
    		collectMatchingParent(node.leftNode, dsc, leftLikes, upLikes);
    	}
    	if (node.upNode != null) {
    		collectMatchingParent(node.upNode, dsc, leftLikes, upLikes);
    	}
    }
    
    /**
     * Tests one ancestor. It is recorded when it is a data column over the same dataset name,
     * without reselect or parameters, grouped by a non-custom FunctionGrouper with divide mode 1
     * and with an expand direction other than 2. Direction 1 goes into upLikes and any other
     * direction into leftLikes. Any other ancestor passes the search on to its own parents.
     */
    private void collectMatchingParent(ElementNode node, DSColumn dsc, List leftLikes, List upLikes) {
		Object v = node.element.getValue();
		CellBox parentBEB = bebGrid[node.element.getRow()][node.element.getColumn()];
    	if (v instanceof DSColumn) {
    		DSColumn pdsc = (DSColumn)v;
    		if (dsc.getDSName().equals(pdsc.getDSName())) {
    			// A matching dataset that reselects or takes parameters draws its own rows, so the
    			// branch stops here without recording anything.
    			if (pdsc.isReselect() || pdsc.getParameters().length > 0) {
    				return;
    			}
    			RecordGrouper rg = pdsc.getGrouper();
    			if (rg instanceof FunctionGrouper && !((FunctionGrouper)rg).isCustom() && ((FunctionGrouper)rg).getDivideMode() == 1) {
	    			CellExpandAttr cea = node.element.getCellExpandAttr();
	    			// A missing expand attribute is read as a default one, whose direction then
	    			// decides the side.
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
    	// Reached for any ancestor that was not recorded, so the search climbs further; a
    	// reselecting or parameterised ancestor of the same dataset has already returned and cut
    	// the branch.
    	collectSameColumnAncestors(parentBEB, dsc, leftLikes, upLikes);
    }
    
    /**
     * Folds one matched ancestor into the lead tally, side by side. An error lead marks the box as
     * an error and returns false. A lead pointing at another box is recorded in leadBEBs and
     * counted. A self-lead counts only when the ancestor has a parent on that side.
     */
    private boolean mergeLeadBEBs(CellBox beb, CellBox leftParBEB, CellBox like, int[] counts, AbstractBox[] leadBEBs) {
    	if (like.leftLeadBEB == AbstractBox.BEB_ERROR) {
			markBEBError(beb);
			return false;
		} else if (like.leftLeadBEB != like) { // 非自己
			leadBEBs[0] = like.leftLeadBEB;
			counts[0]++;
		} else { 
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
    
    /**
     * Decides both leads from the matched ancestors. counts tallies how many sources claim the
     * left lead and the up lead; more than one on either side marks the box as an error. Example:
     * leftLike A1 leads itself and has no parents, so mergeLeadBEBs records nothing. A1 then
     * becomes the left lead and counts is {1,0}; with no up side the box gets leftLeadBEB A1 and
     * upLeadBEB itself.
     */
    private void resolveLeadPair(CellBox beb, CellBox leftParBEB, CellBox upParBEB, CellBox leftLike, CellBox upLike) {
    	int[] counts = new int[]{0, 0};
    	AbstractBox[] leftLeadBEBs = new AbstractBox[2];
    	boolean merged = true;
    	if (leftLike != null) {
			merged = mergeLeadBEBs(beb, leftParBEB, leftLike, counts, leftLeadBEBs);
			if (!merged) {
				return;
			}
			// A match that passes on no foreign lead becomes the lead itself. It adds to the count
			// only when it has no left parent, since mergeLeadBEBs has already counted it
			// otherwise.
			if (leftLeadBEBs[0] == null && leftLeadBEBs[1] == null) {
				leftLeadBEBs[0] = leftLike;
				if (!hasParentInDirection(leftLike, true)) {
					counts[0]++;
				}
			}
		} else if (leftParBEB != null) {
			// Without a match, a plain left parent still counts as one claim on the left lead.
			counts[0]++;
		}
    	AbstractBox[] upLeadBEBs = new AbstractBox[2];
    	if (upLike != null) {
			merged = mergeLeadBEBs(beb, upParBEB, upLike, counts, upLeadBEBs);
			if (!merged) {
				return;
			}
			// The up match is handled like the left one but fills the up slot; a left lead it
			// recorded still competes for the left side.
			if (upLeadBEBs[0] == null && upLeadBEBs[1] == null) {
				upLeadBEBs[1] = upLike;
				if (!hasParentInDirection(upLike, false)) {
					counts[1]++;
				}
			}
		} else if (upParBEB != null) {
			counts[1]++;
		}
		// Up leads recorded through the left match win over those from the up match, and left
		// leads likewise; with neither, the box leads itself.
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
    
    /**
     * Marks both sides with the shared BEB_ERROR sentinel, which the lead code recognises by
     * identity.
     */
    private void markBEBError(CellBox beb) {
		beb.upLeadBEB = AbstractBox.BEB_ERROR;
		beb.leftLeadBEB = AbstractBox.BEB_ERROR;
    }
    
    /**
     * Reports whether the box's template node has a left parent (flag true) or an up parent (flag
     * false).
     */
    private boolean hasParentInDirection(CellBox beb, boolean leftOrUp) {
    	ElementNode node = cellElements[beb.getRowIndex()][beb.getColumnIndex()];
    	if ((leftOrUp && node.leftNode != null) || (!leftOrUp && node.upNode != null)) {
    		return true;
    	}
    	return false;
    }
    
    /**
     * True when the second box holds a data column grouped by a non-custom FunctionGrouper with
     * divide mode 1, and the first region of both boxes is bound to the very same data model
     * object. Both boxes need at least one region.
     */
    private boolean isSameGroupColumn(CellBox beb1, CellBox beb2) {
        CellElement ce2 = beb2.element;
        if (ce2.getValue() instanceof DSColumn) {
            DSColumn col2 = (DSColumn) ce2.getValue();
            RecordGrouper grouper = col2.getGrouper();
            if (grouper instanceof FunctionGrouper && !((FunctionGrouper) grouper).isCustom() && ((FunctionGrouper) grouper).getDivideMode() == 1) {
            	if (beb1.getSonBoxes()[0].dataModel == beb2.getSonBoxes()[0].dataModel) {
            		return true;
            	}
            }
        }
        return false;
    }
    
    /**
     * Builds the ElementNode grid for the whole template and collects, from every formula cell,
     * the lists filled by trav4HuntSIL and trav4HuntBIL. A formula that fails to parse is logged
     * and contributes nothing, but its node is still built. Returns the two lists in that order.
     */
    List[] collectFormulaTraversals() {
        // cellElements is replaced on each call, so any node tree from an earlier call is dropped.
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

            // Every cell gets a node, not only formulas; createCellNode reuses a node already made
            // while building some child's parents.
            createCellNode(cellElement, cellStack);
        }
        return new List[]{targetSIL, targetBIL};
    }
    
    /**
     * Creates the node for a cell after creating its parents, memoised by position. cellStack
     * holds the cells whose parents are being resolved, so meeting one of them again means the
     * parent links form a loop.
     */
    private ElementNode createCellNode(TemplateCellElement cellElement, List cellStack) {
        if (cellElement == null) {
            return null;
        }
        if (cellElements[cellElement.getRow()][cellElement.getColumn()] != null) {
            return cellElements[cellElement.getRow()][cellElement.getColumn()];
        }
        if (cellStack.contains(cellElement)) {
            // The repeated cell is appended before throwing so that the message lists the loop
            // from end to end.
            cellStack.add(cellElement);
            throw new DeathCycleException(Inter.getLocText("NS_exception_deathCircle") + cellStack); /* 发生死循环 */
        }
        cellStack.add(cellElement);
        CellExpandAttr ea = cellElement.getCellExpandAttr();
        TemplateCellElement parentCellElement;
        ElementNode left = null, up = null;
        ColumnRow cr;
        // Parents are located through the expand attribute's left and up parent positions and
        // created before this node.
        if ((cr = ea.getLeftParentColumnRow()) != null) {
            parentCellElement = elementCase.getTemplateCellElement(cr.column, cr.row);
            left = createCellNode(parentCellElement, cellStack);
        }
        if ((cr = ea.getUpParentColumnRow()) != null) {
            parentCellElement = elementCase.getTemplateCellElement(cr.column, cr.row);
            up = createCellNode(parentCellElement, cellStack);
        }
        // The node is stored before the cell leaves the stack, so later calls return it from the
        // memo check.
        ElementNode node = new ElementNode(cellElement, left, up);
        cellElements[cellElement.getRow()][cellElement.getColumn()] = node;
        cellStack.remove(cellElement);
        // The node joins the children of both parents. If left and up are the same node it is
        // added twice, which is why getOrCreateBEB looks it up with indexOf on one side and
        // lastIndexOf on the other.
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

    /**
     * Returns the CellBox for a node, creating the parents first. A new CellBox holds one
     * ReportBox region whose left and up parents are the first regions of the parent CellBoxes.
     * Its sonBoxes array is sized to the node's children, and each child fills its own slot when
     * it is created. Example: A1 has children [B1, A2], so creating A2 stores A2's region in A1's
     * region.sonBoxes[1].
     */
    CellBox getOrCreateBEB(ElementNode node) {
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
            left = getOrCreateBEB(node.leftNode).getSonBoxes()[0];
            // children is non-null here because createCellNode added this node to its parent's
            // list.
            li = node.leftNode.children.indexOf(node);
        }
        if (node.upNode != null) {
            up = getOrCreateBEB(node.upNode).getSonBoxes()[0];
            ui = node.upNode.children.lastIndexOf(node);
        }
        ReportBox beb = bebFactory.createRegion((ParentElement) left, (ParentElement) up);
        existBEB = bebGrid[ce.getRow()][ce.getColumn()] = new CellBox(new ReportBox[]{beb}, ce);
        if (node.children != null) {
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
    
    /**
     * Expands one template cell once: cellFlags records finished cells and pendingCells holds
     * those in progress, so reaching a pending cell again means a circular dependency. Parameter
     * values are set on the cell's conditions and both parents are expanded first; then each
     * region builds its result boxes. Without formula resolution the group links are rebuilt at
     * once.
     */
    void expandCell(TemplateCellElement cellElement, boolean needFormulaResolve) {
        if (cellElement == null) {
            return;
        }
        if (cellFlags[cellElement.getRow()][cellElement.getColumn()]) {
            return;
        }
        ColumnRow cr = ColumnRow.valueOf(cellElement.getColumn(), cellElement.getRow());
        // The position is appended before throwing so that the message shows the cycle closing on
        // itself.
        if (pendingCells.contains(cr)) {
            pendingCells.add(cr);
            throw new DeathCycleException(Inter.getLocText("NS_exception_deathCircle") + pendingCells); /* 发生死循环 */
        }
        pendingCells.add(cr);
        List list = new ArrayList();
        // Parameters in highlight conditions and data column conditions get their values from
        // parameterMap before any rows are selected.
        collectCellParameters(cellElement, list);
        applyParameterValues(list);
        list.clear();
        ElementNode node = cellElements[cellElement.getRow()][cellElement.getColumn()];
        if (node.leftNode != null) {
            expandCell(node.leftNode.element, needFormulaResolve);
        }
        if (node.upNode != null) {
            expandCell(node.upNode.element, needFormulaResolve);
        }
        // cellAt with isNew false yields an empty placeholder when no CellBox exists, so a cell
        // without one simply has nothing to build.
        ReportBox[] sonBoxes = cellAt(cr, false).getSonBoxes();
        // The result boxes are built from the shared calculator state: the pending set under
        // calcKey, the cell stack under cellStackKey and the owning context under owningGraphKey.
        Set excelOps = (Set) this.calculator.getAttribute(calcKey);
        LinkedList cellStack = (LinkedList) this.calculator.getAttribute(cellStackKey);
        ReportElementContext task = (ReportElementContext) this.calculator.getAttribute(owningGraphKey);
        for (ReportBox temp : sonBoxes) {
            temp.buildResultBoxes(calculator, excelOps, cellStack, task);
        }
        if (!needFormulaResolve) {
            applyGroupLinks(sonBoxes);
        }
        // The cell is marked done only after both the region expansion and the relinking succeed;
        // an exception leaves it in pendingCells.
        pendingCells.remove(cr);
        cellFlags[cr.row][cr.column] = true;
    }
    
    /**
     * Reorders the result cells of each region by the cell's sort formula. A leading '=' is
     * dropped, and a blank formula does nothing. Each result cell is pushed on the cell stack and
     * exposed as the current value while the formula runs. An evaluation error is logged and that
     * cell sorts with a null key.
     */
    void sortExpandedCells(TemplateCellElement cellElement) {
        if (cellElement == null) {
            return;
        }
        CellExpandAttr cea = cellElement.getCellExpandAttr();
        String formula = cea.getSortFormula();
        if (formula != null && formula.startsWith("=")) {
            formula = formula.substring(1);
        }
        if (StringUtils.isBlank(formula)) {
            return;
        }
        ReportBox[] sonBoxes = cellAtIndex(cellElement.getColumn(), cellElement.getRow(), false).getSonBoxes();
        if (ArrayUtils.isEmpty(sonBoxes)) {
            return;
        }
        for (int i = 0; i < sonBoxes.length; i++) {
            ExpandableCell[] cells = sonBoxes[i].resultBoxes;
            // Regions with one result or none keep their order and are skipped.
            if (cells == null || cells.length <= 1) {
                continue;
            }
            CellValuePair cvs[] = new CellValuePair[cells.length];
            LinkedList cellStack = (LinkedList) this.calculator.getAttribute(cellStackKey);
            CurrentValueNameSpace ns = new CurrentValueNameSpace(null);
            // The current-value namespace is pushed once for the whole region, its value is
            // swapped per cell, and it is removed before sorting.
            calculator.pushNameSpace(ns);
            for (int j = 0, len = cells.length; j < len; j++) {
                Object v = null;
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
            // ValueComparator takes its direction from the expand attribute's order. After
            // sorting, the cells are written back and renumbered from 1, so the cell that lands
            // first gets index 1 whatever its earlier position.
            Arrays.sort(cvs, new ValueComparator(cea.getOrder()));
            for (int j = 0, len = cvs.length; j < len; j++) {
                cells[j] = cvs[j].getCell();
                cells[j].setIndex(j + 1);
            }
        }
    }
    
    /**
     * True when the expand attribute names a non-zero order; a null cell or attribute counts as
     * unsorted.
     */
    boolean hasSortOrder(TemplateCellElement cellElement) {
        if (cellElement != null) {
            CellExpandAttr cea = cellElement.getCellExpandAttr();
            if (cea != null && cea.getOrder() != 0) {
                return true;
            }
        }
        return false;
    }
    
    /**
     * Builds the grouped result cells for one region of a data column. The model is found in this
     * order: the result of dealwithDsName; then the model bound in the region's ancestry, unless
     * the column reselects; then a parameterised model when the column has parameters; else the
     * model for the dataset name.
     */
    protected ExpandableCell[] getGroupCells(ReportBox owningBox, DSColumn dsCol) {
        Object[] objs = dealwithDsName(dsCol.getDSName());
        String dsName = (String) objs[0];
        DataModel dm = (DataModel) objs[1];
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
        // A failure to read the column count is logged and rethrown as RuntimeException, which
        // ends the expansion.
        try {
            rc = dm.getColumnCount();
        } catch (TableDataException e) {
            FRContext.getLogger().error(e.getMessage(), e);
            throw new RuntimeException(e.getMessage(), e);
        }
        idx = dsCol.getColumn().getColumnIndex(dm, calculator);
        int[] rows;
        // An index from -1 up to the last column selects rows and binds the dataset name and model
        // to the region, so later lookups for this region see them; any other index gives no rows.
        if (idx >= -1 && idx < rc) {
            rows = getSelectedRows(owningBox, dm, dsCol);
            owningBox.name = dsName;
            owningBox.dataModel = dm;
        } else {
            rows = new int[0];
        }

        com.fr.report.cell.cellattr.core.group.Group[] grps = dsCol.dealwith_condition_group_sort_select_result(dm, idx, rows, calculator);
        
        int len = grps.length;
        // With no groups the region still gets one result cell holding Primitive.NULL and no rows,
        // so it always has at least one result.
        if (len == 0) {
            return new ExpandableCell[]{bebFactory.createElementGroup(new int[0], Primitive.NULL, owningBox)};
        } else {
            IndexedBox ces[] = new IndexedBox[len];
            for (int i = 0; i < len; i++) {
                // Each group becomes one result cell carrying its row indexes and its grouped
                // value.
                ces[i] = bebFactory.createElementGroup(grps[i].getArray(), grps[i].getValue(), owningBox);
            }
            return ces;
        }
    }

    /**
     * Turns a chart collection into a painter. The calculator's ColumnRow attribute is saved, then
     * pointed at the chart's result cell (or cleared when there is none) while chart data is
     * computed from the filter definition. It is restored before the painter is created. An empty
     * collection gives null.
     */
    private ChartPainter createChartPainter(ExpandableCell pe, ChartCollection cc, int toolBarIndex, int plotChanged) {
        if (cc == null || cc.getChartCount() == 0) {
            return null;
        }
        ColumnRow cr = (ColumnRow) calculator.getAttribute(ColumnRow.class);
        if (pe != null) {
            calculator.setAttribute(ColumnRow.class, ColumnRow.valueOf(pe.getColumn(), pe.getRow()));
        } else {
            calculator.setAttribute(ColumnRow.class, null);
        }
        Chart currentChart = cc.getSelectedChart();
        TopDefinition topDefinition = cc.getFilterDefinition();
        // This value stands as the chart data unless one of the report definition branches below
        // replaces it.
        ChartData topChartData = (TopChartData) cc.dealCCFilterDefinition(calculator);
        if (topDefinition instanceof ReportDataDefinition) {
            if (topDefinition instanceof NormalReportDataDefinition ) {
                NormalReportDataDefinition rdd = (NormalReportDataDefinition)topDefinition;
                ArrayList seriesList = new ArrayList();
                ArrayList seriesNameList = new ArrayList();
                ArrayList categoryList = new ArrayList();
                // Category values are collected as strings, and the category cells themselves are
                // kept, sorted by row and column, for aligning values with them.
                FArray categoryObj = ReportDataDefinition.calculateChartDataDefinition(rdd.getCategoryName(), calculator);
                appendArrayValues(categoryList, categoryObj);
                ExpandableCell[] colDefPE = collectCells(categoryObj, false);
                int rdSize = rdd.size();
                for (int i = 0; i < rdSize; i++) {
                    SeriesDefinition sd = (SeriesDefinition) rdd.get(i);
                    // The chart's result cell is pushed on the cell stack while the series name is
                    // evaluated, so references in the name resolve relative to that cell, and then
                    // popped.
                    LinkedList attrList = (LinkedList) calculator.getAttribute(cellStackKey);
                    attrList.add(pe);
                    FArray nameObj = ReportDataDefinition.calculateChartDataDefinition(sd.getSeriesName(), calculator);
                    attrList.removeLast();
                    ListSet serName = new ListSet();
                    // Series name cells are de-duplicated before sorting; serCell is true only
                    // when the name evaluated wholly to result cells.
                    ExpandableCell[] serNamePE = collectCells(nameObj, true);
                    boolean serCell = isCellArray(nameObj);
                    if (serCell) {
                        int serLen = serNamePE.length;
                        for (int l = 0; l < serLen; l++) {
                            // Primitive values mark empty cells and give no series name.
                            if (!(serNamePE[l].getValue() instanceof Primitive)) {
                                serName.add(Utils.objectToString(evaluateValue(serNamePE[l].getValue())));
                            }
                        }
                    } else {
                        FArray farr = nameObj;
                        int serLen = farr.length();
                        for (int l = 0; l < serLen; l++) {
                            if (farr.elementAt(l) instanceof ExpandableCell[]) {
                                ExpandableCell[] cells = (ExpandableCell[]) farr.elementAt(l);
                                for (ExpandableCell c : cells) {
                                    serName.add(Utils.objectToString(evaluateValue(c.getValue())));
                                }
                            } else if (!(farr.elementAt(l) instanceof Primitive)) {
                                serName.add(Utils.objectToString(evaluateValue(farr.elementAt(l))));
                            }
                        }
                    }
                    FArray valueObj = ReportDataDefinition.calculateChartDataDefinition(sd.getValue(), calculator);
                    // Values held in result cells are placed by position: buildValueGrid gives one
                    // row per distinct result row and one column per distinct result column.
                    if (isCellArray(valueObj)) {
                        Object[][] array2D = buildValueGrid(valueObj);
                        if (serCell) {
                            ExpandableCell[] values = collectCells(valueObj, true);
                            ExpandableCell[] series = serNamePE;
                            // A single row or single column of values is first matched against
                            // categories and series by geometry. When all three start on the same
                            // column and end on the same column edge (single row), or the same
                            // holds for rows (single column), each value is paired with the header
                            // cells covering it. Otherwise buildValueMatrix arranges them.
                            if (array2D.length == 1 || (array2D.length > 0 && array2D[0].length  == 1)) {
                                if (array2D.length == 1 && colDefPE.length > 0 && series.length > 0 && colDefPE[0].getColumn() == series[0].getColumn() && series[0].getColumn() == values[0].getColumn() && colDefPE[colDefPE.length - 1].getColumn() + colDefPE[colDefPE.length - 1].getColumnSpan() == series[series.length - 1].getColumn() + series[series.length - 1].getColumnSpan() && series[series.length - 1].getColumn() + series[series.length  - 1].getColumnSpan() == values[values.length - 1].getColumn() + values[values.length - 1].getColumnSpan()) {
                                    array2D = collectMatchedValues(colDefPE, series, values, categoryList);
                                } else if (array2D.length > 0 && array2D[0].length == 1 && colDefPE.length > 0 && series.length > 0 && colDefPE[0].getRow() == series[0].getRow() && series[0].getRow() == values[0].getRow() && colDefPE[colDefPE.length - 1].getRow() + colDefPE[colDefPE.length - 1].getRowSpan() == series[series.length - 1].getRow() + series[series.length - 1].getRowSpan() && series[series.length - 1].getRow() + series[series.length - 1].getRowSpan() == values[values.length - 1].getRow() + values[values.length - 1].getRowSpan()) {
                                    array2D = collectMatchedValues(colDefPE, series, values, categoryList);
                                } else {
                                    array2D = buildValueMatrix(colDefPE, series, values);
                                }
                            } else {
                                // For a two-dimensional block, isTwoAsix decides whether the grid
                                // is transposed so that each grid column becomes one series row.
                                // That happens when the first category is the first value's left
                                // parent or the first series its up parent, when the first
                                // category sits just left of the first value, when the first
                                // series sits just above it, or when the grid is categories by
                                // series.
                                boolean isTwoAsix = false;
                                if (colDefPE.length > 0 && series.length > 0 && values.length > 0) {
                                    if (colDefPE[0].equals(values[0].getLeftPE()) || series[0].equals(values[0].getUpPE())) {
                                        isTwoAsix = true;
                                    }
                                }
                                if (colDefPE.length > 0 && values.length > 0) {
                                    if (colDefPE[0].getColumn() == values[0].getColumn() - 1 && colDefPE[0].getRow() == values[0].getRow()) {
                                        isTwoAsix = true;
                                    }
                                }
                                if (series.length > 0 && values.length > 0) {
                                    if (series[0].getRow() == values[0].getRow() - 1 && series[0].getColumn() == values[0].getColumn()) {
                                        isTwoAsix = true;
                                    }
                                }
                                if (array2D.length > 0 && colDefPE.length != series.length) {
                                    if (colDefPE.length == array2D.length && series.length == array2D[0].length) {
                                        isTwoAsix = true;
                                    }
                                }
                                if (isTwoAsix == true) {
                                    int len0 = array2D.length;
                                    int len1 = (len0 == 0 ? 0 : array2D[0].length);
                                    Object[][] transposeObj = new Object[len1][len0];
                                    for (int m = 0; m < len0; m++) {
                                        for (int n = 0; n < len1; n++) {
                                            transposeObj[n][m] = array2D[m][n];
                                        }
                                    }
                                    array2D = transposeObj;
                                }
                            }
                        } else {
                            // Without series cells, a single column of values with at most one
                            // series name is turned into one row so that it forms a single series.
                            // Example: a 3×1 grid becomes 1×3.
                            int rowLen = array2D.length;
                            if (serName.size() <= 1 && rowLen >= 1 && array2D[0].length == 1) {
                                Object[][] singleRow = new Object[1][rowLen];
                                for (int m = 0; m < rowLen; m++) {
                                    singleRow[0][m] = array2D[m][0];
                                }
                                array2D = singleRow;
                            }
                        }
                        // Each grid row becomes one series, paired with the series names by
                        // position. A name already seen appends to its existing list, and rows
                        // beyond the names open a series with a null name.
                        int rowLen = array2D.length;
                        int colLen = (rowLen == 0 ? 0 : array2D[0].length);
                        for (int j = 0; j < rowLen; j++) {
                            List attList;
                            if (j < serName.size()) {
                                int index = seriesList.indexOf(serName.get(j));
                                if(index != -1){
                                    attList = (ArrayList) seriesNameList.get(index);
                                }else{
                                    attList = new ArrayList();
                                    seriesList.add(serName.get(j));
                                    seriesNameList.add(attList);
                                }
                            } else {
                                attList = new ArrayList();
                                seriesList.add(null);
                                seriesNameList.add(attList);
                            }
                            for (int k = 0; k < colLen; k++) {
                                attList.add(evaluateValue(array2D[j][k]));
                            }
                        }
                    } else {
                        // Values that are not result cells all go to the first series name, with
                        // nested cell arrays flattened and Primitive values skipped; with no
                        // series name they are dropped.
                        FArray rowArray = valueObj;
                        if (serName.size() > 0) {
                            int i2 = 0;
                            int index = seriesList.indexOf(serName.get(i2));
                            List attList;
                            if(index != -1){
                                attList = (ArrayList) seriesNameList.get(index);
                            }else{
                                attList = new ArrayList();
                                seriesList.add(serName.get(i2));
                                seriesNameList.add(attList);
                            }
                            int len0 = rowArray.length();
                            for (int j = 0; j < len0; j++) {
                                if (rowArray.elementAt(j) instanceof ExpandableCell[]) {
                                    ExpandableCell[] cells = (ExpandableCell[]) rowArray.elementAt(j);
                                    for (ExpandableCell c : cells) {
                                        attList.add(evaluateValue(c.getValue()));
                                    }
                                } else if (!(rowArray.elementAt(j) instanceof Primitive)) {
                                    attList.add(evaluateValue(rowArray.elementAt(j)));
                                }
                            }
                        }
                    }
                }
                // Categories are de-duplicated through ListSet before being matched to the value
                // columns.
                ListSet categorys = new ListSet();
                for (Object o : categoryList) {
                    categorys.add(o);
                }
                categoryList = new ArrayList(categorys);
                Object[][] valueArr = TableDataDefinition.list2Array2D(seriesNameList);
                // The name array is sized to the number of value rows; missing names stay null.
                Object[] categoryArr = seriesList.toArray(new Object[valueArr.length]);

                Object[] columnArr;
                if (valueArr.length > 0) {
                    // Surplus categories are cut from the end down to the width of the first value
                    // row, and fewer categories leave null labels. Example: five categories
                    // against rows of three values keep the first three.
                    while (categoryList.size() > valueArr[0].length) {
                        categoryList.remove(categoryList.size() - 1);
                    }
                    columnArr = categoryList.toArray(new Object[valueArr[0].length]);
                } else {
                    categoryList.clear();
                    columnArr = new Object[0];
                }
                topChartData = new NormalChartData(
                        columnArr,
                        categoryArr,
                        valueArr
                );
                // With no values or no category labels the chart gets one empty category, one
                // empty series and one empty value, so it can still be drawn.
                if (topChartData == null || valueArr.length == 0 || topChartData.getCategoryLabelCount() == 0) {
                    topChartData = new NormalChartData(
                            new Object[]{""},
                            new Object[]{""},
                            new Object[][]{{""}}
                    );
                }

            } else if (topDefinition instanceof BubbleReportDefinition) {
                // Each bubble layer adds a name and one row of x, y and size values; a layer whose
                // values are result cells adds one row per grid row.
                BubbleReportDefinition brd = (BubbleReportDefinition) topDefinition;
                ArrayList seriesNames = new ArrayList();
                ArrayList xValues = new ArrayList();
                ArrayList yValues = new ArrayList();
                ArrayList sizes = new ArrayList();
                int cnt = brd.size();
                for (int layer = 0; layer < cnt; layer++) {
                    BubbleSeriesValue bsv = (BubbleSeriesValue) brd.get(layer);
                    FArray nameObj = ReportDataDefinition.calculateChartDataDefinition(bsv.getBubbleSereisName(), calculator);
                    appendArrayValues(seriesNames, nameObj);

                    FArray xObj = ReportDataDefinition.calculateChartDataDefinition(bsv.getBubbleSeriesX(), calculator);
                    appendRowLists(xObj, xValues);

                    FArray yObj = ReportDataDefinition.calculateChartDataDefinition(bsv.getBubbleSeriesY(), calculator);
                    appendRowLists(yObj, yValues);

                    FArray sizeObj = ReportDataDefinition.calculateChartDataDefinition(bsv.getBubbleSeriesSize(), calculator);
                    appendRowLists(sizeObj, sizes);
                }
                topChartData = new BubbleChartData(seriesNames.toArray(),
                        TableDataDefinition.list2Array2D(xValues),
                        TableDataDefinition.list2Array2D(yValues),
                        TableDataDefinition.list2Array2D(sizes));
            } else if (topDefinition instanceof ScatterReportDefinition) {
                // Each scatter layer flattens its x and y values into one row apiece, so row i of
                // both arrays belongs to layer i.
                ScatterReportDefinition srd = (ScatterReportDefinition) topDefinition;
                ArrayList seriesNames = new ArrayList();
                ArrayList xValues = new ArrayList();
                ArrayList yValues = new ArrayList();
                int size = srd.size();
                for (int layer = 0; layer < size; layer++) {
                    ArrayList xValueList = new ArrayList();
                    ArrayList yValueList = new ArrayList();
                    ScatterSeriesValue ssv = (ScatterSeriesValue) srd.get(layer);
                    FArray nameObj = ReportDataDefinition.calculateChartDataDefinition(ssv.getScatterSeriesName(), calculator);
                    appendArrayValues(seriesNames, nameObj);

                    FArray xObj = ReportDataDefinition.calculateChartDataDefinition(ssv.getScatterSeriesX(), calculator);
                    appendArrayValues(xValueList, xObj);

                    FArray yObj = ReportDataDefinition.calculateChartDataDefinition(ssv.getScatterSeriesY(), calculator);
                    appendArrayValues(yValueList, yObj);
                    xValues.add(xValueList);
                    yValues.add(yValueList);
                }
                topChartData = new ScatterChartData(seriesNames.toArray(),
                        TableDataDefinition.list2Array2D(xValues),
                        TableDataDefinition.list2Array2D(yValues));
            } else if (topDefinition instanceof StockReportDefinition) {
                // Stock data is six flat arrays, each filled from its own definition.
                StockReportDefinition srd = (StockReportDefinition) topDefinition;
                ArrayList catNames = new ArrayList();
                ArrayList volumes = new ArrayList();
                ArrayList opens = new ArrayList();
                ArrayList highs = new ArrayList();
                ArrayList lows = new ArrayList();
                ArrayList closes = new ArrayList();
                FArray nameObj = ReportDataDefinition.calculateChartDataDefinition(srd.getCategoryName(), calculator);
                appendArrayValues(catNames, nameObj);

                FArray volumeObj = ReportDataDefinition.calculateChartDataDefinition(srd.getStockVolumn(), calculator);
                appendArrayValues(volumes, volumeObj);

                FArray openObj = ReportDataDefinition.calculateChartDataDefinition(srd.getStockOpen(), calculator);
                appendArrayValues(opens, openObj);

                FArray highObj = ReportDataDefinition.calculateChartDataDefinition(srd.getStockHigh(), calculator);
                appendArrayValues(highs, highObj);

                FArray lowObj = ReportDataDefinition.calculateChartDataDefinition(srd.getStockLow(), calculator);
                appendArrayValues(lows, lowObj);

                FArray closeObj = ReportDataDefinition.calculateChartDataDefinition(srd.getStockClose(), calculator);
                appendArrayValues(closes, closeObj);

                topChartData = new StockChartData(catNames.toArray(),
                        opens.toArray(),
                        highs.toArray(),
                        lows.toArray(),
                        closes.toArray(),
                        volumes.toArray());
            } else if (topDefinition instanceof GanttReportDefinition) {
                // Gantt steps are de-duplicated through ListSet; plan, real and progress values
                // keep one row per grid row of their cells, and the items stay a flat list.
                GanttReportDefinition grd = (GanttReportDefinition) topDefinition;
                ArrayList stepList = new ArrayList();
                ArrayList startList = new ArrayList();
                ArrayList endList = new ArrayList();
                ArrayList realStartList = new ArrayList();
                ArrayList realEndList = new ArrayList();
                ArrayList progressList = new ArrayList();
                ArrayList itemsList = new ArrayList();
                FArray stepObj = ReportDataDefinition.calculateChartDataDefinition(grd.getStep(), calculator);
                appendArrayValues(stepList, stepObj);
                ListSet stepSet = new ListSet();
                for (int i = 0; i < stepList.size(); i++) {
                    stepSet.add(stepList.get(i));
                }
                FArray startObj = ReportDataDefinition.calculateChartDataDefinition(grd.getPlanStart(), calculator);
                appendRowLists(startObj, startList);
                FArray endObj = ReportDataDefinition.calculateChartDataDefinition(grd.getPlanEnd(), calculator);
                appendRowLists(endObj, endList);
                FArray realStartObj = ReportDataDefinition.calculateChartDataDefinition(grd.getRealStart(), calculator);
                appendRowLists(realStartObj, realStartList);
                FArray realEndObj = ReportDataDefinition.calculateChartDataDefinition(grd.getRealEnd(), calculator);
                appendRowLists(realEndObj, realEndList);
                FArray progressObj = ReportDataDefinition.calculateChartDataDefinition(grd.getProgress(), calculator);
                appendRowLists(progressObj, progressList);
                FArray itemObj = ReportDataDefinition.calculateChartDataDefinition(grd.getItem(), calculator);
                appendArrayValues(itemsList, itemObj);
                topChartData = new GanttChartData(
                        stepSet.toArray(),
                        TableDataDefinition.list2Array2D(startList),
                        TableDataDefinition.list2Array2D(endList),
                        TableDataDefinition.list2Array2D(realStartList),
                        TableDataDefinition.list2Array2D(realEndList),
                        TableDataDefinition.list2Array2D(progressList),
                        itemsList.toArray());
            } else if (topDefinition instanceof MeterReportDefinition) {
                MeterReportDefinition mrd = (MeterReportDefinition) topDefinition;
                ArrayList catNames = new ArrayList();
                ArrayList valueList = new ArrayList();
                FArray nameObj = ReportDataDefinition.calculateChartDataDefinition(mrd.getName(), calculator);
                appendArrayValues(catNames, nameObj);

                FArray valueObj = ReportDataDefinition.calculateChartDataDefinition(mrd.getValue(), calculator);
                appendArrayValues(valueList, valueObj);

                topChartData =  new MeterChartData(catNames.toArray(), valueList.toArray());
            } else if (topDefinition instanceof MapMoreLayerReportDefinition) {
                // A multi-layer map builds one area map per layer, keyed by the layer index.
                MapMoreLayerReportDefinition mmlrd = (MapMoreLayerReportDefinition) topDefinition;
                MapChartData mcd = new MapChartData();
                for (int layer = 0; layer < mmlrd.getLayerCount(); layer++) {
                    HashMap map = new HashMap();
                    fillMapAreaValues(mmlrd.getValueWithLayerIndex(layer), map);

                    mcd.addDataWithLayerIndex(layer, map);
                }
                topChartData = mcd;
            } else if (topDefinition instanceof MapSingleLayerReportDefinition) {
                MapSingleLayerReportDefinition mslrd = (MapSingleLayerReportDefinition) topDefinition;
                MapChartData mcd = new MapChartData();
                HashMap map = new HashMap();
                fillMapAreaValues(mslrd, map);

                mcd.addDataWithLayerIndex(0, map);
                topChartData = mcd;
            }
            // Every report-driven definition gets a final pass through createTopChartData with the
            // calculator.
            if (topDefinition != null) {
                topChartData = topDefinition.createTopChartData((TopChartData) topChartData, calculator);
            }
        }
        // The saved position is restored before the fallback and the painter, so later evaluations
        // see the caller's cell again.
        calculator.setAttribute(ColumnRow.class, cr);
        if (topChartData == null) {
            // When no data was produced, the plot of the selected chart supplies its own empty
            // data.
            topChartData = currentChart.getPlot().createNullChartData();
        }
        return topChartData != null ? cc.createChartPainterWithChartData(topChartData, calculator, toolBarIndex, plotChanged) : null;
    }

    /**
     * Category names as strings; a null definition yields an empty list.
     */
    private ArrayList collectCategoryNames(MapSingleLayerReportDefinition mslrd) {
        ArrayList categoryNames = new ArrayList();
        if (mslrd != null) {
            FArray nameObj = ReportDataDefinition.calculateChartDataDefinition(mslrd.getCategoryName(), calculator);
            appendArrayValues(categoryNames, nameObj);
        }
        return categoryNames;
    }

    /**
     * Builds one MapAreaValue per non-empty category name. It holds a (title, number) pair for
     * every title definition that has a value at the same position. Example: categories [East,
     * West] and title Sales with values [5, 7] give East→(Sales, 5) and West→(Sales, 7).
     */
    private void fillMapAreaValues(MapSingleLayerReportDefinition mslrd, HashMap map) {
        ArrayList categoryNames = collectCategoryNames(mslrd);
        int values = mslrd.getTitleValueSize();
        ArrayList categoryTitleArr = new ArrayList();
        ArrayList categoryTitleList = new ArrayList();
        for (int i = 0; i < values; i++) {
            SeriesDefinition sd = mslrd.getTitleValueWithIndex(i);
            categoryTitleList.add(sd.getSeriesName());
            ArrayList valueList = new ArrayList();
            FArray valueObj = ReportDataDefinition.calculateChartDataDefinition(sd.getValue(), calculator);
            appendArrayValues(valueList, valueObj);
            categoryTitleArr.add(valueList);
        }
        int categorySize = categoryNames.size();
        for (int i = 0; i < categorySize; i++) {
            Object name = categoryNames.get(i);
            if (name != null && StringUtils.isNotEmpty(name.toString())) {
                MapAreaValue av = new MapAreaValue();
                // A repeated category name replaces the earlier entry in the map.
                map.put(name, av);
                // Only indexes present in both the title list and the value lists are read; a
                // value list shorter than the categories leaves later areas without that title.
                int titleSize = Math.min(categoryTitleList.size(), categoryTitleArr.size());
                for (int index = 0; index < titleSize; index++) {
                    Object title = categoryTitleList.get(index);
                    ArrayList valueList = (ArrayList) categoryTitleArr.get(index);
                    if (i < valueList.size()) {
                        Object value = valueList.get(i);
                        if (title != null && StringUtils.isNotEmpty(title.toString())) {
                            // Values are converted with Utils.objectToNumber before being stored
                            // as doubles.
                            Number number = Utils.objectToNumber(value, false);
                            av.addTitleValue(new MapTitleValue(title.toString(), number.doubleValue()));
                        }
                    }
                }
            }
        }
    }

    /**
     * Appends rows of values to names. Values held in result cells give one list per grid row, so
     * cells on rows 3 and 5 add two lists. Other values add a single list, with nested cell arrays
     * flattened and Primitive values skipped.
     */
    private void appendRowLists(FArray nameObj, ArrayList names) {
        if (isCellArray(nameObj)) {
            Object[][] array2D = buildValueGrid(nameObj);
            for (Object[] gridRow : array2D) {
                ArrayList rowValues = new ArrayList();
                if (gridRow != null && gridRow.length > 0) {
                    for (Object value : gridRow) {
                        rowValues.add(value);
                    }
                }
                names.add(rowValues);
            }
        } else {
            ArrayList name = new ArrayList();
            FArray farr = nameObj;
            int serLen = farr.length();
            for (int l = 0; l < serLen; l++) {
                if (farr.elementAt(l) instanceof ExpandableCell[]) {
                    ExpandableCell[] cells = (ExpandableCell[]) farr.elementAt(l);
                    for (ExpandableCell c : cells) {
                        name.add(evaluateValue(c.getValue()));
                    }
                } else if (!(farr.elementAt(l) instanceof Primitive)) {
                    name.add(evaluateValue(farr.elementAt(l)));
                }
            }
            names.add(name);
        }
    }

    /**
     * Appends the values of arr to list as strings. For result cells, an empty cell adds "" so
     * positions stay aligned, a merged cell adds its value once, and a 1×1 cell adds it spanRatio
     * times. Other arrays are flattened: nested cells are evaluated and plain elements are
     * stringified as they are.
     */
    private void appendArrayValues(ArrayList list, FArray arr) {
        ExpandableCell[] cells = collectCells(arr, false);
        if (isCellArray(arr)) {
            for (int i = 0, len = cells.length; i < len; i++) {
                if (cells[i].getValue() instanceof Primitive) {
                    list.add("");
                    continue;
                }

                ExpandableCell cell = cells[i];
                int columnSpan = cell.getColumnSpan();
                int rowSpan = cell.getRowSpan();
                if (columnSpan > 1 || rowSpan > 1) {
                    list.add(Utils.objectToString(evaluateValue(cells[i].getValue())));
                } else {
                    ReportBox sourceCell = cell.getParentBox();
                    // spanRatio subtracts the template spans from the result spans. A 1×1 result
                    // of a 1×1 template gives 1-1+1-1+1 = 1 copy; a 1×1 result of a template two
                    // columns wide gives 0 and adds nothing.
                    int spanRatio = columnSpan - sourceCell.getTemplateCellElement().getColumnSpan()
                        + rowSpan - sourceCell.getTemplateCellElement().getRowSpan() + 1;
                    for (int j = 0; j < spanRatio; j++) {
                        list.add(Utils.objectToString(evaluateValue(cells[i].getValue())));
                    }
                }
            }
        } else {
            for (int i = 0, len = arr.length(); i < len; i++) {
                if (arr.elementAt(i) instanceof ExpandableCell[]) {
                    ExpandableCell[] cells_i = (ExpandableCell[]) arr.elementAt(i);
                    for (int j = 0, subLen = ArrayUtils.getLength(cells_i); j < subLen; j++) {
                        list.add(Utils.objectToString(evaluateValue(cells_i[j].getValue())));
                    }
                } else {
                    list.add(Utils.objectToString(arr.elementAt(i)));
                }
            }
        }
    }

    /**
     * True only when every element is a result-cell array and at least one cell is present, so an
     * empty array, or arrays holding no cells, count as plain values.
     */
    private boolean isCellArray(FArray arr) {
        int count = 0;
        for (int i = 0, len = arr.length(); i < len; i++) {
            if (arr.elementAt(i) instanceof ExpandableCell[] == false) {
                return false;
            }
            ExpandableCell[] cells = (ExpandableCell[]) arr.elementAt(i);
            count += cells.length;
        }
        if (count == 0) {
            return false;
        }
        return true;
    }

    /**
     * Every element must be a ExpandableCell[]. The grid has one row per distinct result row and one
     * column per distinct result column; with rows {3,5} and columns {2,4,7} it is 2x3 and the
     * cell at row 5, column 4 lands in [1][1].
     */
    private Object[][] buildValueGrid(FArray arr) {
        List subList = new ArrayList();
        IntList rows = new IntList();
        IntList columns = new IntList();
        for (int i = 0, len = arr.length(); i < len; i++) {
            ExpandableCell[] cells = (ExpandableCell[]) arr.elementAt(i);
            subList.add(cells);
            for (int j = 0; j < cells.length; j++) {
                if (rows.contain(cells[j].getRow()) == false) {
                    rows.add(cells[j].getRow());
                }
                if (columns.contain(cells[j].getColumn()) == false) {
                    columns.add(cells[j].getColumn());
                }
            }
        }

        // The grid is sized before sorting; the sort only reorders the keys so that indexOf gives
        // ascending positions.
        Object[][] ret = new Object[rows.size()][columns.size()];
        rows.sort();
        columns.sort();

        for (Iterator iter = subList.iterator(); iter.hasNext();) {
            ExpandableCell[] cells = (ExpandableCell[]) iter.next();
            for (int i = 0; i < cells.length; i++) {
                // Empty cells leave their slot null.
                if (cells[i].getValue() instanceof Primitive) {
                    continue;
                }
                int row = cells[i].getRow();
                int column = cells[i].getColumn();

                int rowIndex = rows.indexOf(row);
                int columnIndex = columns.indexOf(column);
                ret[rowIndex][columnIndex] = evaluateValue(cells[i].getValue());
            }
        }
        return ret;
    }

    /**
     * Pairs each value cell with the first category cell in cells1 and the first series cell in
     * cells2 that cover it. The value is then placed at (series key, category key) in a grid of
     * string keys. Both pointers only move forward, so all three arrays must be sorted in the same
     * row and column order, as collectCells provides. usedValues is replaced by the category key
     * of each matched value.
     */
    private Object[][] collectMatchedValues(ExpandableCell[] cells1,
        ExpandableCell[] cells2, ExpandableCell[] values, List usedValues) {
        usedValues.clear();
        List columnKeys = new ArrayList();
        ListSet columnKeySet = new ListSet();
        List rowKeys = new ArrayList();
        ListSet rowKeySet = new ListSet();
        int index0 = 0;
        int index1 = 0;
        for (int i = 0, len = values.length; i < len; i++) {
            // skip header cells that do not cover the value cell
            for (int len1 = cells1.length; index0 < len1; index0++) {
                if (cells1[index0].getColumn() > values[i].getColumn() ||
                    cells1[index0].getColumn() + cells1[index0].getColumnSpan()
                    < values[i].getColumn() + values[i].getColumnSpan()) {
                    // A header that fails the column test is still accepted when it spans the
                    // value's rows, so matching works for a single row and a single column alike.
                    if (cells1[index0].getRow() > values[i].getRow()) {
                        continue;
                    }
                    if (cells1[index0].getRow() + cells1[index0].getRowSpan()
                        < values[i].getRow() + values[i].getRowSpan()) {
                        continue;
                    }

                }
                break;
            }

            for (int len1 = cells2.length; index1 < len1; index1++) {
                if (cells2[index1].getColumn() > values[i].getColumn() ||
                    cells2[index1].getColumn() + cells2[index1].getColumnSpan()
                    < values[i].getColumn() + values[i].getColumnSpan()) {
                    if (cells2[index1].getRow() > values[i].getRow()) {
                        continue;
                    }
                    if (cells2[index1].getRow() + cells2[index1].getRowSpan()
                        < values[i].getRow() + values[i].getRowSpan()) {
                        continue;
                    }

                }
                break;
            }

            // Once either header list runs out, the remaining values stay unmatched, which leaves
            // the key lists as a prefix of the values.
            if (index1 >= cells2.length || index0 >= cells1.length) {
                break;
            }
            Object columnValue = evaluateValue(cells1[index0].getValue());
            String columnKey = Utils.objectToString(columnValue);
            columnKeys.add(columnKey);
            columnKeySet.add(columnKey);

            Object rowValue = evaluateValue(cells2[index1].getValue());
            String rowKey = Utils.objectToString(rowValue);
            rowKeys.add(rowKey);
            rowKeySet.add(rowKey);

        }
        usedValues.addAll(columnKeys);
        // Rows are the distinct series keys and columns the distinct category keys, in first-seen
        // order. Example: values under (Q1,A), (Q2,A) and (Q1,B) give rows [A,B] and columns
        // [Q1,Q2].
        List rows = new ArrayList(rowKeySet);
        List columns = new ArrayList();
        columns.addAll(columnKeySet);
        Object[][] ret = new Object[rows.size()][columns.size()];
        
        for (int i = 0, len = values.length; i < len; i++) {
        	// Position i in columnKeys and rowKeys belongs to value i because the matched values form a
        	// prefix.
        	if (i >= rowKeys.size() || i >= columnKeys.size()) {
        		break;
        	}
        	
            int rowIndex = rows.indexOf(rowKeys.get(i));
            int columnIndex = columns.indexOf(columnKeys.get(i));
            if (rowIndex < 0 || columnIndex < 0) {
            	continue;
            }
            if (values[i].getValue() instanceof Primitive) {
                continue;
            }
            ret[rowIndex][columnIndex] = evaluateValue(values[i].getValue());
        }

        return ret;
    }

    /**
     * Places value cells in a series-by-category grid when geometry alone does not line them up.
     * Each category and series value is repeated by the same span ratio used in appendArrayValues,
     * giving one header value per value cell when the sizes line up.
     */
    private Object[][] buildValueMatrix(ExpandableCell[] cells1,
        ExpandableCell[] cells2, ExpandableCell[] values) {
        List columnValues = new ArrayList();
        List columnPerValue = new ArrayList();
        for (int i = 0, len = cells1.length; i < len; i++) {
            if (cells1[i].getValue() instanceof Primitive) {
                continue;
            }
            columnValues.add(cells1[i].getValue());

            for (int sz = cells1[i].getColumnSpan()
                - cells1[i].getParentBox().getTemplateCellElement().getColumnSpan()
                + cells1[i].getRowSpan()
                - cells1[i].getParentBox().getTemplateCellElement().getRowSpan() + 1, k = 0;
                k < sz; k++) {
                columnPerValue.add(cells1[i].getValue());
            }

        }

        List rowPerValue = new ArrayList();
        ListSet rowSet = new ListSet();
        for (int i = 0, len = cells2.length; i < len; i++) {
            if (cells2[i].getValue() instanceof Primitive) {
                continue;
            }
            rowSet.add(cells2[i].getValue());
            for (int sz = cells2[i].getColumnSpan()
                - cells2[i].getParentBox().getTemplateCellElement().getColumnSpan()
                + cells2[i].getRowSpan()
                - cells2[i].getParentBox().getTemplateCellElement().getRowSpan() + 1, k = 0;
                k < sz; k++) {
                rowPerValue.add(cells2[i].getValue());
            }

        }
        List rows = new ArrayList(rowSet);
        ListSet columnSet = new ListSet();
        for (Iterator iter = columnValues.iterator(); iter.hasNext();) {
            columnSet.add(iter.next());
        }

        List columns = new ArrayList(columnSet);
        // Rows are the distinct series values and columns the distinct category values, both
        // compared as raw values rather than strings.
        Object[][] ret = new Object[rows.size()][columns.size()];
        int line = rows.size();
        int column = columns.size();



        // The cases, in order: a single column when the series count equals the value count; a
        // single row when the category count does; a lookup by per-value header when both expanded
        // lists match the value count; row-major filling when the first category is a parent of
        // the first value; and column-major filling otherwise. Example: 2 series, 3 categories and
        // 6 values filled row-major put value k at [k/3][k%3].
        if (line == values.length && column <= 1) {
            ret = new Object[line][1];
            for (int i = 0; i < values.length; i++) {
                ret[i][0] = evaluateValue(values[i].getValue());
            }
        } else if (column == values.length && line <= 1) {
            ret = new Object[1][column];
            for (int i = 0; i < values.length; i++) {
                ret[0][i] = evaluateValue(values[i].getValue());
            }
        } else if (rowPerValue.size() == values.length && columnPerValue.size() == values.length) {
            for (int i = 0; i < values.length; i++) {
                int rowIndex = rows.indexOf(rowPerValue.get(i));
                int columnIndex = columns.indexOf(columnPerValue.get(i));

                if (rowIndex < 0 || columnIndex < 0) {
                    continue;
                }
                if (values[i].getValue() instanceof Primitive) {
                    continue;
                }
                ret[rowIndex][columnIndex] = evaluateValue(values[i].getValue());
            }
        } else if (cells1.length > 0 && values.length > 0
            && (cells1[0].equals(values[0].getLeftPE())
            || cells1[0].equals(values[0].getUpPE()))
            ) {
            // values are laid out row by row
            for (int i = 0, off = 0; i < rows.size(); i++) {
                for (int j = 0; j < columns.size(); j++, off++) {
                    if (off < values.length) {
                        if (values[off].getValue() instanceof Primitive) {
                            continue;
                        }
                        ret[i][j] = evaluateValue(values[off].getValue());
                    }

                }
            }

        } else {
            // values are laid out column by column
            for (int j = 0, off = 0; j < columns.size(); j++) {
                for (int i = 0; i < rows.size(); i++, off++) {
                    if (off < values.length) {
                        if (values[off].getValue() instanceof Primitive) {
                            continue;
                        }
                        ret[i][j] = evaluateValue(values[off].getValue());


                    }
                }
            }
        }

        return ret;
    }

    /**
     * Unwraps a Formula to its cached result, or evaluates its content when none is cached; an
     * evaluation error is logged and gives null. Other values pass through unchanged.
     */
    private Object evaluateValue(Object obj) {
        Object retObj = null;
        if (obj instanceof Formula) {
            Formula formula = (Formula) obj;
            try {
                if (formula.getResult() != null) {
                    retObj = formula.getResult();
                } else {
                    retObj = calculator.evalValue(formula.getContent());
                }
            } catch (UtilEvalError e) {
                FRContext.getLogger().error(e.getMessage(), e);
            }
        } else {
            retObj = obj;
        }
        return retObj;
    }

    /**
     * Flattens the result-cell arrays in array, ignoring other elements, and sorts the cells by
     * row, then column. With skipDuplicate the cells go through a HashSet, so cells equal by
     * equals and hashCode are kept once, and the sort makes the order independent of the set. A
     * null or empty array gives an empty result.
     */
    private ExpandableCell[] collectCells(FArray array, boolean skipDuplicate) {
        if (array == null || array.length() == 0) {
            return new ExpandableCell[0];
        }
        Collection resultCollection;
        if (skipDuplicate) {
            resultCollection = new HashSet();
        } else {
            resultCollection = new ArrayList();
        }
        for (int i = 0, len = array.length(); i < len; i++) {
            if (array.elementAt(i) instanceof ExpandableCell[] == false) {
                continue;
            }
            ExpandableCell[] arr = (ExpandableCell[]) array.elementAt(i);
            List list = Arrays.asList(arr);
            if (list.size() > 0) {
                resultCollection.addAll(list);
            }
        }

        ExpandableCell[] ret = (ExpandableCell[]) resultCollection.toArray(new ExpandableCell[resultCollection.size()]);
        // order by row, then by column
        Arrays.sort(ret, new Comparator() {

            public int compare(Object o1, Object o2) {
                ExpandableCell cell1 = (ExpandableCell) o1;
                ExpandableCell cell2 = (ExpandableCell) o2;
                int res = cell1.getRow() - cell2.getRow();
                if (res != 0) {
                    return res;
                }
                res = cell1.getColumn() - cell2.getColumn();
                return res;
            }
        });
        return ret;
    }

    /**
     * Rebuilds the son lists after regions have expanded. collectLinks fills a map from each
     * affected template CellElement to its new regions, and the CellBox at that element's position
     * takes them as its sonBoxes; a position without a CellBox is skipped.
     */
    void applyGroupLinks(ReportBox[] roots) {
        Map result = new HashMap();
        for (int i = 0; i < roots.length; i++) {
            collectLinks(roots[i], result);
        }
        for (Iterator iter = result.entrySet().iterator(); iter.hasNext();) {
            Map.Entry entry = (Map.Entry) iter.next();
            CellElement ce = (CellElement) entry.getKey();
            List children = (List) entry.getValue();
            CellBox node = cellAtIndex(ce.getColumn(), ce.getRow(), true);
            if (node != null) {
                node.setSonBoxes((ReportBox[]) children.toArray(
                    new ReportBox[children.size()]));
            }
        }
    }

    /**
     * Relinks one expanded root region. sons is the number of result cells of the root.
     * root.expandChildren fills sub with arrays of copies for the regions below the root and adds
     * entries to map. The loop then rewires the parent links so that each copy hangs from the
     * result cell or copy with the same index.
     */
    void collectLinks(ReportBox root, Map map) {
        Map sub = new HashMap();
        // The root maps to its own result boxes, while expanded descendants map to ReportBox[]
        // copies; the loop below tells the two apart by that array type.
        sub.put(root, root.resultBoxes);
        int sons = root.resultBoxes.length;
        root.expandChildren(sub, sons, map);
        for (Iterator iter = sub.entrySet().iterator(); iter.hasNext();) {
            Map.Entry e = (Map.Entry) iter.next();
            ReportBox box = (ReportBox) e.getKey();
            Object value = e.getValue();
            if (value instanceof ReportBox[] == false) {
                ExpandableCell[] values = (ExpandableCell[]) value;
                int len = box.sonBoxes == null ? 0 : box.sonBoxes.length;
                // The root's new son list is ordered result by result: entry j*len+i is the copy
                // of son i under result j. Example: 2 results and 3 sons give 6 entries, and son 1
                // under result 1 lands at index 4.
                ReportBox[] news = new ReportBox[len * sons];
                for (int i = 0; i < len; i++) {
                    ReportBox[] others = (ReportBox[]) sub.get(box.sonBoxes[i]);
                    boolean left = box.sonBoxes[i].leftPE == box;
                    for (int j = 0; j < sons; j++) {
                        news[j * len + i] = others[j];
                        // A copy is attached on the side the original son hung from the root, left
                        // or up, and gets result cell j as that parent.
                        if (left) {
                            others[j].setLeftPE(values[j]);
                        } else {
                            others[j].setUpPE(values[j]);
                        }
                    }

                }
                box.sonBoxes = news;

                continue;
            }
            ReportBox[] values = (ReportBox[]) value;
            ReportBox[] news = values;
            int len = box.sonBoxes == null ? 0 : box.sonBoxes.length;
            for (int i = 0; i < len; i++) {
                ReportBox[] others = (ReportBox[]) sub.get(box.sonBoxes[i]);
                boolean left = box.sonBoxes[i].leftPE == box;
                // Copy 0 keeps the sons it already has; copies from 1 on get the matching copy of
                // each son and become its parent on the same side.
                for (int j = 1; j < sons; j++) {
                    news[j].sonBoxes[i] = others[j];
                    if (left) {
                        others[j].setLeftPE(news[j]);
                    } else {
                        others[j].setUpPE(news[j]);
                    }
                }
            }
            // A parent outside this subtree still points at the original region; replaceChild
            // swaps that one entry for all the copies.
            ParentElement bp = box.leftPE;
            if (bp instanceof ReportBox && sub.containsKey(bp) == false) {
                ((ReportBox) bp).replaceChild(box, news);
            }

            bp = box.upPE;
            if (bp instanceof ReportBox && sub.containsKey(bp) == false) {
                ((ReportBox) bp).replaceChild(box, news);
            }
        }
    }

    /**
     * Lays the expanded cells onto the grid level by level, so parents are placed before children.
     * With outputing true every node goes on level 0 and is laid out in one pass.
     */
    void expandFloor(CellGrid cc, boolean outputing) {
        List[] levels = groupByLevel(outputing);
        for (int i = 0; i < levels.length; i++) {
            splitByDirection(levels[i], cc);
        }
    }

    /**
     * Splits a level by expand direction: 0 goes through rowLeadHelper, 1 through colLeadHelper,
     * and any other value is written straight into the grid without inserting rows or columns. The
     * row pass runs before the column pass, and the direct cells are placed last, at positions
     * that already include both insertions.
     */
    private void splitByDirection(List nodes, CellGrid cc) {
        List leftAndRight = new ArrayList();
        List downOnly = new ArrayList();
        List others = new ArrayList();
        for (int i = 0, len = nodes.size(); i < len; i++) {

            ElementNode node = (ElementNode) nodes.get(i);
            switch (node.element.getCellExpandAttr().getDirection()) {
            case 0:
                leftAndRight.add(node);
                break;
            case 1:
                downOnly.add(node);
                break;
            default:
                others.add(node);
                break;
            }
        }
        List v = buildFloorCells(leftAndRight, cc);
        rowLeadHelper.layoutCells(v, cc);

        v = buildFloorCells(downOnly, cc);
        colLeadHelper.layoutCells(v, cc); 

        writeFloorCells(buildFloorCells(others, cc), cc);
    }

    /**
     * Turns each node of the level into CellBlocks, one per target grid position.
     * findAdjacentIndex translates each region's start position, and the extent of the node's
     * area, to current grid positions. Each block collects the region's result cells.
     */
    private List buildFloorCells(List level, CellGrid cp) {
        List ret = new ArrayList();
        for (Iterator iter = level.iterator(); iter.hasNext();) {
            ElementNode node = (ElementNode) iter.next();
            CellBox cellBox = cellAtIndex(node.element.getColumn(),
                node.element.getRow(), false);
            ReportBox[] sonBoxes = cellBox.getSonBoxes();
            Map blocksByPosition = new HashMap();
            CellArea region = node.getRegion();
            for (int i = 0; i < sonBoxes.length; i++) {
                int column = colLeadHelper.findAdjacentIndex(sonBoxes[i],
                    node.element.getColumn(), cp);
                int row = rowLeadHelper.findAdjacentIndex(sonBoxes[i],
                    node.element.getRow(), cp);

                CellBlock ci = (CellBlock) blocksByPosition.get(
                    ColumnRow.valueOf(column, row));
                // Expanded boxes that map to the same target position share one CellBlock; the
                // later boxes are added to the first one found.
                if (ci == null) {
                    ci = new CellBlock(column, row,
                        colLeadHelper.findAdjacentIndex(sonBoxes[i], region.minColumn, cp), 
                        rowLeadHelper.findAdjacentIndex(sonBoxes[i], region.minRow, cp),
                        colLeadHelper.findAdjacentIndex(sonBoxes[i], region.maxColumn, cp),
                        rowLeadHelper.findAdjacentIndex(sonBoxes[i], region.maxRow, cp));
                    blocksByPosition.put(ColumnRow.valueOf(column, row), ci);
                    ret.add(ci);
                } else {
                    // Duplicate positions are reported on standard output only.
                    System.out.println("Warning: ex_cc_floor, duplecate location:" + ColumnRow.valueOf(column, row));
                }
                ci.addCells(sonBoxes[i].resultBoxes);
            }
        }
        return ret;
    }

    /**
     * Groups every template node by level: levels[i] holds the nodes on level i, in the row-major
     * order of cellElements.
     */
    private List[] groupByLevel(boolean withIt) {
        List levels = new ArrayList();
        HashMap regions = new HashMap();
        for (int i = 0, len = cellElements.length; i < len; i++) {
            ElementNode[] row = cellElements[i];
            for (int j = 0, rlen = row.length; j < rlen; j++) {
                if (row[j] == null) {
                    continue;
                }
                computeLevel(row[j], regions, levels, withIt);
            }
        }
        return (List[]) levels.toArray(new List[levels.size()]);
    }

    /**
     * Stores the node's region in cache and returns it.
     */
    private CellArea cacheAttr(ElementNode node, Map cache) {
        CellArea region = node.getRegion();
        cache.put(node, region);
        return region;
    }

    // a node's level is one more than the deepest of its left and up parents
    private int computeLevel(ElementNode node, Map depthMap, List result, boolean withIt) {
        // Levels are memoised per node. Example: A1 has level 0; B1, with left parent A1, has 1;
        // C2, with left parent B1 and up parent A1, has max(2, 1) = 2. withIt true ignores
        // parents, so every node lands on level 0.
        Integer dep = (Integer) depthMap.get(node);
        if (dep != null) {
            return dep.intValue();
        }
        int max = 0;
        if (withIt == false && node.leftNode != null) {
            max = Math.max(max, computeLevel(node.leftNode, depthMap, result,
                false) + 1);
        }
        if (withIt == false && node.upNode != null) {
            max = Math.max(max, computeLevel(node.upNode, depthMap, result,
                false) + 1);
        }

        depthMap.put(node, new Integer(max));

        // The result list grows with empty levels until index max exists, so no level number is
        // skipped.
        while (result.size() <= max) {
            result.add(new ArrayList());
        }
        ((List) result.get(max)).add(node);
        return max;
    }

    public TemplateReport getReport() {
        return templateReport;
    }

    /**
     * A block with one cell is placed as it is; several cells at one position are merged into a
     * single new cell by putMergedBox.
     */
    private void writeFloorCells(List list, CellGrid c) {
        for (Iterator iter = list.iterator(); iter.hasNext();) {
            CellBlock cell = (CellBlock) iter.next();
            if (cell.cells.length == 1) {
                c.putBox(cell.cells[0], cell.startRow, cell.startColumn);
                continue;
            }
            c.putMergedBox(cell.cells, cell.startRow, cell.startColumn);
        }
    }

    /**
     * Collects the Parameter objects in the cell's highlight conditions and, for a data column, in
     * its filter condition and custom group conditions.
     */
    private void collectCellParameters(TemplateCellElement element, List list) {
        collectHighlightParameters(element.getHighlightGroup(), list);
        collectValueParameters(element.getValue(), list);
    }

    private void collectHighlightParameters(HighlightGroup group, List list) {
        if (group == null) {
            return;
        }
        for (int i = 0, len = group.size(); i < len; i++) {
            Highlight highlight = group.getHighlight(i);
            if (highlight instanceof AbstractHighlight) {
                ConditionParameterCollector.collectParameters(((AbstractHighlight) highlight).getCondition(), list);
            }
        }
    }

    private void collectValueParameters(Object obj, List list) {
        if (obj instanceof DSColumn) {
            DSColumn column = (DSColumn) obj;
            ConditionParameterCollector.collectParameters(column.getCondition(), list);
            // The custom groups of a CustomGrouper each carry their own condition, whose
            // parameters are collected too.
            if (list != null && column.getGrouper() instanceof CustomGrouper) {
                ConditionGroup[] conditionGroups = ((CustomGrouper) column.getGrouper()).getConditionGroups();
                if (conditionGroups != null) {
                    for (int i = 0; i < conditionGroups.length; i++) {
                        ConditionParameterCollector.collectParameters(conditionGroups[i].getCondition(), list);
                    }
                }
            }
        }
    }

    /**
     * Writes a value into each collected parameter whose name maps to a non-null value in
     * parameterMap; other parameters keep whatever value they had.
     */
    private void applyParameterValues(List list) {
        for (int i = 0, len = list.size(); i < len; i++) {
            Parameter parameter = (Parameter) list.get(i);
            Object value = parameterMap.get(parameter.getName());
            if (value != null) {
                parameter.setValue(value);
            }
        }
    }

    /**
     * Gives the rows of ds a region may use, as limited by its left and up parent cells. No model
     * gives no rows; no limit from either parent gives every row; a single limit is used alone;
     * two limits are intersected. Example: left [1,3,5,7] and up [3,4,5] give [3,5].
     */
    static int[] findMatchingRows(ReportBox root, DataModel ds) {
        if (ds == null) {
            return new int[0];
        }
        int[] left = getRowIndexes((ExpandableCell) root.leftPE, ds);
        int[] up = getRowIndexes((ExpandableCell) root.upPE, ds);
        if (left == null && up == null) {
            try {
                // A failure to read the row count is logged and yields no rows.
                return IntList.range(ds.getRowCount());
            } catch (TableDataException e) {
                FRContext.getLogger().error(e.getMessage(), e);
                return new int[0];
            }
        }
        if (left == null) {
            return up;
        }
        if (up == null) {
            return left;
        }
        // The merge intersection expects both arrays in ascending order.
        return intersectSortedArrays(left, up);
    }

	/**
	 * Intersects two row arrays by binary search. After the swap the shorter array sits in large;
	 * it is sorted in place, and every element of the longer array is looked up in it, so the
	 * result follows the longer array's order.
	 */
	private static int[] intersectByBinarySearch(int[] less, int[] large) {
        if (less.length < large.length) {
            int[] temp = less;
            less = large;
            large = temp;
        }
        Arrays.sort(large);
        IntList ret = new IntList();
        for (int i = 0; i < less.length; i++) {
            int key = less[i];
            int result = Arrays.binarySearch(large, key);
            if (result >= 0) {
                ret.add(key);
            }
        }
        return ret.toArray();
    }

    // merge-style intersection of two ascending arrays
    private static int[] intersectSortedArrays(int[] ar1, int[] ar2) {
        // Walks both arrays once, advancing the smaller head. Equal heads are kept and both
        // advance, so a value repeated in both arrays is kept as many times as it pairs. Example:
        // [1,2,2,5] and [2,2,3,5] give [2,2,5]. The starting capacity is at least 8.
        int[] less = ar1;
        int[] large = ar2;
        int end = less.length;
        IntList ret = new IntList(Math.max(8, Math.max(less.length, large.length)));
        for (int i = 0, j = 0; i < end && j < large.length;) {
            if (less[i] > large[j]) {
                j++;
            } else if (less[i] < large[j]) {
                i++;
            }
            else {
                ret.add(less[i]);
                i++;
                j++;
            }
        }
        return ret.toArray();
    }

    /**
     * Gives the rows of ds selected by the chain above a result cell, or null when nothing limits
     * them. A cell whose region is bound to this very model returns its own indexes. Otherwise the
     * search moves to that region's parents through findMatchingRows, climbing until an ancestor
     * is bound to ds or none remain.
     */
    static int[] getRowIndexes(ExpandableCell bx, DataModel ds) {
        if (bx == null || ds == null) {
            return null;
        }
        // Only IndexedBox cells carry row indexes; any other cell places no limit.
        if (bx instanceof IndexedBox == false) {
            return null;
        } else {
        if(bx.getParentBox().dataModel == ds)
        	return ((IndexedBox) bx).getIndexes();
        else
        	return findMatchingRows(bx.getParentBox(), ds);
        	
        }
    }

    /*
     * 根据range来返回对应的ExpandableCell.
     */
    protected Object resolveRange(ExpandScheduler box, Atom atom, String sheetID) {
        // A null scheduler, or a sheet ID the scheduler does not know, gives null.
        if (box == null) {
            return null;
        }
        int taskIndex = box.indexOfReport(sheetID);
        ExpandableCell[] cells = null;
        if (taskIndex > -1) {
            if (!(atom instanceof ColumnRowRange)) {
                //不认识的结构，返回为空
                return null;
            }

            // The range lives in this context, so it is resolved from the live boxes here.
            if (taskIndex == box.indexOfTask(this)) {
                cells = resolveRangeCells((ColumnRowRange) atom);
            } else if (box.isBusy(taskIndex)) {
                // 该任务正忙时, 由该任务自己来查找
                ReportElementContext context = (ReportElementContext) box.getTask(taskIndex);
                cells = context.resolveRangeCells((ColumnRowRange) atom);

            } else {
                // A finished task is read from its result case: the range bounds, taken as column
                // and row pairs, pick the template cells whose result copies are found through the
                // row and column mappings. A first bound of Integer.MAX_VALUE returns
                // Primitive.NULL.
                int[] sec = RangeUtils.getBounds((ColumnRowRange) atom);
                if (sec[0] == Integer.MAX_VALUE) {
                    return Primitive.NULL;
                }

                cells = collectCellsInArea(box.getTemplateElementCase(taskIndex), box.getResultElementCase(taskIndex), sec[0], sec[1], sec[2], sec[3]);
            }

        }
        return cells;
    }

    /**
     * Finds every result cell derived from a template cell inside the area. For each template
     * cell, the result rows whose mapping equals its row are crossed with the result columns whose
     * mapping equals its column. Example: mapping [0,1,2,2,2] turns template row 2 into result
     * rows 2, 3 and 4.
     */
    private ExpandableCell[] collectCellsInArea(TemplateElementCase elementCase, ResultElementCase data,
                                                int col1, int row1, int col2, int row2) {
        Iterator elements = elementCase.intersect(col1, row1, col2, row2);

        int rows[] = (data == null) ? null : data.getRowMappingArray();
        int cols[] = (data == null) ? null : data.getColumnMappingArray();
        List a = new ArrayList();

        //首先查找
        while (true) {
            if (!elements.hasNext()) {
                break;
            }
            CellElement tmp = (CellElement) elements.next();

            if (tmp == null) {
                continue;
            }
            int tmpRow = tmp.getRow();
            int tmpCol = tmp.getColumn();
            IntList rowLst = new IntList(128);
            IntList colLst = new IntList(128);
            // Without a result case both lists stay empty, and no cell is read.
            int length = rows == null ? 0 : rows.length;
            for (int i = 0; i < length; i++) {
                if (rows[i] == tmpRow) {
                    rowLst.add(i);
                }
            }
            length = cols == null ? 0 : cols.length;
            for (int i = 0; i < length; i++) {
                if (cols[i] == tmpCol) {
                    colLst.add(i);
                }
            }
            int rowLength = rowLst.size();
            for (int i = 0; i < rowLength; i++) {
                int cellLength = colLst.size();
                for (int j = 0; j < cellLength; j++) {
                    CellElement p = data.getCellElement(colLst.get(j), rowLst.get(i));
                    if (p == null) {
                        continue;
                    }
                    // Only cells anchored at the crossed slot are taken, so a spanned cell is not
                    // returned once per covered slot.
                    if (p.getRow() != rowLst.get(i) || p.getColumn() != colLst.get(j)) {
                        continue;
                    }
                    a.add(p);
                }
            }
        }
        return (ExpandableCell[]) a.toArray(new ExpandableCell[a.size()]);
    }


    /**
     * Resolves a range reference to result cells. A single literal is resolved on its own. When
     * start and end name the same template cell, the cells between them are taken across that
     * cell's regions; otherwise every template cell in the rectangle contributes its result cells.
     */
    protected ExpandableCell[] resolveRangeCells(ColumnRowRange cell) {
        ColumnRowLiteral start = cell.getFrom();
        ColumnRowLiteral end = cell.getTo();

        if (end == null) {
            return resolveLiteralCells(start);
        }
        ColumnRow startColumnRow = start.getTargetColumnRow();
        ColumnRow endColumnRow = end.getTargetColumnRow();
        ExpandableCell[] startCells = resolveLiteralCells(start);
        ExpandableCell[] endCells = resolveLiteralCells(end);
        List lst = new ArrayList();
        if (ComparatorUtils.equals(startColumnRow, endColumnRow)){
            //start end 在同一单元块中
            Map sets = new HashMap();
            // Groups the endpoint cells by region and records the lowest and highest region
            // position among them. Levels are 1-based, so level minus one indexes resultBoxes.
            int minPos = Integer.MAX_VALUE, maxPos = -1;
            int startLength = startCells.length;
            for (int j = 0; j < startLength; j++) {
                ReportBox tb = startCells[j].getParentBox();
                minPos = Math.min(minPos, tb.getIndexInParent());
                maxPos = Math.max(maxPos, tb.getIndexInParent());
                if (!sets.containsKey(tb)) {
                    IntList nl = new IntList();
                    sets.put(tb, nl);
                    nl.add(startCells[j].getLevel() - 1);
                } else {
                    IntList nl = (IntList) sets.get(tb);
                    nl.add(startCells[j].getLevel() - 1);

                }
            }
            int endLength = endCells.length;
            for (int j = 0; j < endLength; j++) {
                ReportBox temp = endCells[j].getParentBox();
                minPos = Math.min(minPos, temp.getIndexInParent());
                maxPos = Math.max(maxPos, temp.getIndexInParent());
                if (!sets.containsKey(temp)) {
                    IntList nl = new IntList();
                    sets.put(temp, nl);
                    nl.add(endCells[j].getLevel() - 1);
                } else {
                    IntList nl = (IntList) sets.get(temp);
                    nl.add(endCells[j].getLevel() - 1);
                }
            }
            CellBox sb = cellAtIndex(startColumnRow.getColumn(), startColumnRow.getRow(), true);

            if (sb == null) {
                //找不到时返回空数组
                return new ExpandableCell[0];
            }
            ReportBox[] bcs = sb.getSonBoxes();
            // Regions holding an endpoint take their results from the lowest to the highest
            // endpoint level; regions strictly between take all their results. Example: a start at
            // level 2 and an end at level 5 in one region take resultBoxes[1] through
            // resultBoxes[4].
            for (int i = minPos; i <= maxPos; i++) {
                ReportBox tb = bcs[i];
                if (sets.containsKey(tb)) {
                    IntList lists = (IntList) sets.get(tb);
                    int min = Integer.MAX_VALUE, max = -1;
                    for (int j = 0; j < lists.size(); j++) {
                        min = Math.min(min, lists.get(j));
                        max = Math.max(max, lists.get(j));
                    }
                    for (int j = min; j <= max; j++) {
                        lst.add(tb.resultBoxes[j]);
                    }
                } else {
                    lst.addAll(Arrays.asList(tb.resultBoxes));
                }
            }

        } else {
            // The rectangle is normalised, so start and end may be given in either order.
            int sc = Math.min(startColumnRow.column, endColumnRow.column);
            int ec = Math.max(startColumnRow.column, endColumnRow.column);
            int sr = Math.min(startColumnRow.row, endColumnRow.row);
            int er = Math.max(startColumnRow.row, endColumnRow.row);
            Map map = buildCellMap();
            Set marks = new HashSet();

            for (int i = sc; i <= ec; i++) {
                for (int j = sr; j <= er; j++) {
                    CellElement element = this.elementCase.getCellElement(i, j);
                    // marks keeps a merged template cell, which covers several positions, from
                    // being added more than once.
                    if (element == null || marks.contains(element)) {
                        continue;
                    }
                    marks.add(element);
                    // The endpoints use the cells already resolved with their own locations and
                    // conditions; the cells in between take all the results related to the current
                    // context.
                    if (i == startColumnRow.getColumn() && j == startColumnRow.getRow()) {
                        lst.addAll(Arrays.asList(startCells));
                    } else if (i == endColumnRow.getColumn() && j == endColumnRow.getRow()) {
                        lst.addAll(Arrays.asList(endCells));
                    } else {
                        ColumnRow model = ColumnRow.valueOf(i, j);
                        ExpandableCell[] ec2 = findCells(model, map);
                        lst.addAll(Arrays.asList(ec2));
                    }
                }
            }
        }

        return (ExpandableCell[]) lst.toArray(new ExpandableCell[lst.size()]);
    }

    /**
     * Resolves one literal. A plain position first looks along the parent chain of the current
     * element for a region made from that position, and returns its result cells, which keeps the
     * reference inside its own group. When it is not plain, or no such region is found, full
     * resolution applies the literal's locations, condition and range.
     */
    private ExpandableCell[] resolveLiteralCells(ColumnRowLiteral loc) {
        if (loc.isPureColumnRow()) {
            ExpandableCell[] results = findBoxes(lastPE(), loc.getTargetColumnRow());
            if (results != null) {
                return results;
            }
        }
        Map map = buildCellMap();
        return resolveCellsWithConditions(loc.getTargetColumnRow(), loc.getLeftLocation(), loc.getUpLocation(), loc.getCondition(), loc.getStart(), loc.getEnd(), map);
    }

    /**
     * 返回模版单元格在结果中对应的所有单元格
     *
     * @param items 模版单元格的坐标
     * @return 结果单元格
     */
    protected ExpandableCell[] getReferencedCells(ColumnRow items) {
        return findCells(items, buildCellMap());
    }

    /**
     * A lookup with no location, condition or range: every result cell of the template position
     * that matches the context levels in map.
     */
    ExpandableCell[] findCells(ColumnRow ref, Map map) {
        return resolveCellsWithConditions(ref, null, null, null, null, null, map);
    }

    private ExpandableCell[] resolveCellsWithConditions(ColumnRow targetModel, ColumnRowLocation left,
                                                        ColumnRowLocation up, Node cond, Node start, Node end,
                                                        Map map) {
        //找到要引用的单元格
        TemplateCellElement targetTemplateCellElement = this.elementCase.getTemplateCellElement(targetModel.column, targetModel.row);
        // A position outside any template cell gives no cells.
        if (targetTemplateCellElement == null) {
            return new ExpandableCell[0];
        }
        ColumnRow targetCell = ColumnRow.valueOf(targetTemplateCellElement.getColumn(), targetTemplateCellElement.getRow());
        // The target is expanded first unless it is already expanding, which happens when a cell
        // refers back into a cell being built; expandCell itself returns at once for finished
        // cells.
        if (!this.pendingCells.contains(targetCell)) {
            expandCell(targetTemplateCellElement, false);
        }
        // referenceder lists the left-parent chain from the root down to the target, and
        // upReferenceder the up chain. Example: target C3 with left parent B3, whose left parent
        // is A3, gives [A3, B3, C3].
        ElementNode targetNode = this.cellElements[targetTemplateCellElement.getRow()][targetTemplateCellElement.getColumn()];
        ElementNode header;
        List referenceder = new ArrayList();
        referenceder.add(targetCell);
        header = targetNode;
        while (header.leftNode != null) {
            header = header.leftNode;
            referenceder.add(ColumnRow.valueOf(header.element.getColumn(), header.element.getRow()));
        }
        Collections.reverse(referenceder);
        List upReferenceder = new ArrayList();
        upReferenceder.add(targetCell);
        header = targetNode;
        while (header.upNode != null) {
            header = header.upNode;
            upReferenceder.add(ColumnRow.valueOf(header.element.getColumn(), header.element.getRow()));
        }
        Collections.reverse(upReferenceder);

        // 未注册高级公式时不支持定位语法
        if (!advancedFormulaSupported && (left != null || up != null)) {
            throw new RegistEditionException(VT4FR.ADVANCED_FORMULA, false,
                    Inter.getLocText("the_target_cell_is_at") + " " + targetCell + ".");
        }

        //定位符合条件的空间位置
        if (left != null && up == null) {
            // When only one direction is given and it has a dimension on the target itself, that
            // dimension is copied to the other direction so the offset applies on both sides.
            if (left != ColumnRowLocation.ALL) {
                LocationDim[] dims = left.getDims();
                for (int i = 0, length = dims.length; i < length; i++) {
                    if (dims[i].getColumnrow().equals(targetCell)) {
                        up = new ColumnRowLocation(new LocationDim[]{
                                new LocationDim(dims[i].getColumnrow(), dims[i].getOp(), dims[i].getIndex())
                        });
                        break;
                    }
                }
            }
        } else if (left == null && up != null) {
            if (up != ColumnRowLocation.ALL) {
                LocationDim[] dims = up.getDims();
                for (int i = 0, length = dims.length; i < length; i++) {
                    if (dims[i].getColumnrow().equals(targetCell)) {
                        left = new ColumnRowLocation(new LocationDim[]{
                                new LocationDim(dims[i].getColumnrow(), dims[i].getOp(), dims[i].getIndex())
                        });
                        break;
                    }
                }
            }
        }

        List ocl = new ArrayList();
        int SINGLE = 0;
        ReportBox[] cellarray;
        // Chooses the target's regions. ALL on both sides takes all of them; otherwise the given
        // or context indexes narrow them, on the left through selectCellRows and on the up side
        // through filterRows. SINGLE is the index for the target itself and picks one result per
        // region; with both sides the left index wins unless it is 0.
        if (left == ColumnRowLocation.ALL && up == ColumnRowLocation.ALL) {
            cellarray = cellsAt(targetCell);
        } else if (left != ColumnRowLocation.ALL && up == ColumnRowLocation.ALL) {
            int[] indexs = computeLocationIndexes(left, map, referenceder);
            cellarray = cellsAt(targetCell);
            cellarray = selectCellRows(indexs, cellarray, true);
            SINGLE = indexs[indexs.length - 1];
        } else if (left == ColumnRowLocation.ALL && up != ColumnRowLocation.ALL) {
            int[] indexs = computeLocationIndexes(up, map, upReferenceder);
            cellarray = cellsAt(targetCell);
            cellarray = filterRows(indexs, cellarray, false);
            SINGLE = indexs[indexs.length - 1];
        } else {
            int[] indexs = computeLocationIndexes(left, map, referenceder);
            int[] indexs2 = computeLocationIndexes(up, map, upReferenceder);
            cellarray = cellsAt(targetCell);
            cellarray = selectCellRows(indexs, cellarray, true);
            cellarray = filterRows(indexs2, cellarray, false);
            int t = indexs[indexs.length - 1];
            SINGLE = (t == 0) ? indexs2[indexs2.length - 1] : t;
        }

        //找到格子里的值
        Set pendingCells = (Set) calculator.getAttribute(calcKey);
        LinkedList stack = (LinkedList) calculator.getAttribute(cellStackKey);
        ReportElementContext task = (ReportElementContext) calculator.getAttribute(owningGraphKey);
        // Builds each chosen region's results and keeps all of them when SINGLE is 0, else one. A
        // positive SINGLE counts from 1, a negative one from the end. Example: SINGLE -1 with four
        // results takes result[3]. Integer.MAX_VALUE, used in place of a zero offset, selects
        // nothing.
        for (int i = 0; i < cellarray.length; i++) {
            ExpandableCell[] result = cellarray[i].buildResultBoxes(calculator, pendingCells, stack, task);
            if (SINGLE == 0) {
                ocl.addAll(Arrays.asList(result));
            } else if (SINGLE > 0 && SINGLE <= result.length) {
                ocl.add(result[SINGLE - 1]);
            } else if (SINGLE < 0 && SINGLE + result.length >= 0) {
                ocl.add(result[SINGLE + result.length]);
            }
        }

        // Keeps only the cells for which the condition is Boolean.TRUE. Each candidate is pushed
        // on the cell stack while the condition runs, with a namespace over the current context.
        // An evaluation error is logged and drops that candidate.
        if (cond != null) {
            CellValueNameSpace cvns = new CellValueNameSpace(buildCellMap(), this);
            calculator.pushNameSpace(cvns);

            List result = new ArrayList();
            LinkedList cellStack = (LinkedList) calculator.getAttribute(cellStackKey);
            int count = ocl.size();
            for (int i = 0; i < count; i++) {
                ExpandableCell cb = (ExpandableCell) ocl.get(i);
                cellStack.add(cb);
                try {
                    Object ob = calculator.evalValue(cond);
                    if (Boolean.TRUE.equals(ob)) {
                        result.add(cb);
                    }
                } catch (UtilEvalError e) {
                    String errorMsg = "error happens at calculate formula\nformula expression is " + cond + "\nerror message is " + e.getMessage();
                    FRContext.getLogger().error(errorMsg, e);
                }
                cellStack.removeLast();
            }
            ocl = result;
            calculator.removeNameSpace(cvns);
        }

        // The default start 1 and end -1 keep everything, and a start alone picks one position.
        // Negative values count from the end, positive ones from 1, and both are clamped to the
        // list. Example: five cells with start 2 and end -2 keep indexes 1 to 3; start -2 alone
        // keeps the fourth cell.
        int chooseStart = 1, chooseEnd = -1;
        if (start != null) {
            try {
                Object startResult = calculator.evalValue(start);
                // A non-numeric start or end is ignored and keeps its default.
                if (startResult instanceof Number) {
                    chooseStart = ((Number) startResult).intValue();
                    //如果只有start则只取start的模式
                    chooseEnd = chooseStart;
                }
            } catch (UtilEvalError e) {
                FRContext.getLogger().error(e.getMessage(), e);
            }
        }
        if (end != null) {
            try {
                Object endResult = calculator.evalValue(end);
                if (endResult instanceof Number) {
                    chooseEnd = ((Number) endResult).intValue();
                }
            } catch (UtilEvalError e) {
                FRContext.getLogger().error(e.getMessage(), e);
            }
        }
        List candidates;
        if (chooseStart == 1 && chooseEnd == -1) {
            candidates = ocl;
        } else {

            //选取得范围算出来以后
            if (chooseStart < 0) {
                chooseStart = ocl.size() + chooseStart;
            } else {
                chooseStart = chooseStart - 1;
            }
            chooseStart = Math.max(chooseStart, 0);

            if (chooseEnd < 0) {
                chooseEnd = ocl.size() + chooseEnd;
            } else {
                chooseEnd = chooseEnd - 1;
            }
            chooseEnd = Math.min(chooseEnd, ocl.size() - 1);
            candidates = new ArrayList();
            for (int i = chooseStart; i <= chooseEnd; i++) {
                candidates.add(ocl.get(i));
            }
        }
        return (ExpandableCell[]) candidates.toArray(new ExpandableCell[candidates.size()]);
    }

    //针对CRAddress的特殊处理
    protected Object getAddressValue(CRAddress address) {
        // Returns the level of the result cell for the target that is related to the current
        // position, or 0 when there is none.
        ExpandableCell ret = findCell(address.getTarget());
        if (ret != null) {
            return new Integer(ret.getLevel());
        } else {
            return new Integer(0);
        }
    }

    /**
     * Returns the value of the result cell for cellName that is related to the current position,
     * or null when there is none.
     */
    protected Object getRowValue(ColumnRow cellName, CalculatorProvider runnable) {
        ExpandableCell target = findCell(cellName);
        if (target != null) {
            return target.getValue();
        } else {
            return null;
        }
    }

    /**
     * Collapses runs of consecutive equal values: each run adds one value and one array of its row
     * indexes. Example: values [a,a,b,a] on rows [0,1,2,3] give [a,b,a] with rows [[0,1],[2],[3]].
     * A region with no results yet gets one row-carrying result cell per run.
     */
    private static Object buildArrayValue(Object[] objects, int[] rows, ReportBox bb, ElementFactory ft) {
        Object previous = null;
        List result = new ArrayList();
        List indexes = new ArrayList();
        IntList lst = new IntList();
        int size = objects.length;
        for (int i = 0; i < size; i++) {
            Object o = objects[i];
            if (i == 0) {
                previous = o;
                result.add(o);
                lst.add(rows[i]);
            } else if (ComparatorUtils.equals(previous, o)) {
                lst.add(rows[i]);
            } else {
                indexes.add(lst.toArray());
                previous = o;
                result.add(o);
                lst.clear();
                lst.add(rows[i]);
            }
        }
        indexes.add(lst.toArray());
        // Results already present on the region are left as they are.
        if (bb != null && bb.resultBoxes == null) {
            IndexedBox[] boxes = new IndexedBox[result.size()];
            int size2 = boxes.length;
            for (int i = 0; i < size2; i++) {
                int[] indexesArray = (int[]) indexes.get(i);
                boxes[i] = ft.createElementGroup(indexesArray, Primitive.NULL, bb);
            }
            bb.resultBoxes = boxes;
        }
        return new FArray(result);
    }

    /**
     * Keeps every value and, for a region without results, makes one result cell per row index
     * holding only that row.
     */
    private static Object buildPlainArrayValue(Object[] objects, int[] posOfChildBoxs, ReportBox bb, ElementFactory ft) {
        List result = new ArrayList();
        for (Object o : objects) {
            result.add(o);
        }
        if (bb != null && bb.resultBoxes == null) {
            IndexedBox[] boxes = new IndexedBox[posOfChildBoxs.length];
            int size = boxes.length;
            for (int i = 0; i < size; i++) {
                boxes[i] = ft.createElementGroup(new int[]{posOfChildBoxs[i]}, Primitive.NULL, bb);
            }
            bb.resultBoxes = boxes;
        }
        return new FArray(result);
    }

    /**
     * Evaluates a column reference. A number is 1-based and becomes 0-based, so 3 gives 2; any
     * other value is matched as text against the model's column names. No match, a null value or
     * an error leaves Integer.MIN_VALUE.
     */
    private static int getColumnIndex2(Node p1, DataModel ds, Calculator c) {
        int col2 = Integer.MIN_VALUE;
        try {
            if (p1 != null) {
                Object obj = c.evalValue(p1);
                if (obj instanceof Number) {
                    col2 = ((Number) obj).intValue() - 1;
                } else if (obj != null) {
                    String colName = obj.toString();
                    try {
                        int cl = ds.getColumnCount();
                        for (int i = 0; i < cl; i++) {
                            if (ComparatorUtils.tableDataColumnNameEquals(colName, ds.getColumnName(i))) {
                                col2 = i;
                                break;
                            }
                        }
                    } catch (TableDataException e) {
                        FRContext.getLogger().error(e.getMessage(), e);
                    }
                }
            }
        } catch (UtilEvalError e) {
            String errorMsg = "error happens at calculate formula\nformula expression is " + p1 + "\nerror message is " + e.getMessage();
            FRContext.getLogger().error(errorMsg, e);
        }
        return col2;
    }

    /**
     * Finds the result cell of a template position that is related to the current evaluation: from
     * the cell at the calculator's ColumnRow when one is set, else from the top of the cell stack.
     * That cell and its ancestors are searched, and a match on the left chain wins over any on the
     * up chain.
     */
    private ExpandableCell findCell(ColumnRow name) {
        ExpandableCell result = null;
        ExpandableCell tc;
        //正在计算时从currentBox查找, 否则从lastPE查找
        if ((tc = currentBox()) != null) {
            result = findCellAt(tc, name);
        } else {
            ParentElement tpe = lastPE();

            if (tpe instanceof ExpandableCell) {
                result = findCellAt((ExpandableCell) tpe, name);

            } else if (tpe instanceof ReportBox) {
                result = findCellInRange((ReportBox) tpe, name);
            }
        }
        return result;
    }

    /**
     * Tries the left parent's whole chain before the up parent's.
     */
    private static ExpandableCell findCellInRange(ReportBox bb, ColumnRow name) {
        ExpandableCell result = findCellAt((ExpandableCell) bb.leftPE, name);
        if (result != null) {
            return result;
        } else {
            return findCellAt((ExpandableCell) bb.upPE, name);
        }
    }

    /**
     * A cell matches when its region's template cell sits at name; otherwise its region's parents
     * are searched.
     */
    private static ExpandableCell findCellAt(ExpandableCell ppc, ColumnRow name) {

        if (ppc == null) {
            return null;
        }
        ReportBox parentBox = ppc.getParentBox();

        CellElement cc = parentBox.getTemplateCellElement();
        if (cc.getColumn() == name.column && cc.getRow() == name.row) {
            return ppc;
        }

        return findCellInRange(parentBox, name);
    }

    //包含要查找的所有cells
    private Map buildCellMap() {

        // Maps template positions to the levels of the result cells above the current evaluation
        // point. These come from the cell on top of the stack and its ancestors, from a region's
        // parents and their ancestors, or else from the cell at the calculator's ColumnRow. The
        // levels serve as defaults for location indexes.
        Map cellSets = new HashMap();
        ParentElement le = lastPE();

        //ParentElement 是ExpandableCell的时候
        if (le instanceof ExpandableCell) {
            putCellMapEntry((ExpandableCell) le, cellSets);
        } else if (le instanceof ReportBox) {
            fillCellMap((ReportBox) le, cellSets);
        } else {
            ExpandableCell tc = currentBox();
            if (tc != null) {
                putCellMapEntry(tc, cellSets);
            }
        }
        return cellSets;
    }

    //取得BoxCell的 leftPE和upPE 放到集合里面去 递归调用
    private void fillCellMap(ReportBox bb, Map result) {
        putCellMapEntry((ExpandableCell) bb.leftPE, result);
        putCellMapEntry((ExpandableCell) bb.upPE, result);
    }

    //目的是循环的去取cc的leftPE和upPE 直到取不到为止
    private void putCellMapEntry(ExpandableCell cc, Map result) {
        if (cc == null) {
            return;
        }
        // A position reached through both the left and the up chain keeps the level written last,
        // since the up chain is visited after the left one.
        int level = cc.getLevel();
        CellElement tce = cc.getParentBox().getTemplateCellElement();
        //放到集合result里面去 Key值为单元格的坐标
        result.put(ColumnRow.valueOf(tce.getColumn(), tce.getRow()), new Integer(level));
        fillCellMap(cc.getParentBox(), result);
    }

    /**
     * Turns a location into one index per position in ref. A position with no dimension takes its
     * context level, or 0 (no limit) outside the context. Op 1 adds the dimension's index to the
     * context level and op 2 subtracts it; any other op uses the index itself, or the context
     * level when the index is 0. Example: context level 4 with op 1 and index 1 gives 5.
     */
    private static int[] computeLocationIndexes(ColumnRowLocation loc, Map cellSets, List ref) {
        LocationDim[] dims = (loc == null) ? new LocationDim[0] : loc.getDims();
        int[] indexes = new int[ref.size()];
        for (int i = 0, l = indexes.length; i < l; i++) {
            indexes[i] = 0;
            ColumnRow target = (ColumnRow) ref.get(i);
            LocationDim dim = null;
            for (int j = 0, max = dims.length; j < max; j++) {
                if (dims[j].getColumnrow().equals(target)) {
                    dim = dims[j];
                    break;
                }
            }
            Integer base = (Integer) cellSets.get(target);
            if (dim == null) {
                if (base != null) {
                    indexes[i] = base.intValue();
                }
            } else {
                base = (base == null) ? 0 : base;
                switch (dim.getOp()) {
                    case 1:
                        indexes[i] = base.intValue() + dim.getIndex();
                        break;
                    case 2:
                        indexes[i] = base.intValue() - dim.getIndex();
                        break;
                    default:
                        if (dim.getIndex() == 0) {
                            indexes[i] = base.intValue();
                        } else {
                            indexes[i] = dim.getIndex();
                        }
                }
                // A dimension that lands on 0 must not read as no limit, so it is replaced by a
                // value that matches no result.
                if (indexes[i] == 0) {
                    //为0时用MaxValue代替
                    indexes[i] = Integer.MAX_VALUE;
                }
            }
        }
        return indexes;
    }

    //保留在position中定义了的那些数据
    ReportBox[] selectCellRows(int[] position, ReportBox[] bb, boolean left) {
        // Indexes that are all zero place no limit, and the regions are returned unchanged.
        boolean isall = true;
        for (int i : position) {
            if (i != 0) {
                isall = false;
                break;
            }
        }
        if (isall) {
            return bb;
        }

        if (bb.length < 1) {
            return bb;
        }

        List results = new ArrayList();
        //找到数据块.
        ElementNode[] target;
        boolean found = true;
        target = null;
        // Finds the first region whose chain on the chosen side has a parent at every level with a
        // non-zero index, checking from the second-last level upward. That region's template path
        // then drives the search, and the result is rebuilt from the root along the path instead
        // of being filtered from bb.
        for (int j = 0, l = bb.length; j < l; j++) {
            ExpandableCell pe = left ? (ExpandableCell) bb[j].leftPE : (ExpandableCell) bb[j].upPE;
            //检查position中不为0的各层是否都有父格, 从position的倒数第2个看起
            for (int i = position.length - 2; i >= 0; i--) {
                if (position[i] != 0 && pe == null) {
                    found = false;
                    break;
                }
                if (pe != null) {
                    pe = left ? (ExpandableCell) pe.getParentBox().leftPE
                              : (ExpandableCell) pe.getParentBox().upPE;
                }
            }
            if (found) {
                target = pathOf(bb[j], left);
                break;
            }
            found = true;
        }

        if (target == null) {
            return new ReportBox[0];
        }

        return collectRows(target, position, left);
    }


    /**
     * Collects the regions reached along the path with the given indexes.
     */
    ReportBox[] collectRows(ElementNode[] target, int position[], boolean left) {
        int[] indexes = new int[position.length];
        List totalRows = new ArrayList();
        fillExpandedRows(target, indexes, position, totalRows, 0, left);
        return (ReportBox[]) totalRows.toArray(new ReportBox[totalRows.size()]);
    }

    private void fillExpandedRows(ElementNode[] path, int[] results, int[] pe, List list,
                                  int depth, boolean isLeft) {
        // Copies every index except the last into results. The last one picks a result inside the
        // found regions and is applied through SINGLE by the caller, so it stays 0 here.
        if (depth < pe.length - 1) {
            results[depth] = pe[depth];
            fillExpandedRows(path, results, pe, list, depth + 1, isLeft);
        } else {
            list.addAll(expandRows(path, results, isLeft));
        }
    }

    /**
     * 给结果数组resultRows赋值,并返回扩展记录
     *
     * @param pathToLeaf 从顶角单元格到收缩单元格的扩展路径
     * @param recordRows 长度为pathToLeaf.length，记录从某一流动元素所在单元格起到收缩单元格所在行的行号,约束位置
     * @param isLeft     是否左扩展
     * @return 扩展记录
     */
    List expandRows(final ElementNode[] pathToLeaf, int[] recordRows,
                    boolean isLeft) {
        if (pathToLeaf.length != recordRows.length) {
            throw new ArrayIndexOutOfBoundsException("找be时长度不相符");
        }
        // Starts from every region of the root template cell, then narrows the list level by
        // level.
        ReportBox[] beInFirstCe = cellsOf(pathToLeaf[0]);
        List tempSet = new ArrayList();
        final List oneReference = expandLevel(Arrays.asList(beInFirstCe), 
                pathToLeaf, recordRows, 0, isLeft);
        if (oneReference != null) {
            tempSet.addAll(oneReference);
        }
        return tempSet;
    }

    /* 获得在第1个单元格的所有BE中满足所有扩展约束条件的BE */
    private List expandLevel(List beList, final ElementNode[] pathToLeaf,
                             int[] rowsOfArea, int currentLevel, boolean isLeft) {
        // At each level the index picks result cells in the current regions, and their child
        // regions of the next template cell form the next list. A level with no regions ends the
        // search with null.
        if (currentLevel < pathToLeaf.length - 1) {
            final int recordRows = rowsOfArea[currentLevel];
            final List newList = expandFromList(beList,
                    pathToLeaf[currentLevel + 1], recordRows, isLeft);
            if (newList == null || newList.size() == 0) {
                return null;
            }
            return expandLevel(newList, pathToLeaf, rowsOfArea, currentLevel + 1, isLeft);
        } else {
            List list = new ArrayList();
            list.addAll(beList);
            return list;
        }
    }

    /* 在beList中找到满足得表达式的所有be */
    List expandFromList(List beList, ElementNode ce, int rowInPath, boolean isLeft) {
        // A null or empty list gives null and a single region is handled directly; otherwise the
        // results of every region are joined, skipping those that give null.
        if (beList == null || beList.size() == 0) {
            return null;
        } else if (beList.size() == 1) {
            return expandFromCell((ReportBox) beList.get(0), ce, rowInPath, isLeft);
        } else {
            List take = new ArrayList();
            for (int i = 0; i < beList.size(); i++) {
                final List list = expandFromCell((ReportBox) beList.get(i),
                        ce, rowInPath, isLeft);
                if (list != null) {
                    take.addAll(list);
                }
            }
            return take;
        }
    }

    /* 在beTake中找到同一级别下所有的满足条件(同left和row)的BE */
    List expandFromCell(ReportBox be, ElementNode ce,
                        int rowRecordInPath,
                        boolean isLeft) {
        // Index 0 takes all results, a positive index is 1-based, and a negative one counts from
        // the end. Example: with four results, -1 gives 4, the last, while -5 gives 0 and returns
        // null; an index past the end also returns null.
        int rowRecord = rowRecordInPath;
        if (rowRecord < 0) {
            rowRecord += (be.resultBoxes.length + 1);
            if (rowRecord < 1) {
                return null;
            }
        }
        if (rowRecord < 0 || be.resultBoxes.length < rowRecord) {
            return null;
        }

        if (rowRecordInPath == 0) {
            ArrayList list = new ArrayList();
            for (int i = 0; i < be.resultBoxes.length; i++) {
                list.addAll(expandFromBox(be.resultBoxes[i], ce, isLeft));
            }
            return list;
        }
        return expandFromBox(be.resultBoxes[rowRecord - 1], ce, isLeft);
    }
    
    /*从报表块中流动区域中的一个流动元素格中找到同流动区域的所有子流动元素格*/
    private List expandFromBox(ExpandableCell box, ElementNode ce, boolean isLeft) {
        // Only the left side is supported; the up side throws.
        if (!isLeft) {
            throw new UnsupportedOperationException("isLeft must be true now");
        }
        List childBoxes = box.getChildBoxes();
        List tmpSet = new ArrayList();
        for (int i = 0; i < childBoxes.size(); i++) {
            ReportBox sonBe = (ReportBox) childBoxes.get(i);
            // Child regions are matched to the next template cell by identity of their CellBox's
            // element.
            if (sonBe.boxElementAttr.element == ce.element) {
                tmpSet.add(sonBe);
            }
        }
        return tmpSet;
    }

    /**
     * 找到be对应的ce
     *
     * @param be 流动元素格
     * @return 模板报表对应的ce
     */
    ElementNode elementOf(ReportBox be) {
        // Template node of a region's template cell.
        final CellElement element = be.getTemplateCellElement();
        return getElement(element.getRow(), element.getColumn());
    }

    /**
     * 获取模板报表单元格
     *
     * @param row    行
     * @param column 列
     * @return 模板报表单元格
     */
    ElementNode getElement(int row, int column) {
        return cellElements[row][column];
    }

    /**
     * Regions of the template node's CellBox, read straight from bebGrid.
     */
    private ReportBox[] cellsOf(ElementNode ce) {
        return bebGrid[ce.element.getRow()][ce.element.getColumn()].sonBoxes;
    }

    /**
     * 找到pe对应的be.
     *
     * @param pe pe
     * @return pe对应的be
     */
    ReportBox resolveBox(ParentElement pe, boolean leftFirst) {
        // Climbs parent links on one side to the topmost element and returns its region: a result
        // cell gives its parent region, and a region is returned as it is.
        if (leftFirst) {
            if (pe.getLeftPE() != null) {
                return resolveBox(pe.getLeftPE(), leftFirst);
            }
        } else {
            if (pe.getUpPE() != null) {
                return resolveBox(pe.getUpPE(), leftFirst);
            }
        }
        if (pe instanceof ExpandableCell) {
            return (((ExpandableCell) pe).getParentBox());
        } else if (pe instanceof ReportBox) {
            return (ReportBox) pe;
        } else {
            throw new ClassCastException("be");
        }
    }

    /**
     * 得到当前元素格到根元素格的路径.
     *
     * @param be 流动区域元素格
     * @return ecPath
     */
    ElementNode[] pathOf(ReportBox be, boolean leftFirst) {
        return buildPath(be, leftFirst, new ArrayList());
    }

    /* 递归函数 */
    private ElementNode[] buildPath(ParentElement pe, boolean leftFirst, List path) {
        // Adds each element's template node while climbing the chosen side, then reverses the
        // list, so the path runs from the root down to the starting region.
        ReportBox be = null;
        if (pe instanceof ExpandableCell) {
            be = ((ExpandableCell) pe).getParentBox();
        } else if (pe instanceof ReportBox) {
            be = (ReportBox) pe;
        }
        if (be == null) {
            new ClassCastException(pe + " 不能转化成BoxCE或BE");
        }

        path.add(elementOf(be));
        if (leftFirst) {
            if (pe.getLeftPE() != null) {
                return buildPath(pe.getLeftPE(), leftFirst, path);
            }
        } else {
            if (pe.getUpPE() != null) {
                return buildPath(pe.getUpPE(), leftFirst, path);
            }
        }
        Collections.reverse(path);
        return (ElementNode[]) path.toArray(new ElementNode[path.size()]);
    }

    /**
     * 过滤动态行表头: 满足行号要求的行
     *
     * @param indexes 行号
     * @param rows    要过滤的行
     * @param isLeft  是否是左表头
     * @return 过滤后的行
     */
    ReportBox[] filterRows(int[] indexes, ReportBox[] rows, boolean isLeft) {
        boolean noFilter = true;
        for (int index : indexes) {
            if (index != 0) {
                noFilter = false;
                break;
            }
        }
        if (noFilter) {
            return rows;
        }
        List list = new ArrayList();
        boolean folder;
        folder = true;
        for (int i = 0, ilen = rows.length; i < ilen; i++) {
            // The left or upper parent must be a ExpandableCell or null here, since anything
            // else fails the cast.
            ExpandableCell e = isLeft ? (ExpandableCell) rows[i].leftPE : (ExpandableCell) rows[i].upPE;
            // Checks the parent at each level from the second-last up. A level with a non-zero
            // index needs a parent whose level equals that index, or, counting from the end, whose
            // level minus its region's result count minus one equals it. Example: in a region of
            // four results, the parent at level 4 matches 4 and also -1, and level 3 matches -2.
            for (int j = indexes.length - 2; j >= 0; j--) {
                if (indexes[j] != 0
                        && (e == null
                        || (e.getLevel() != indexes[j]
                        && (e.getLevel() - (e.getParentBox()).resultBoxes.length - 1)
                        != indexes[j]))) {
                    folder = false;
                    break;
                }
                if (e != null) {
                    e = isLeft ? (ExpandableCell) (e.getParentBox())
                            .leftPE : (ExpandableCell) (e.getParentBox()).upPE;
                }
            }
            if (folder) {
                list.add(rows[i]);
            }
            // folder is reset so that the next row is judged on its own.
            folder = true;
        }
        return (ReportBox[]) list.toArray(new ReportBox[list.size()]);
    }

    /**
     * 返回(row, column)下的BoxEle
     *
     * @param cr 横坐标和纵坐标
     * @return be
     */
    ReportBox[] cellsAt(ColumnRow cr) {
        // Regions of the CellBox at cr, or an empty array when none exists.
        return this.cellAt(cr, false).getSonBoxes();
    }

    /**
     * Returns 取最近原格
     *
     * @return 取最近原格
     */
    ParentElement lastPE() {
        // The top of the cell stack, that is the element evaluated most recently, or null when the
        // stack is empty.
        LinkedList path = (LinkedList) calculator.getAttribute(cellStackKey);
        if (path.size() > 0) {
            return (ParentElement) path.getLast();
        }
        return null;
    }

    /**
     * Returns 取最近格
     *
     * @return 最近格
     */
    private ReportBox lastCell() {
        // The nearest region on the cell stack, searching from the top down past result cells.
        LinkedList path = (LinkedList) calculator.getAttribute(cellStackKey);
        for (int i = path.size() - 1; i >= 0; i--) {
            if (path.get(i) instanceof ReportBox) {
                return (ReportBox) path.get(i);
            }
        }
        return null;
    }

    private ExpandableCell currentBox() {
        // The result cell at the calculator's ColumnRow attribute in the laid-out grid, or null
        // when no position is set.
        ColumnRow self = (ColumnRow) calculator.getAttribute(ColumnRow.class);
        if (self == null) {
                    return null;
        }
        return cellCase.getBox(self.row, self.column);
    }

    /**
     * 根据基表名处理取数器的层次关联
     *
     * @param name   基表名
     * @param column 列名
     * @return 取数值
     */
    protected Object getDataValue(String name, TableDataColumn column) {
        // Reads a column of a dataset for the current evaluation point. Rows come from the
        // RowsDataModel attribute when its model is this one, else from the cell or region on top
        // of the stack, else all rows. No values give null, one value is returned alone, and
        // several come back as an FArray.
        DataModel dm = __us_name2ResultSet(name);
        try {
            // An empty or unreadable model gives null before any row is read.
            if (dm == null || dm.getColumnCount() == 0 || dm.getRowCount() == 0) {
                return null;
            }
        } catch (TableDataException e) {
            FRContext.getLogger().error(e.getMessage(), e);
            return null;
        }

        ParentElement pe = lastPE();
        int[] rowRecord;
        if (((RowsDataModel) calculator.getAttribute(RowsDataModel.class)) != null
                && dm == ((RowsDataModel) calculator.getAttribute(RowsDataModel.class)).getDataModel()) {
            rowRecord = ((RowsDataModel) calculator.getAttribute(RowsDataModel.class)).getRows();
        } else if (pe instanceof ExpandableCell) {
            rowRecord = getRowIndexes((ExpandableCell) pe, dm);
        } else {
            rowRecord = pe == null ? null : findMatchingRows((ReportBox) pe, dm);
        }
        if (rowRecord == null) {
            try {
                rowRecord = IntList.range(dm.getRowCount());
            } catch (TableDataException e) {
                FRContext.getLogger().error(e.getMessage(), e);
                return null;
            }
        }
        int columnIndex = column.getColumnIndex(dm, calculator);
        Object[] values = new Object[rowRecord.length];
        for (int i = 0, len = rowRecord.length; i < len; i++) {
            try {
                values[i] = dm.getValueAt(rowRecord[i], columnIndex);
            } catch (TableDataException e) {
                // A failed read is logged and leaves that value null.
                FRContext.getLogger().error(e.getMessage(), e);
            }
        }
        
        if (values.length == 0) {
            return null;
        }
        if (values.length == 1) {
            return values[0];
        }
        return new FArray(values);
    }

    /**
     * 查找单元格所在的所有bebEle
     *
     * @param cr 坐标
     * @return bebEles
     */
    protected ExpandableCell[] boxesFor(final ColumnRow cr, ExpandableCell be) {
        // Resolves cr with the context taken from be and its ancestors only, not from the cell
        // stack; a null be gives an empty context.
        Map onceCollection = new HashMap();
        if (be != null) {
            putCellMapEntry(be, onceCollection);
        }
        return findCells(cr, onceCollection);
    }

    
    /* 递归找到功能格未流动场合下单格对应的流动格区域 */
    private static ExpandableCell[] findBoxes(ParentElement be, ColumnRow cr) {
        // Searches be and its ancestors, left chain before up, for an element built from cr and
        // returns that element's result cells; null when none is found.
        if (be == null || cr == null) {
            return null;
        }
        if (cr.equals(be.getColumnRowFrom())) {
            return be.getResultBoxCE();
        }
        ExpandableCell[] result = findBoxes(be.getLeftPE(), cr);
        if (result == null) {
            result = findBoxes(be.getUpPE(), cr);
        }
        return result;
    }

    /**
     * Collect be.
     *
     * @param leave     the position
     * @param collector collector
     */
    protected void collectBoxes(final ExpandableCell leave,
                                final CellArrayVisitor collector) {
        // For every template child of the cell's template node, visits the result cells of each
        // region whose left or up parent is exactly this cell.
        List children = this.elementOf(leave.getParentBox()).children;
        int childSize = children == null ? 0 : children.size();
        for (int i = 0; i < childSize; i++) {
            ElementNode child = (ElementNode) children.get(i);
            CellBox cell = cellAtIndex(child.element.getColumn(),
                                 child.element.getRow(), false);
            ReportBox[] cellBoxes = cell.getSonBoxes();
            for (int j = 0; j < cellBoxes.length; j++) {
                ReportBox box = cellBoxes[j];
                if (box.leftPE == leave || box.upPE == leave) {
                    ExpandableCell[] beBox = box.resultBoxes;
                    if (beBox != null) {
                        collector.visit(beBox);
                    }
                }
            }
        }
    }
    
    /* 返回column, row位置的BE */
    CellBox cellAt(ColumnRow cr, boolean isNew) {
        return cellAtIndex(cr.column, cr.row, isNew);
    }
    
    /**
      * return the column-th column, row-th row CellBox
      * 
      * @param columnindex column
      * @param rowindex row
      * @param isNew new
      * @return CellBox
      */
    private CellBox cellAtIndex(int columnindex, int rowindex, boolean isNew) {
        // Positions outside the grid count as missing. A missing CellBox gives an empty
        // placeholder with no regions when isNew is false, so callers can iterate without checks,
        // and null when isNew is true, so callers can tell that it is absent.
        CellBox be = null;
        if (rowindex < rowCount && rowindex >= 0
            && columnindex < columnCount && columnindex >= 0) {
                be = bebGrid[rowindex][columnindex];
        }
        if (be == null && !isNew) {
            return new CellBox(new ReportBox[0], null);
        }
        return be;
    }
    
    /**
     * 可以插入行列的流动格网格
     * Grid of ExpandableCell stored as cells[row][column]; every slot of a spanned cell refers to
     * the same cell object. colIndexes holds one entry per grid row and columnIndexes one per grid
     * column, each giving the position before expansion.
     */
    public final class CellGrid implements CellCase  
    {
        private static final long serialVersionUID = 1L;
        int[] colIndexes;
        int[] columnIndexes;
        ExpandableCell[][] cells;
        /**
         * Charts waiting for applyChartDependencies, each held as a map with box, element, width
         * and height; the list is cleared after every run.
         */
        private List floatEntries = new ArrayList();

        /**
         * Starts with identity mappings: one result row per template row and one result column per
         * template column.
         */
        CellGrid(int rowCount, int columnCount) {
            this.colIndexes = new int[rowCount];
            for (int i = 0; i < rowCount; i++) {
                this.colIndexes[i] = i;
            }
            this.columnIndexes = new int[columnCount];
            for (int i = 0; i < columnCount; i++) {
                this.columnIndexes[i] = i;
            }
            this.cells = new ExpandableCell[rowCount][columnCount];
        }

        /**
         * return the cell at(row, column)
         *
         * @param row    row
         * @param column column
         * @return BebElement
         */
        protected ExpandableCell getBox(int row, int column) {
            // Out-of-range positions give null rather than throwing.
            if (row >= 0 && row < this.cells.length && column >= 0 && column < this.cells[row].length) {
                return this.cells[row][column];
            }
            return null;
        }

        /**
         * put the be into position
         *
         * @param box    be
         * @param row    row
         * @param column column
         * @return bebele
         */
        protected ExpandableCell putBox(ExpandableCell box, int row, int column) {
            // Stores the box only in its anchor slot; the rest of its span is filled later by
            // prepareCell and countMergeSpan.
            box.setColumn(column);
            box.setRow(row);
            this.cells[row][column] = box;
            return box;
        }

        /**
         * Merges several result cells at one position into a new cell. The value comes from
         * CellElementValueConverter over all of them, and the new cell becomes the only result of
         * the first cell's region. Regions hanging from a cell of that region are re-pointed to
         * the merged cell.
         */
        private ExpandableCell putMergedBox(ExpandableCell[] tmp, int row, int column) {
            Object v = CellElementValueConverter.cv_of_ce_array(tmp, true);
            ExpandableCell bebEle = bebFactory.createCellElement(v, tmp[0].getParentBox());

            bebEle.getParentBox().resultBoxes = new ExpandableCell[] {bebEle};
            bebEle.setColumn(column);
            bebEle.setRow(row);
            if (bebEle.getParentBox().sonBoxes != null) {
                for (int i = 0; i < bebEle.getParentBox().sonBoxes.length; i++) {
                    ReportBox son = bebEle.getParentBox().sonBoxes[i];
                    if (son.leftPE instanceof ExpandableCell && ((ExpandableCell) son.leftPE).getParentBox() == bebEle.getParentBox()) {
                        son.setLeftPE(bebEle);
                    }
                    if (son.upPE instanceof ExpandableCell && ((ExpandableCell) son.upPE).getParentBox() == bebEle.getParentBox()) {
                        son.setUpPE(bebEle);
                    }
                }
            }
            this.cells[row][column] = bebEle;
            return bebEle;
        }

        /**
         * Inserts row groups, each [beforeRow, firstRow, endRow, times], in ascending beforeRow.
         * Old rows are copied and renumbered, and each group adds (endRow - firstRow + 1) * times
         * empty rows whose mappings repeat those of rows firstRow..endRow. Example: [5,2,3,2]
         * inserts four rows before old row 5, carrying the mappings of rows 2, 3, 2, 3.
         */
        protected void insertRows(List rowsToInsert) {
            int[][] rows = (int[][]) rowsToInsert.toArray(new int[rowsToInsert.size()][]);
            int rowsCount = 0;
            for (int i = 0; i < rows.length; i++) {
                rowsCount += (rows[i][2] - rows[i][1] + 1) * rows[i][3];
                // rows[i]=[beforeRow, firstRow, endRow, times];
            }
            int[] tmpcolIndexe = this.colIndexes;
            this.colIndexes = new int[this.colIndexes.length + rowsCount];
            ExpandableCell[][] tmpcellGrid = this.cells;
            this.cells = new ExpandableCell[this.cells.length + rowsCount][];
            int j = 0, lastRow = 0;
            for (int i = 0; i < rows.length; i++) {
                // tmpcolIndexe有 lastRow ~ rows[i][0]-1段数据没复制
                System.arraycopy(tmpcolIndexe, lastRow, this.colIndexes, j, rows[i][0] - lastRow);

                for (; lastRow < rows[i][0]; lastRow++) {// lastRow一直到第一个插入点前一个,同时j是一致增加
                    this.cells[j] = tmpcellGrid[lastRow];

                    for (int c = 0; c < this.cells[j].length; c++) {
                        if (this.cells[j][c] != null) {
                            this.cells[j][c].setRow(j);
                        }
                    }
                    j++;
                }
                for (int k = 0; k < rows[i][3]; k++) {
                    for (int r = rows[i][1]; r <= rows[i][2]; r++, j++) {
                        this.colIndexes[j] = tmpcolIndexe[r + k - k];
                        this.cells[j] = new ExpandableCell[this.columnIndexes.length];
                    }
                }
            }

            // Rows after the last insertion point are copied and renumbered the same way.
            System.arraycopy(tmpcolIndexe, lastRow, this.colIndexes, j, tmpcolIndexe.length - lastRow);
            for (; lastRow < tmpcolIndexe.length; lastRow++) {
                this.cells[j] = tmpcellGrid[lastRow];

                for (int c = 0; c < this.cells[j].length; c++) {
                    if (this.cells[j][c] != null) {
                        this.cells[j][c].setRow(j);
                    }
                }
                j++;
            }
        }

        /**
         * 插入行
         *
         * @param startRow 开始插入的行号
         * @param rows     行索引
         * @param times    重复插入的次数
         * @return 插入的行索引的数量
         */
        protected int insertRowIndexes(int startRow, int[] rows, int times) {
            // Each inserted row starts empty and later rows move down by rowsCount. A cell
            // spanning several rows is moved once, from its anchor slot, and tracked in temp. The
            // return value is rows.length, not the number of inserted rows.
            int rowsCount = rows.length * times;
            int[] tmpcolIndexe = this.colIndexes;
            this.colIndexes = new int[this.colIndexes.length + rowsCount];
            System.arraycopy(tmpcolIndexe, 0, this.colIndexes, 0, startRow);
            for (int k = 0; k < times; k++) {
                System.arraycopy(rows, 0, this.colIndexes, startRow + k * rows.length,
                        rows.length);
            }
            System.arraycopy(tmpcolIndexe, startRow, this.colIndexes, startRow + rowsCount,
                    tmpcolIndexe.length - startRow);

            /* 插入行索引之后,整个背景也应该变化 */
            ExpandableCell[][] tmpcellGrid = this.cells;
            this.cells = new ExpandableCell[this.cells.length + rowsCount][];
            System.arraycopy(tmpcellGrid, 0, this.cells, 0, startRow);
            for (int rowi = startRow; rowi < startRow + rowsCount; rowi++) {
                this.cells[rowi] = new ExpandableCell[this.columnIndexes.length];
            }
            System.arraycopy(tmpcellGrid, startRow, this.cells, startRow + rowsCount, tmpcellGrid.length - startRow);
            /* 更新插入点之后格子的行号 */
            List temp = new ArrayList();
            for (int rowi = (startRow + rowsCount), rowlen = this.colIndexes.length; rowi < rowlen; rowi++) {
                for (int pos = 0, cellslen = this.cells[rowi].length; pos < cellslen; pos++) {
                    ExpandableCell ebele = this.cells[rowi][pos];
                    if (ebele != null) {
                        if (ebele.getRowSpan() > 1) {// 行跨度大于1的格子只移动一次
                            if (ebele.getRow() >= startRow && !temp.contains(ebele)) {
                                if (ebele.getRow() == rowi - rowsCount && ebele.getColumn() == pos) {
                                    ebele.setRow(ebele.getRow() + rowsCount);
                                    temp.add(ebele);
                                }
                            }
                        } else {// 其余格子的行号设为所在行
                            ebele.setRow(rowi);
                        }
                    }
                }
            }
            return rows.length;
        }

        /**
         * 给bebGrid列增加Index项
         *
         * @param sameRows 将变动的列的被插入进来
         */
        protected void insertColumns(List sameRows) {
            // Column counterpart of insertRows, with groups of [beforeColumn, firstColumn,
            // endColumn, times]. Example: [4,1,2,3] inserts six columns before old column 4,
            // carrying the mappings of columns 1,2,1,2,1,2. Every row array is rebuilt, with the
            // new slots left null and moved cells renumbered.
            int[][] groups = (int[][]) sameRows.toArray(new int[sameRows.size()][]);
            int columnsCount = 0;
            for (int i = 0; i < groups.length; i++) {
                columnsCount += (groups[i][2] - groups[i][1] + 1) * groups[i][3];
            }
            int[] tmpColumnIndex = this.columnIndexes;
            this.columnIndexes = new int[this.columnIndexes.length + columnsCount];
            int j = 0, firstColumn = 0;
            for (int i = 0; i < groups.length; i++) {
                System.arraycopy(tmpColumnIndex, firstColumn, this.columnIndexes, j, groups[i][0]
                        - firstColumn);
                j += (groups[i][0] - firstColumn);
                firstColumn = groups[i][0];
                for (int k = 0; k < groups[i][3]; k++) {// 有k个塞进去
                    for (int c = groups[i][1]; c <= groups[i][2]; j++, c++) {
                        this.columnIndexes[j] = tmpColumnIndex[c + k - k];
                    }
                }
            }
            System.arraycopy(tmpColumnIndex, firstColumn, this.columnIndexes, j,
                    tmpColumnIndex.length - firstColumn);

            for (int r = 0; r < this.cells.length; r++) {
                ExpandableCell[] tmpcellGrid = this.cells[r];
                this.cells[r] = new ExpandableCell[tmpColumnIndex.length + columnsCount];
                int c = 0, lastColumn = 0;
                for (int i = 0; i < groups.length; i++) {
                    for (; lastColumn < groups[i][0]; c++, lastColumn++) {
                        this.cells[r][c] = tmpcellGrid[lastColumn];
                        if (this.cells[r][c] != null) {
                            this.cells[r][c].setColumn(c);
                        }
                    }
                    // Skips the slots reserved for this group; they stay null until layoutCells
                    // fills them.
                    c += groups[i][3] * (groups[i][2] - groups[i][1] + 1);
                }
                for (; lastColumn < tmpcellGrid.length; c++, lastColumn++) {
                    this.cells[r][c] = tmpcellGrid[lastColumn];
                    if (this.cells[r][c] != null) {
                        this.cells[r][c].setColumn(c);
                    }
                }
            }
        }

        /**
         * Inserts columns at startColumn with the given mappings and moves later cells right. For
         * a cell spanning several columns, cLen counts the slot within the span, so every slot
         * sets the column to the span's first slot. Example: a span of 3 in slots 7 to 9 sets 7,
         * then 8+1-2 = 7, then 9+1-3 = 7.
         */
        protected int insertColumnIndexes(int startColumn, int[] columns) {
            int columnsCount = columns.length;
            int[] tmpColumnIndex = this.columnIndexes;
            this.columnIndexes = new int[this.columnIndexes.length + columnsCount];
            System.arraycopy(tmpColumnIndex, 0, this.columnIndexes, 0, startColumn);
            System.arraycopy(columns, 0, this.columnIndexes, startColumn, columnsCount);
            System.arraycopy(tmpColumnIndex, startColumn, this.columnIndexes, startColumn
                    + columnsCount, tmpColumnIndex.length - startColumn);

            /* 插入列索引之后,整个背景也应该变化 */
            for (int i = 0; i < this.cells.length; i++) {
                ExpandableCell[] tmpcellGrid = this.cells[i];
                this.cells[i] = new ExpandableCell[tmpColumnIndex.length + columnsCount];
                System.arraycopy(tmpcellGrid, 0, this.cells[i], 0, startColumn);
                System.arraycopy(tmpcellGrid, startColumn, this.cells[i], startColumn + columnsCount,
                        tmpcellGrid.length - startColumn);
                /* 更新插入点之后格子的列号 */
                int cLen = 0;
                for (int pos = startColumn + columnsCount, len = this.cells[i].length; pos < len; pos++) {
                    ExpandableCell ebele = this.cells[i][pos];
                    if (ebele != null) {
                        if (ebele.getColumnSpan() > 1) {
                            cLen++;
                            int csp = ebele.getColumnSpan();
                            if (cLen <= csp) {
                                ebele.setColumn(pos + 1 - cLen);
                            }
                            if (cLen == csp) {
                                cLen = 0;
                            }
                        } else {
                            ebele.setColumn(pos);
                        }
                    }
                }
            }
            return columns.length;
        }

        /**
         * Builds a result sheet of the kind given by type (0 page, 1 write, 2 form, anything else
         * analysis), copies the template's attributes without its cells, and fills it from this
         * grid. Write sheets skip the cell cache step.
         */
        ResultECReport recalculateSheet(WorkSheet tempSheet, int type,
                                        boolean reCalcCellPosition, 
                                        boolean outputDesignError) {
            AbstractResECWorkSheet result = null;
            if (type == 0) {
                result = new PageRWorkSheet();
            } else if (type == 1) {
                result = new WriteExpandSheet(ReportElementContext.this);
            } else if (type == 2) {
                result = new FormRWorkSheet();
            } else {
                result = new AnalysisRWorkSheet(ReportElementContext.this.bebGrid);
            }
            
            try {
                tempSheet.cloneWithoutCellCase(result);
            } catch (CloneNotSupportedException e) {
                throw new RuntimeException(e);
            }
            
            result = recalculateSheet(result, tempSheet, type, reCalcCellPosition, outputDesignError, false);
            if (type != 1) {
                result.cacheCellElement(800, 1, false);
            }
            return result;
        }

        /**
         * Block counterpart: book type 3 gives an analysis block and any other type a page block.
         */
        ResultECBlock createResultBlock(final PolyECBlock template, int bookType) {
            ResultECBlock result = null;
            if (bookType == 3) {
                result = new AnalyECBlock();
            } else {
                result = new PageECBlock();
            }
            try {
                template.cloneWithoutCellCase(result);
            } catch (CloneNotSupportedException e) {
                throw new RuntimeException(e);
            }
            result = recalculateBlock(result, template, bookType);
            result.cacheCellElement(800, 1, false);
            return result;
        }

        /**
         * Queues a chart for applyChartDependencies with the result cell it belongs to (null for a
         * float element) and its size in pixels.
         */
        private void recordBox(final ExpandableCell box, final Object element, 
                int fmColAdjust, int fmRowAdjust) {
            Map boxMap = new HashMap();
            boxMap.put("box", box);
            boxMap.put("element", element);
            boxMap.put("width", new Integer(fmColAdjust));
            boxMap.put("height", new Integer(fmRowAdjust));
            floatEntries.add(boxMap);
        }

        /**
         * Queues every anchored chart cell with the pixel size, at 96 dpi, of the result columns
         * and rows it spans.
         */
        private void resizeChartCells(ResultElementCase rec) {
            DynamicUnitList colsList = ReportHelper.createColumnWidthList(rec);
            DynamicUnitList rowsList = ReportHelper.createRowHeightList(rec);

            for (int r = 0; r < cells.length; r++) {
                ExpandableCell[] rowElems = cells[r];

                for (int c = 0; c < rowElems.length; c++) {
                    if (rowElems[c] != null && rowElems[c].getRow() == r && rowElems[c].getColumn() == c) {
                        Object v = rowElems[c].getValue();
                        if (v instanceof ChartCollection) {
                            ChartCollection collection = (ChartCollection) v;

                            try {
                                ChartCollection buffChartCollection = (ChartCollection) ((ChartCollection) v).clone();
                            } catch (CloneNotSupportedException ex) {
                            }

                            int w = colsList.getRangeValue(
                                    rowElems[c].getColumn(),
                                    rowElems[c].getColumn() + rowElems[c].getColumnSpan())
                                    .toPixI(96);
                            int h = rowsList.getRangeValue(
                                    rowElems[c].getRow(),
                                    rowElems[c].getRow() + rowElems[c].getRowSpan())
                                    .toPixI(96);

                            recordBox(rowElems[c], rowElems[c], w, h);
                        }
                    }
                }
            }
        }

        /**
         * Turns every queued chart into a painter. Cell charts get an ID built from their template
         * position and result position; float charts are evaluated with no current cell. The names
         * the charts depend on are gathered, and widgets referenced as "$name", in lower or upper
         * case, are marked chart related. The queue is cleared so the next build starts empty.
         */
        private void applyChartDependencies() {
            java.util.List allDep = new ArrayList();

            for (int i = 0; i < floatEntries.size(); i++) {
                Map em = (Map) floatEntries.get(i);
                ExpandableCell box = (ExpandableCell) em.get("box");
                Object element = em.get("element");
                int w = ((Integer) em.get("width")).intValue();
                int h = ((Integer) em.get("height")).intValue();

                if (element instanceof ExpandableCell) {
                    ExpandableCell elemBox = (ExpandableCell) element;
                    if (elemBox.getValue() instanceof ChartCollection) {
                        ChartCollection cc = (ChartCollection) elemBox.getValue();
                        cc.setID("Cells__" + elemBox.getColumnRowFrom().toString() + "__" + ColumnRow
                                .valueOf(elemBox.getColumn(), elemBox.getRow()));
                        elemBox.setValue(createChartPainter(box, cc, w, h));

                        if (cc.getDependence(calculator) != null) {
                            allDep.addAll(Arrays.asList(cc.getDependence(calculator)));
                        }
                    }
                } else if (element instanceof FloatElement) {
                    FloatElement fe = (FloatElement) element;
                    if (fe.getValue() instanceof ChartCollection) {
                        // A float chart has no owning cell, so the position attribute is cleared
                        // before its formulas run.
                        calculator.setAttribute(ColumnRow.class, null);

                        ChartCollection cc = (ChartCollection) fe.getValue();
                        cc.setID("Float__" + fe.getName());
                        cc.dealFormula(calculator);

                        fe.setValue(createChartPainter(box, cc, w, h));

                        if (cc.getDependence(calculator) != null) {
                            allDep.addAll(Arrays.asList(cc.getDependence(calculator)));
                        }
                    }
                }
            }

            // 被图表依赖的控件标记为图表相关
            for (int r = 0; r < cells.length; r++) {
                ExpandableCell[] rowElems = cells[r];

                for (int c = 0; c < rowElems.length; c++) {
                    if (rowElems[c] == null || rowElems[c].getRow() != r || rowElems[c].getColumn() != c) {
                        continue;
                    }

                    ExpandableCell elem = rowElems[c];
                    if (elem instanceof WidgetAttrElem) {
                        Widget wgt = ((WidgetAttrElem) elem).getWidget();
                        if (wgt == null || wgt.getWidgetName() == null) {
                            continue;
                        }

                        if (allDep.contains("$" + wgt.getWidgetName().toLowerCase()) ||
                                allDep.contains("$" + wgt.getWidgetName().toUpperCase())) {
                            wgt.setChartRelated(true);
                        }
                    }
                }
            }

            floatEntries.clear();
        }

        /**
         * The order matters. Preparation pushes the range namespace and sets spans, styles and
         * values; the calculator attributes point at this block before any cell formula runs;
         * charts and hyperlinks see final values; the namespace is removed only after the mappings
         * are recorded.
         */
        private ResultECBlock recalculateBlock(ResultECBlock block, PolyECBlock polyBlock, int type) {
            block.setCellCase(this);

            NameSpace sns = prepareNameSpace(block, elementCase, type);
            // 设置当前计算的块
            calculator.setAttribute(ElementCase.class, block);
            calculator.setAttribute(Report.class, templateReport);
            calculator.setAttribute(TableDataSource.class, templateReport.getBook());

            processReport(templateReport, true);
            processCells(block, type != 3, false, true);

            resizeFloatElements(block);
            resizeChartCells(block);
            applyChartDependencies();
            ElementScriptRunner.runHyperlinkScripts(block, calculator);

            block.recalculateCellCase();
            int[][] mapping = expandPositions(block);

            calculator.removeNameSpace(sns);

            block.setRowMappingArray(mapping[0]);
            block.setColumnMappingArray(mapping[1]);
            return block;
        }

        /**
         * Sheet counterpart of recalculateBlock. Page sheets of a worksheet whose direction is not
         * 2 are split into pages before the cell case is recalculated, and the frozen position is
         * moved to its result position after the cells are processed.
         */
        protected AbstractResECWorkSheet recalculateSheet(AbstractResECWorkSheet sheet, WorkSheet ts, int type,
                                                          boolean displayFormula, boolean dealAsValue,
                                                          boolean onlyStatistic) {

            sheet.setCellCase(this);

            NameSpace sns = prepareNameSpace(sheet, elementCase, type);

            // 设置当前计算的块
            calculator.setAttribute(ElementCase.class, sheet);
            calculator.setAttribute(Report.class, sheet);

            calculator.setAttribute(TableDataSource.class, ts.getTableDataSource());

            processReport(sheet, false);

            processCellElements(sheet, dealAsValue, displayFormula, type == 0, onlyStatistic);
            
            adjustFreezePosition(sheet);
            
            resizeFloatElements(sheet);
            resizeChartCells(sheet);
            applyChartDependencies();
            ElementScriptRunner.runHyperlinkScripts(sheet, calculator);

            if (sheet instanceof PageRWorkSheet && ts.getTemplateReport() instanceof WorkSheet && ts.getWorkSheetAttr() != null && ts.getWorkSheetAttr().getDirection() != 2) {
                sheet = dispatchSheet((PageRWorkSheet) sheet, ts.getWorkSheetAttr());
            }

            sheet.recalculateCellCase();
            int[][] mapping = expandPositions(sheet);

            // 移除新增的命名空间
            calculator.removeNameSpace(sns);

            sheet.setRowMappingArray(mapping[0]);
            sheet.setColumnMappingArray(mapping[1]);

            return sheet;
        }

        /**
         * Sets up a build. It pushes a SonRangeNameSpace, prepares every anchored cell, queues
         * float charts and evaluates float formulas, then copies heights and widths through the
         * mappings. Example: row mappings [0,1,1,1,2] give result rows 1 to 3 the height of
         * template row 1. Returns the namespace so that the caller can remove it.
         */
        private NameSpace prepareNameSpace(ResultElementCase block, ElementCase ec, int type) {
            calculator.setAttribute(ExTool.TAG, exTool);
            SonRangeNameSpace sns = new SonRangeNameSpace(ReportElementContext.this);
            calculator.pushNameSpace(sns);

            int rowSize = cells.length;
            for (int i = 0; i < rowSize; i++) {
                ExpandableCell[] elems = cells[i];
                for (int j = 0, len = elems.length; j < len; j++) {
                    if (elems[j] != null && elems[j].getRow() == i && elems[j].getColumn() == j) {
                        prepareCell(elems[j], type);
                    }
                }
            }

            for (Iterator it = block.floatIterator(); it.hasNext(); ) {
                FloatElement fe = (FloatElement) it.next();
                Object v = fe.getValue();
                if (v instanceof ChartCollection) {
                    recordBox(null, fe, fe.getWidth().toPixI(96), fe.getHeight().toPixI(96));
                } else if (v instanceof Formula) {
                    try {
                        // The float formula's first character, the '=', is dropped before
                        // evaluation; an error is logged and leaves the formula in place.
                        fe.setValue(calculator.evalValue(((Formula) v).getContent().substring(1)));
                    } catch (UtilEvalError ee) {
                        FRContext.getLogger().error(ee.getMessage(), ee);
                    }
                }
            }

            int len = colIndexes.length;
            for (int i = 0; i < len; i++) {
                block.setRowHeight(i, ec.getRowHeight(colIndexes[i]));
            }
            len = columnIndexes.length;
            for (int i = 0; i < len; i++) {
                block.setColumnWidth(i, ec.getColumnWidth(columnIndexes[i]));
            }

            return sns;
        }

        /**
         * Moves each float element by the size of the rows and columns inserted before it.
         */
        private void resizeFloatElements(ResultElementCase block) {
            DynamicUnitList colsList = ReportHelper.createColumnWidthList(block);
            DynamicUnitList rowsList = ReportHelper.createRowHeightList(block);

            for (Iterator it = block.floatIterator(); it.hasNext(); ) {
                FloatElement fe = (FloatElement) it.next();
                adjustFloatElement(colsList, rowsList, block, fe);
            }
        }

        /**
         * The frozen row and column are moved to the first result row and column mapped from them.
         */
        private void adjustFreezePosition(ResultElementCase sheet) {
            ColumnRow freezePosition = sheet.getReportPageAttr() == null ? null : sheet.getReportPageAttr().getFreezeColumnRow();
            //未设置冻结格子
            if (freezePosition == null) {
                return;
            }
            int row = resolveRow(freezePosition.row, true);
            int col = resolveColumn2(freezePosition.column, true);
            sheet.getReportPageAttr().setFreezeColumnRow(ColumnRow.valueOf(col, row));
        }
        
        /**
         * Translates the float's start column and row in the template to result positions and adds
         * the widths and heights lying between the two to its offsets. When zero-size columns or
         * rows lie before the start, the target position is corrected through countAdjustedRows.
         */
        private void adjustFloatElement(DynamicUnitList colsList, DynamicUnitList rowsList, ResultElementCase block, FloatElement fe) {
            Point point = ReportHelper.calculateStartColumnAndRowOfFloatElement(block, fe);

            int col = point.x;
            int col2 = resolveColumn2(point.x, true);

            int[] hiddenColumns = getHiddenRunLengths(colsList, col);
            if (col2 > col && hiddenColumns.length > 0) {
                col2 = countAdjustedRows(columnIndexes, col2, hiddenColumns.length);
            }

            fe.setLeftDistance(FU.getInstance(fe.getLeftDistance().toFU() + colsList.getRangeValue(col, col2).toFU()));

            int row = point.y;
            int row2 = resolveRow(point.y, true);

            int[] hiddenRows = getHiddenRunLengths(rowsList, row);
            if (row2 > row && hiddenRows.length > 0) {
                int sum = 0;
                for (int i = 0; i < hiddenRows.length; i++) {
                    sum += hiddenRows[i];
                }
                row2 = countAdjustedRows(colIndexes, row2, sum);
            }

            fe.setTopDistance(FU.getInstance(fe.getTopDistance().toFU() + rowsList.getRangeValue(row, row2).toFU()));
        }

        /**
         * Lengths of runs of zero-size entries among the first len entries. Each run closed by a
         * non-zero entry adds i - from. A run still open at len is recorded, as len - from + 1,
         * only when no earlier run was found. Example: sizes [10,0,0,10,0] with len 5 give [2].
         */
        private int[] getHiddenRunLengths(DynamicUnitList array, int len) {
            ArrayList lengths = new ArrayList();
            int from = -1, end = -1;
            for (int i = 0; i < len; i++) {
                long w = array.get(i).toFU();
                if (w == 0 && from == -1) {
                    from = i;
                } else if (from != -1 && w != 0 && end == -1) {
                    lengths.add(new Integer(i - 1 - from + 1));
                    from = -1;
                    end = -1;
                }
            }

            if (from != -1 && lengths.size() == 0) {
                lengths.add(new Integer(len - from + 1));
            }

            int[] lens = new int[lengths.size()];
            for (int i = 0; i < lengths.size(); i++) {
                lens[i] = Integer.parseInt(lengths.get(i).toString());
            }

            return lens;
        }

        /**
         * Counts the mapping values that occur more than once and their total occurrences. The
         * position moves back by sum, forward by the number of repeated values, and back one more
         * when that total exceeds sum. Example: [0,1,1,2,2,2] with row2 10 and sum 2 has two
         * repeated values totalling 5, giving 10 - 2 + 2 - 1 = 9.
         */
        private int countAdjustedRows(int[] indexes, int row2, int sum) {
            int row_real = row2;

            HashMap map = new HashMap();
            for (int i = 0; i < indexes.length; i++) {
                Integer in = new Integer(indexes[i]);
                if (!map.containsKey(in)) {
                    map.put(in, new Integer(1));
                } else {
                    int count = Integer.parseInt(map.get(in).toString());
                    count++;
                    map.put(in, new Integer(count));
                }
            }

            IntList cR = new IntList();
            int cRSum = 0;

            for (Iterator it = map.entrySet().iterator(); it.hasNext(); ) {
                Map.Entry e = (Map.Entry) it.next();
                int count = Integer.parseInt(e.getValue().toString());
                if (count > 1) {
                    cR.add(count);
                    cRSum = cRSum + count;
                }
            }

            boolean b = cRSum - sum > 0;

            row_real = row_real - sum + cR.size() - (b ? 1 : 0);

            return row_real;
        }

        /**
         * Runs highlights and scripts on every cell, then presentation.
         */
        protected void processCells(ElementCase block, boolean dealAsValue, boolean includeScript, boolean isCellElement) {
        	processCellElements(block, dealAsValue, includeScript, isCellElement, false);
        }

        private void processCellElements(ElementCase block, boolean dealAsValue, boolean includeScript, boolean isCellElement, boolean onlyStatistic) {

            // The stack is read once; calculateCell pushes and pops each cell on it.
            LinkedList stack = (LinkedList) calculator.getAttribute(cellStackKey);

            int shrinkToFitMode = ReportUtils.getReportSettings(templateReport).getShrinkToFitMode();
            int rowSize = cells.length;
            for (int i = 0; i < rowSize; i++) {
                ExpandableCell[] elems = cells[i];
                for (int j = 0, len = elems.length; j < len; j++) {
                    if (elems[j] != null && elems[j].getRow() == i && elems[j].getColumn() == j) {
                        calculateCell(elems[j], stack, isCellElement, includeScript);
                    }
                }
            }

            // 先处理完所有格子的脚本，再做present
            rowSize = cells.length;
            for (int i = 0; i < rowSize; i++) {
                ExpandableCell[] elems = cells[i];
                for (int j = 0, len = elems.length; j < len; j++) {
                    if (elems[j] != null && elems[j].getRow() == i && elems[j].getColumn() == j) {
                        ExpandableCell currentElement = elems[j];

                        // onlyStatistic leaves the values as computed, without presentation,
                        // tooltips or size fitting.
                        if (!onlyStatistic) {
                            applyPresent(currentElement, dealAsValue);
                            formatTooltipAndFileName(currentElement);
                            applyShrinkToFit(currentElement, block, shrinkToFitMode);
                        }
                    }
                }
            }
        }

		/**
		 * Evaluates the tooltip and file name of a cell whose template has GUI attributes; both
		 * see the cell's value and position.
		 */
		private void formatTooltipAndFileName(ExpandableCell currentElement) {
			if (currentElement.getParentBox().getTemplateCellElement().getCellGUIAttr() != null) {
            	Object currentValue = currentElement.getValue();
            	ColumnRow cr = null;
            	CellGUIAttr guiAttr = currentElement.getCellGUIAttr();
            	if (StringUtils.isNotEmpty(guiAttr.getTooltipText())) {
            		cr = ColumnRow.valueOf(currentElement.getColumn(), currentElement.getRow());
            		guiAttr.setTooltipText(String.valueOf(evaluateTextFormula(guiAttr.getTooltipText(), currentValue, cr)));
            	}
            	String fileName = guiAttr.getFileName();
            	if (StringUtils.isNotEmpty(fileName)) {
            		guiAttr.setFileName(String.valueOf(evaluateTextFormula(fileName, currentValue, cr != null ? cr : ColumnRow.valueOf(currentElement.getColumn(), currentElement.getRow()))));
            	}
			}
		}

		/**
		 * Text not starting with '=' is returned unchanged. A PageCalRelationRuntimeException
		 * gives the error value's text, other evaluation errors are logged and give back the
		 * original text, and the namespace is removed in every case. The ColumnRow attribute stays
		 * at cr afterwards.
		 */
		private Object evaluateTextFormula(String formulaString, Object currentValue, ColumnRow cr) {
			if (formulaString == null || !formulaString.startsWith("=")) {
				return formulaString;
			}
			CurrentValueNameSpace namespace = new CurrentValueNameSpace(currentValue);
			calculator.pushNameSpace(namespace);
			String formulaOnly = formulaString.substring(1);	
			calculator.setAttribute(ColumnRow.class, cr);
            try {
            	return calculator.evalValue(formulaOnly);
			} catch (PageCalRelationRuntimeException e) {
                return Primitive.ERROR_VALUE.toString();
			} catch (UtilEvalError e) {
                FRContext.getLogger().error(
                        new StringBuffer()
                            .append("Tooltip/FileName Formula Error, ")
                            .append(formulaString)
                            .append(" : ")
                            .append(e.getMessage())
                            .toString(), e);
                return formulaString;
            } finally {
				calculator.removeNameSpace(namespace);
			}
		}

		/**
		 * An expanded cell marked deleted hides its columns, or else its rows, by giving them zero
		 * size. Size fitting then follows the report-wide mode for cells without GUI attributes.
		 * Cells hidden from preview or print are not fitted, and the others follow their own
		 * adjust mode together with the report mode.
		 */
		private void applyShrinkToFit(ExpandableCell currentElement, ElementCase block, int shrinkToFitMode) {
        	if (currentElement.isExpanded() && ((WriteCellElement)currentElement).isDel()) {
        		if (((WriteCellElement)currentElement).isColDel()) {
        			int len = currentElement.getColumnSpan();
        			for (int i = 0; i < len; i++) {
        				block.setColumnWidth(currentElement.getColumn() + i, UNIT.ZERO);
					}
        		} else {
        			int len = currentElement.getRowSpan();
        			for (int i = 0; i < len; i++) {
        				block.setRowHeight(currentElement.getRow() + i, UNIT.ZERO);
					}
				}
        	}
            CellGUIAttr cellGUIAttr = currentElement.getCellGUIAttr();
            if (cellGUIAttr == null) {
                if(shrinkToFitMode == 1){
                    block.shrinkTOFitRowHeightForCellElement(currentElement);
                }else if(shrinkToFitMode == 2){
                    block.shrinkTOFitColumnWidthForCellElement(currentElement);
                }
                return;
            }
            
        	if (!cellGUIAttr.isPreviewContent() || !cellGUIAttr.isPrintContent()) {
        		return;
        	}
            
            if (shrinkToFitMode == 1 && cellGUIAttr.getAdjustMode() == CellGUIAttr.ADJUST_MODE_DEFAULT || cellGUIAttr.getAdjustMode() == 1) {
                block.shrinkTOFitRowHeightForCellElement(currentElement);
            } else if (shrinkToFitMode == 2 && cellGUIAttr.getAdjustMode() == CellGUIAttr.ADJUST_MODE_DEFAULT || cellGUIAttr.getAdjustMode() == 2) {
                block.shrinkTOFitColumnWidthForCellElement(currentElement);
            }
        }

        /**
         * The cell stays on the stack while its highlight and scripts run, so their references
         * resolve relative to it.
         */
        private void calculateCell(ExpandableCell currentElement, LinkedList stack, boolean isCellElementCalculate, boolean includeScript) {
            stack.add(currentElement);
            applyHighlight(currentElement);

            ElementScriptRunner.runElementScripts(currentElement, calculator, !isCellElementCalculate, includeScript);

            stack.remove(currentElement);
        }

        /**
         * With dealAsValue the presented value replaces the cell value; otherwise the cell keeps
         * its value and stores the Present and the presented value beside it.
         */
        private void applyPresent(ExpandableCell currentElement, boolean dealAsValue) {
            Present present = currentElement.getParentBox().getTemplateCellElement().getPresent();

            if (present != null) {
                ColumnRow cr = ColumnRow.valueOf(currentElement.getColumn(), currentElement.getRow());
                present.analyzeCorrelative(calculator, exTool, cr);
                Object prefinalValue = present.present(currentElement.getValue(), calculator, cr);

                //以值的形式进行处理的时候，直接设值到模型的值中去
                if (dealAsValue) {
                    currentElement.setValue(prefinalValue);
                } else {                            //运行时候，同时记录元素的值和呈现的值
                    ((DynamicAttrElem) currentElement).setPresent(present);
                    ((PresentValueElem) currentElement).setPresentValue(prefinalValue);
                }
            }
        }

        /**
         * I don't use toCache(...) or releaseCache(...)
         */
        public void releaseCache() {
            // ignore
        }

        /**
         * Both cache hooks do nothing for this grid.
         */
        public void toCache(int row, int column, boolean finish) {
            // ignore
        }

        /**
         * Calculate the row/column indexes, extended so that every float
         * element of the element case lies inside them.
         *
         * @param ec ElementCase.
         */
        private int[][] expandPositions(ElementCase ec) {
            int[] oldColIndexes, oldColumnIndexes;

            oldColIndexes = colIndexes;
            oldColumnIndexes = columnIndexes;

            int[][] pos = new int[2][];
            int maxColumnCount = 0, maxRowCount = 0;

            for (Iterator iter = ec.floatIterator(); iter.hasNext();) {
                FloatElement elem = (FloatElement) iter.next();
                Object[] objs = ReportHelper.calculateLastColumnAndRowOfFloatElement(ec, elem);
                maxColumnCount = Math.max(maxColumnCount, ((Point) objs[0]).x + 1);
                maxRowCount = Math.max(maxRowCount, ((Point) objs[0]).y + 1);
            }

            // Example: row mappings [0,1,1,2] and a float ending on row 6 need seven rows, so the
            // mappings are extended with 3, 4, 5, counting on from the last one.
            if (oldColIndexes.length >= maxRowCount) {
                pos[0] = colIndexes;
            } else {
                // Generate new colIndexes
                pos[0] = new int[maxRowCount];
                System.arraycopy(oldColIndexes, 0, pos[0], 0, oldColIndexes.length);

                int startPos = -1; // The last value of row.

                if (oldColIndexes.length > 0) {
                    startPos = oldColIndexes[oldColIndexes.length - 1];
                }

                for (int j = oldColIndexes.length; j < maxRowCount; j++) {
                    pos[0][j] = startPos + 1 + (j - oldColIndexes.length);
                }
            }

            if (oldColumnIndexes.length >= maxColumnCount) {
                pos[1] = columnIndexes;
            } else {
                // Generate new columnIndexes
                pos[1] = new int[maxColumnCount];
                System.arraycopy(oldColumnIndexes, 0, pos[1], 0, oldColumnIndexes.length);

                int startPos = -1; // The last value of column.

                if (oldColumnIndexes.length > 0) {
                    startPos = oldColumnIndexes[oldColumnIndexes.length - 1];
                }

                for (int j = oldColumnIndexes.length; j < maxColumnCount; j++) {
                    pos[1][j] = startPos + 1 + (j - oldColumnIndexes.length);
                }
            }

            return pos;
        }

        /**
         * Get Cell.
         * <p/>
         * column,row start from zero
         * <p/>
         * If there is no cell at that place, return null.
         */
        public Cell get(int col, int r) {
            // Positions outside the grid throw instead of returning null.
            if (col < 0 || col >= columnIndexes.length ||
                    r < 0 || r >= colIndexes.length) {
                throw new IndexOutOfBoundsException();
            } else {
                return cells[r][col];
            }
        }

        /**
         * Fills every slot the cell spans with the same object.
         */
        private void placeCell(ExpandableCell cell) {
            for (int i = 0; i < cell.getRowSpan(); i++) {
                for (int j = 0; j < cell.getColumnSpan(); j++) {
                    cells[cell.getRow() + i][cell.getColumn() + j] = cell;
                }
            }
        }

        /**
         * Add Cell.
         */
        public void add(Cell cellElement, boolean overwrite) {
            // Null is ignored, cells that are not ExpandableCell are rejected, and cells with a
            // negative position or a non-positive span are ignored. With overwrite, the cells in
            // the target area are removed first, clearing all of their slots.
            if (cellElement == null) {
                return;
            } else if (!(cellElement instanceof ExpandableCell)) {
                throw new UnsupportedOperationException();
            }

            ExpandableCell cell = (ExpandableCell) cellElement;
            int row = cell.getRow(), rowSpan = cell.getRowSpan(),
                    col = cell.getColumn(), colSpan = cell.getColumnSpan();

            if (row < 0 || rowSpan <= 0 || col < 0 || colSpan <= 0) {
                return;
            }

            if (overwrite) {
                for (int i = 0; i < rowSpan; i++) {
                    for (int j = 0; j < colSpan; j++) {
                        removeCell(col + j, row + i);
                    }
                }
            }

            placeCell(cell);
        }

        /**
         * remove the cell in col and r,column and row start from zero.
         *
         * @return the cell removed
         */
        public Cell removeCell(int col, int r) {
            // Removes the whole cell covering the slot, not only that slot; an empty slot gives
            // null.
            ExpandableCell cell = getBox(r, col);
            if (cell == null) {
                return null;
            }
            clearCell(cell);
            return cell;
        }

        /**
         * Clears only the slots still holding this cell, leaving any other cell placed over part
         * of its area.
         */
        private void clearCell(ExpandableCell cell) {
            int maxRow = cell.getRow() + cell.getRowSpan();
            int maxCol = cell.getColumn() + cell.getColumnSpan();
            for (int r = cell.getRow(); r < maxRow; r++) {
                for (int col = cell.getColumn(); col < maxCol; col++) {
                    if (cells[r][col] == cell) {
                        cells[r][col] = null;
                    }
                }
            }
        }

        /**
         * The grid grows only through insertRows and the other insert methods; these structural
         * edits are not supported.
         */
        public int removeColumn(int column) {
            throw new UnsupportedOperationException();
        }

        /**
         * Clear
         */
        public void clear() {
            throw new UnsupportedOperationException();
        }

        public void insertRow(int rowIndex) {
            throw new UnsupportedOperationException();
        }

        public int removeRow(int row) {
            throw new UnsupportedOperationException();
        }

        public void insertColumn(int columnIndex) {
            throw new UnsupportedOperationException();
        }

        public void recalculate() {
            // do nothing.
        }

        /**
         * Get the iterator of all cells.
         */
        public Iterator cellIterator() {
            return new AllCellIterator();
        }

        /**
         * Return the Iterator of the Cell in region(column,row,colspan,rowspan)
         */
        public Iterator intersect(int column, int row, int colspan, int rowspan) {
            return new RangeCellIterator(column, row, colspan, rowspan);
        }

        public Iterator getColumn(int col) {
            return new ColumnCellIterator(col);
        }

        /**
         * Get the cell of row.
         */
        public Iterator getRow(int row) {
            return new RowCellIterator(row);
        }


        /**
         * Get the number of the colum
         */
        public int getColumnCount() {
            return columnIndexes.length;
        }

        public int getRowCount() {
            return colIndexes.length;
        }

        /**
         * Template row of a result row, or -1 outside the grid.
         */
        public int getRowPosition(int row) {
            return (row < colIndexes.length && row >= 0) ? colIndexes[row] : -1;
        }

        public int getColumnPosition(int col) {
            return (col < columnIndexes.length && col >= 0) ? columnIndexes[col] : -1;
        }

        /**
         * super.clone is the shallow Object.clone, so the mapping arrays and floatEntries are
         * shared with the original; the cell slots are cloned one by one into a new array.
         */
        public Object clone() throws CloneNotSupportedException {
            CellGrid copy = (CellGrid) super.clone();

            final int nc = colIndexes.length;
            final int nr = columnIndexes.length;

            copy.cells = new ExpandableCell[nc][nr];
            for (int i = 0; i < copy.cells.length; i++) {
                for (int j = 0; j < copy.cells[i].length; j++) {
                    if (cells[i][j] != null) {
                        copy.cells[i][j] = (ExpandableCell) cells[i][j].clone();
                    }
                }
            }

            return copy;
        }

        /**
         * Evaluates the formulas in the five header and five footer slots, 0 to 4.
         */
        private void processReport(Report report, boolean forExport) {
            if (report == null) {
                return;
            }

            for (int i = 0; i <= 4; i++) {
                processHeaderFooter(report.getHeader(i), forExport);
                processHeaderFooter(report.getFooter(i), forExport);
            }
        }

        /**
         * Each formula element in the left, center and right lists is replaced in place by its
         * evaluated element.
         */
        private void processHeaderFooter(ReportHF reportHF, boolean forExport) {
            if (reportHF == null) {
                return;
            }

            // loop left list, replacing formula elements by their results.
            for (int i = 0; i < reportHF.getLeftList().size(); i++) {
                HFElement hfe = (HFElement) reportHF.getLeftList().get(i);
                if (hfe instanceof FormulaHFElement) {
                    reportHF.getLeftList().set(i, evaluateFormula((FormulaHFElement) hfe, forExport));
                }
            }

            // loop center list.
            for (int i = 0; i < reportHF.getCenterList().size(); i++) {
                HFElement hfe = (HFElement) reportHF.getCenterList().get(i);
                if (hfe instanceof FormulaHFElement) {
                    reportHF.getCenterList().set(i, evaluateFormula((FormulaHFElement) hfe, forExport));
                }
            }

            // loop right list.
            for (int i = 0; i < reportHF.getRightList().size(); i++) {
                HFElement hfe = (HFElement) reportHF.getRightList().get(i);
                if (hfe instanceof FormulaHFElement) {
                    reportHF.getRightList().set(i, evaluateFormula((FormulaHFElement) hfe, forExport));
                }
            }
        }

        /**
         * The '=' prefix is optional. For export, a fresh calculator holding only the parameter
         * map evaluates the formula; otherwise the shared calculator, with all its namespaces, is
         * used. An image result becomes an image element, and anything else becomes the element's
         * text, empty for null or an error.
         */
        private HFElement evaluateFormula(FormulaHFElement hfe, boolean forExport) {
            if (hfe == null) {
                return null;
            }

            String oneContent = hfe.getFormulaContent();
            //see is there exist '=' at the begin posittion
            if (oneContent.startsWith("=")) {
                oneContent = oneContent.substring(1);
            }

            /* use a new calculator holding the parameters, or the current one. */
            Calculator formulaCalculator;
            if (forExport) {
                formulaCalculator = Calculator.createCalculator();
                formulaCalculator.pushNameSpace(ParameterNameSpace.ofMap(parameterMap));
            } else {
                formulaCalculator = calculator;
            }

            /* evaluate the object. */
            Object evaluation;
            try {
                evaluation = formulaCalculator.evalValue(oneContent);
            } catch (UtilEvalError exc) {
                FRContext.getLogger().error("error happens at calculating Report Header\nformula expression is " + oneContent + "\nerror message is " + exc.getMessage(), exc);
                evaluation = "";
            }

            /* check the evaluation. */
            if (evaluation instanceof Image) {
                return new ImageHFElement((Image) evaluation);
            } else {
                hfe.setText(evaluation == null ? "" : evaluation.toString());
                return hfe;
            }
        }

        /**
         * Direction 0 pages through rowLeadHelper and 1 through colLeadHelper; any other direction
         * leaves the sheet as it is.
         */
        private PageRWorkSheet dispatchSheet(PageRWorkSheet sheet, WorkSheetAttr attr) {
            if (attr.getDirection() == 0) {
                return rowLeadHelper.splitSheetByPage(sheet, attr, this);
            } else if (attr.getDirection() == 1) {
                return colLeadHelper.splitSheetByPage(sheet, attr, this);
            }
            return sheet;
        }

        int resolveRow(final int row, final boolean similar) {
            return resolveIndex(row, similar, colIndexes, rowCount, elementIndex);
        }

        int resolveColumn2(final int column, final boolean similar) {
            return resolveIndex(column, similar, columnIndexes, columnCount, currentIndex);
        }

        /**
         * Maps a template index to a result index, passing negative indexes through unchanged. The
         * mappings are scanned from index onward, since expansion only adds positions, taking the
         * first match with similar and the last without. Example: mappings [0,1,1,2] give 1 for
         * index 1 with similar and 2 without.
         */
        private int resolveIndex(final int index, final boolean similar,
                                 final int[] colArray, final int preCalculatedRows, final int calculatedRows) {
            // Not Expand header and footer.
            if (index < 0) {
                return index;
            }
            int pos = index;

            for (int newPos = index, len = colArray.length; newPos < len; newPos++) {

                if (colArray[newPos] == index) {
                    pos = newPos;

                    if (similar) {
                        break;
                    }
                }
            }

            // Indexes at or beyond the pre-expansion count continue past the last mapping value.
            // Example: with mappings [0,1,1,2], preCalculatedRows 3 and calculatedRows 6, index 5
            // is reached at the third extra step, giving 4 + 2 = 6.
            if (colArray.length > 0 && index >= preCalculatedRows) {
                int v = colArray[colArray.length - 1];

                for (int dwe = 0; dwe < calculatedRows - preCalculatedRows; dwe++) {
                    v++;

                    if (v == index) {
                        pos = colArray.length + dwe;

                        if (similar) {
                            break;
                        }
                    }
                }
            }

            return pos;
        }

        /**
         * Gets a laid-out cell ready for evaluation: its spans, its style, per-mode copies of its
         * attributes, then its final value.
         */
        private void prepareCell(ExpandableCell c, int matchType) {
            TemplateCellElement tce = c.getParentBox().getTemplateCellElement();
            //扩展前的行列位置
            int rowSpan = tce.getRowSpan(), colSpan = tce.getColumnSpan();
            // The template start position comes through the mappings, and the template span fixes
            // the end.
            int beginRow = colIndexes[c.getRow()], endRow = beginRow + rowSpan - 1;
            int beginCol = columnIndexes[c.getColumn()], endCol = beginCol + colSpan - 1;

            byte attr = tce.getCellExpandAttr().getExtendable();
            // An extendable cell grows its span over the following empty positions whose mapping
            // stays within the template span, and countMergeSpan claims them along that axis.
            if (CellExpandAttr.verticalExtendable(attr)) {
                rowSpan = rowLeadHelper.countMergeSpan(c, this, beginRow, endRow);
            }
            if (CellExpandAttr.horizontalExtendable(attr)) {
                colSpan = colLeadHelper.countMergeSpan(c, this, beginCol, endCol);
            }
            c.setColumnSpan(colSpan);
            c.setRowSpan(rowSpan);

            // The remaining interior slots, below the first row and right of the first column, are
            // filled here.
            for (int i = 1; i < rowSpan; i++) {
                for (int j = 1; j < colSpan; j++) {
                    this.cells[c.getRow() + i][c.getColumn() + j] = c;
                }
            }

            c.setStyle(tce.getStyle());
            // 先放lightClone后的
            if (tce instanceof AbstractCellElement) {
                AbstractCellElement aCE = (AbstractCellElement) tce;
                OptionalAttribute oa = aCE.getOptionalAttributes();
                // Optional attributes are copied per build type, and the parts that change per
                // cell are cloned again: the widget, the hyperlink group after it is bound to this
                // cell's position, and the GUI attribute, whose tooltip template is rendered with
                // the calculator.
                if (oa != OptionalAttribute.EMPTY_ATTR) {
                    try {
                        OptionalAttribute tmpOA = oa;
                        CellElementAttribute groupKey = null;
                        CellElementAttribute exttooltip = null;
                        CellElementAttribute widget = null;
                        // matchType: 0 page, 1 write, 2 form, 3 analysis
                        if (matchType == 0) {
                            tmpOA = oa.lightClone4Page();
                            groupKey = PageCellElementAttribute.NAMEHYPERLINKGROUP;
                            exttooltip = PageCellElementAttribute.CELLGUIATTR;
                        } else if (matchType == 2) {
                            tmpOA = oa.lightClone4Form();
                            groupKey = FormCellElementAttribute.NAMEHYPERLINKGROUP;
                            exttooltip = FormCellElementAttribute.CELLGUIATTR;
                            widget = FormCellElementAttribute.WIDGET;
                        } else if (matchType == 3) {
                            tmpOA = oa.lightClone4Analy();
                            groupKey = AnalyCellElementAttribute.NAMEHYPERLINKGROUP;
                            exttooltip = AnalyCellElementAttribute.CELLGUIATTR;
                            widget = AnalyCellElementAttribute.WIDGET;
                        } else {
                            tmpOA = oa.lightClone4Write();
                            groupKey = WriteCellElementAttribute.NAMEHYPERLINKGROUP;
                            exttooltip = WriteCellElementAttribute.CELLGUIATTR;
                            widget = WriteCellElementAttribute.WIDGET;
                        }
                        if (widget != null) {
                            Widget widgetAttr = (Widget) tmpOA.get(widget);
                            if (widgetAttr != null) {
                                tmpOA.put(widget, (Widget) widgetAttr.clone());
                            }
                        }
                        if (groupKey != null) {
                            NameJavaScriptGroup group = (NameJavaScriptGroup) tmpOA.get(groupKey);
                            if (group != null) {
                                group.analyzeCorrelative(calculator, exTool, ColumnRow.valueOf(c.getColumn(), c.getRow()));
                                tmpOA.put(groupKey, (NameJavaScriptGroup) group.clone());
                            }
                        }
                        if (exttooltip != null) {
                            CellGUIAttr guiAttr = (CellGUIAttr) tmpOA.get(exttooltip);
                            // 没有保存过celltoolTip的不用执行代码
                            if (guiAttr != null && (StringUtils.isNotEmpty(guiAttr.getTooltipText())
                                    || StringUtils.isNotEmpty(guiAttr.getFileName()))) {
                                guiAttr = (CellGUIAttr) guiAttr.clone();
                                if (StringUtils.isNotEmpty(guiAttr.getTooltipText())) {
                                    guiAttr.setTooltipText(TemplateUtils.renderTpl(calculator, guiAttr.getTooltipText()));
                                }
                                tmpOA.put(exttooltip, guiAttr);
                            }
                        }
                        ((AbstractCellElement) c).setOptionalAttributes(tmpOA);
                    } catch (CloneNotSupportedException ex) {
                        FRContext.getLogger().error(ex.getMessage(), ex);
                    }

                }
            }

            //填值计算
            Object value = c.getValue();
            // Formula values end in one of three forms: a position-calculation object for cells
            // marked by PageCalObj.MARK, a ResultFormula holding an expanded statement when the
            // template formula asks to be kept, or the plain result.
            if (value instanceof Formula) {
                Object obj = c.getParentBox().getTemplateCellElement().getValue();
                if (obj instanceof Formula) {
                    Formula templateFormula = (Formula) obj;
                    Formula formula = (Formula) value;
                    //点坐标计算，单独处理
                    if (formula.getResult() == PageCalObj.MARK) {
                        c.setValue(createCalObj(c.getColumn(), c.getRow(), templateFormula.getContent()));
                    } else if (templateFormula.isReserveInResult() || ((matchType == 3 || matchType == 1) && templateFormula.isReserveOnWriteOrAnaly())) {
                        ResultFormula resultFormula = new ResultFormula(formula);
                        // Relation creation is on only while the statement is expanded for a write
                        // or analysis build, and is switched off right after. substring(1) drops
                        // the template formula's leading '='.
                        exTool.setCreateRelation(matchType == 1 || matchType == 3);
                        resultFormula.setTransferContent(calculator.exStatement(ColumnRow.valueOf(c.getColumn(), c.getRow()),
                                templateFormula.getContent().substring(1)));
                        exTool.setCreateRelation(false);
                        c.setValue(resultFormula);
                    } else {
                        c.setValue(formula.getResult());
                    }
                }
            }
        }

        /**
         * The statement is expanded relative to the cell's position, without the leading '='.
         */
        private PageCalObj createCalObj(int column, int row, String content) {
            return new PageCalObj(calculator.exStatement(ColumnRow.valueOf(column, row), content.substring(1)));
        }

        /**
         * The position attribute is set to the cell before the highlight conditions run, so they
         * read it relative to this cell.
         */
        private void applyHighlight(ExpandableCell cell) {
            HighlightGroup group = cell.getParentBox().getTemplateCellElement().getHighlightGroup();
            if (group != null) {
                ColumnRow columnRow = ColumnRow.valueOf(cell.getColumn(), cell.getRow());
                calculator.setAttribute(ColumnRow.class, columnRow);
                group.execute(cell, calculator);
            }
        }

        /**
         * BaseCellIterator
         */
        private abstract class BaseCellIterator implements Iterator {
            /**
             * The iterators prefetch: nextElement holds the next anchored cell, and the current
             * fields remember the last one returned, for remove.
             */
            int currentRow = -1;
            int currentColumn = -1;
            int scanRow = 0;
            int scanColumn = -1;
            // pre fetch next element
            CellElement nextElement = null;

            public boolean hasNext() {
                return nextElement != null;
            }

            public Object next() {
                if (!hasNext()) {
                    throw new NoSuchElementException("At last element");
                }
                CellElement value = nextElement;
                currentColumn = scanColumn;
                currentRow = scanRow;
                advance();
                return value;
            }

            public void remove() {
                removeCell(currentColumn, currentRow);
            }

            protected abstract void advance();

        }

        /**
         * RowCellIterator
         */
        private class RowCellIterator implements Iterator {
            private int row;
            int currentColumn = -1;
            int scanColumn = 0;
            CellElement nextElement;

            public RowCellIterator(int row) {
                this.row = row;
                advance();
            }

            public boolean hasNext() {
                return nextElement != null;
            }

            public Object next() {
                if (!hasNext()) {
                    throw new NoSuchElementException("At last element");
                }
                CellElement value = nextElement;
                advance();
                return value;
            }

            public void remove() {
                removeCell(currentColumn, row);
            }

            /**
             * Only anchored cells are returned; slots covered by a span are skipped. A row outside
             * the grid yields nothing.
             */
            private void advance() {
                if (row < 0 || row >= cells.length) {
                    nextElement = null;
                    return;
                }
                while (scanColumn < cells[row].length) {
                    ExpandableCell box = cells[row][scanColumn];
                    currentColumn = scanColumn;
                    scanColumn++;
                    if (box == null || box.getColumn() != currentColumn || box.getRow() != row) {
                        continue;
                    }
                    nextElement = box;
                    return;
                }
                nextElement = null;
            }
        }

        /**
         * ColumnCellIterator
         */
        private class ColumnCellIterator implements Iterator {
            private int column;
            private int currentRow = -1;
            private int scanRow = 0;
            private CellElement nextElement;

            ColumnCellIterator(int column) {
                this.column = column;
                advance();
            }

            public boolean hasNext() {
                return nextElement != null;
            }

            public Object next() {
                if (!hasNext()) {
                    throw new NoSuchElementException("At last element");
                }
                CellElement value = nextElement;
                advance();
                return value;
            }

            public void remove() {
                removeCell(column, currentRow);
            }

            /**
             * Column counterpart: only cells anchored in this column are returned, top to bottom.
             */
            private void advance() {
                while (scanRow < cells.length) {
                    ExpandableCell box = cells[scanRow][column];
                    currentRow = scanRow;
                    scanRow++;
                    if (box == null || box.getColumn() != column || box.getRow() != currentRow) {
                        continue;
                    }
                    nextElement = box;
                    return;
                }
                nextElement = null;
            }
        }

        /**
         * AllCellIterator
         */
        private class AllCellIterator extends BaseCellIterator {
            public AllCellIterator() {
                advance();
            }

            /**
             * Resumes one slot after the last hit, scanning rows top to bottom and each row left
             * to right.
             */
            protected void advance() {
                int startColumn = scanColumn + 1;
                for (int i = scanRow; i < cells.length; i++) {
                    ExpandableCell[] row = cells[i];
                    for (int j = startColumn; j < row.length; j++) {
                        ExpandableCell box = row[j];
                        if (box == null || box.getColumn() != j || box.getRow() != i) {
                            continue;
                        }
                        scanRow = i;
                        scanColumn = j;
                        nextElement = box;
                        return;
                    }
                    startColumn = 0;
                }
                nextElement = null;
            }
        }

        /**
         * RangeCellIterator
         */
        private class RangeCellIterator extends BaseCellIterator {
            private int startColumn;
            private int endColumn;
            private int startRow;
            private int endRow;

            /**
             * Clamps the rectangle to the grid; the scan starts one slot before its first column
             * so that advance begins at that column.
             */
            private RangeCellIterator(int column, int row, int columnSpan, int rowSpan) {
                startColumn = Math.max(column, 0);
                endColumn = Math.min(column + columnSpan - 1, columnIndexes.length - 1);
                startRow = Math.max(row, 0);
                endRow = Math.min(row + rowSpan - 1, colIndexes.length - 1);
                currentRow = -1;
                currentColumn = -1;
                scanRow = startRow;
                scanColumn = startColumn - 1;
                advance();
            }

            /**
             * Each cell overlapping the rectangle is returned once, at the top-left slot of the
             * overlap. Example: a cell anchored at column 1 spanning three columns, with the
             * rectangle starting at column 2, is returned when the scan reaches column 2.
             */
            protected void advance() {
                int k = scanColumn + 1;

                for (int i = scanRow; i <= endRow && cells.length > i; i++) {
                    while (k <= endColumn) {
                        ExpandableCell box = cells[i][k];

                        if (box != null) {
                            int s = Math.max(box.getColumn(), startColumn);
                            int t = Math.max(box.getRow(), startRow);
                            int e = Math.min(box.getColumn() + box.getColumnSpan(), endColumn + 1);
                            int f = Math.min(box.getRow() + box.getRowSpan(), endRow + 1);

                            if (e <= s || f <= t) {
                                k++;
                                continue;
                            }
                            if (s != k || t != i) {
                                k++;
                                continue;
                            }
                            scanRow = i;
                            scanColumn = k;
                            nextElement = box;

                            return;
                        }

                        k++;
                    }

                    k = startColumn;
                }

                nextElement = null;
            }
        }

        /**
         * Only the two mappings and the grid are serialized.
         */
        private void writeObject(ObjectOutputStream oos) throws IOException {
            oos.writeObject(colIndexes);
            oos.writeObject(columnIndexes);
            oos.writeObject(cells);
        }

        private void readObject(ObjectInputStream ois) throws IOException, ClassNotFoundException {
            colIndexes = (int[]) ois.readObject();
            columnIndexes = (int[]) ois.readObject();
            cells = (ExpandableCell[][]) ois.readObject();
        }
    } // CellGrid Terminate

    // 数据集函数的求值
    public class DatasetFunctionResolver
            extends DataSetFunction {
        /**
         * Group functions read rows through groupCollector and the X variants through
         * defaultCollector; both share evaluateFunction.
         */
        public Object resolveFunction(String name, Node[] params, char type) {
            return evaluateFunction(name, params, type, ReportElementContext.this.groupCollector);
        }

        public Object resolveXFunction(String name, Node[] params, char type) {
            return evaluateFunction(name, params, type, ReportElementContext.this.defaultCollector);
        }

        /**
         * Evaluates a dataset function: params[0] gives the values, params[1] a row filter,
         * params[2] a descending flag and params[3] a sort expression. The rows start from the
         * collector, the model and rows are recorded on the nearest region under mapKey, and the
         * result is built from the filtered, sorted rows. Type 'G' merges runs of equal values.
         */
        private Object evaluateFunction(String name, Node[] params, char type, RowIndexCollector indexSelector) {
            if (params.length == 0) {
                return null;
            }
            ReportBox rc = ReportElementContext.this.lastCell();
            Object[] result = resolveDataSource(name, rc);
            String s = (String) result[0];
            DataModel dataModel = (DataModel) result[1];
            try {
                if (dataModel == null || dataModel.getColumnCount() == 0 || dataModel.getRowCount() == 0) {
                    return null;
                }
            } catch (TableDataException err) {
                return null;
            }
            ReportElementContext.this.lastPE();
            int[] rowIndexes = indexSelector.getRowIndexes(dataModel);
            Map attr = (Map) ReportElementContext.this.calculator.getAttribute(mapKey);
            if (rc != null) {
                rc.name = s;
                rc.dataModel = dataModel;
                attr.put(rc, rowIndexes);
            }
            SingleRowNameSpace ns = new SingleRowNameSpace(dataModel, -1, null);
            ReportElementContext.this.calculator.pushNameSpace(ns);
            if (params.length > 1) {
                rowIndexes = fn_source_filter(params[1], rowIndexes, ns, ReportElementContext.this.calculator);
                if (rc != null) {
                    attr.put(rc, rowIndexes);
                }
                // An empty filter result returns null after removing the row namespace pushed
                // above.
                if (rowIndexes.length == 0) {
                    ReportElementContext.this.calculator.removeNameSpace(ns);
                    return null;
                }
            }
            boolean shouldOrderValues = false;
            boolean desc = true;
            // An evaluation error leaves desc at its initial true. The flag asks for sorting by
            // the values themselves unless a sort expression follows.
            if (params.length > 2) {
                try {
                    desc = Boolean.TRUE.equals(ReportElementContext.this.calculator.evalValue(params[2]));
                } catch (UtilEvalError err) {
                    String errMessage = new StringBuffer().append("error happens at calculate formula\nformula expression is ").append(
                            params[2]).append("\nerror message is ").append(err.getMessage()).toString();
                }
                shouldOrderValues = true;
            }
            // With a sort expression, the row positions are sorted by it, and the values, computed
            // afterwards, already follow that order.
            if (params.length > 3) {
                FormulaRowComparator c = new FormulaRowComparator(new Node[]{params[3]}, new boolean[]{desc}, rowIndexes,
                        ReportElementContext.this.calculator, ns);
                Integer[] orders = new Integer[rowIndexes.length];
                int i = 0;
                for (int len = orders.length; i < len; i++) {
                    orders[i] = new Integer(i);
                }
                Arrays.sort(orders, c);
                int[] rowIndexes2 = new int[rowIndexes.length];
                int i2 = 0;
                for (int len = rowIndexes.length; i2 < len; i2++) {
                    rowIndexes2[i2] = rowIndexes[orders[i2].intValue()];
                }
                rowIndexes = rowIndexes2;
                shouldOrderValues = false;
            }
            Object[] values = fn_cc_ex_result(params[0], rowIndexes, dataModel, ns, ReportElementContext.this.calculator);
            ReportElementContext.this.calculator.removeNameSpace(ns);
            // values的数组和rowIndexes是同步排序的
            if (shouldOrderValues) {
                IndexedValueComparator c = new IndexedValueComparator(values, desc);
                int[] rowIndexes2 = new int[rowIndexes.length];
                int len = rowIndexes2.length;
                Integer[] orders = new Integer[len];
                int i = 0;
                for (int len2 = orders.length; i < len2; i++) {
                    orders[i] = new Integer(i);
                }
                Arrays.sort(orders, c);
                Object[] values2 = new Object[len];
                for (int i2 = 0; i2 < len; i2++) {
                    rowIndexes2[i2] = rowIndexes[orders[i2].intValue()];
                    values2[i2] = values[orders[i2].intValue()];
                }
                rowIndexes = rowIndexes2;
                values = values2;
            }
            if ('G' == type) {
                return ReportElementContext.buildArrayValue(values, rowIndexes, rc, ReportElementContext.this.bebFactory);
            }
            return ReportElementContext.buildPlainArrayValue(values, rowIndexes, rc, ReportElementContext.this.bebFactory);
        }

        // 数据集的列数
        public Object resolveColumnCount(String name, Node[] params) {
            // Column count of the dataset, or 0 when it cannot be read.
            DataModel model = ReportElementContext.this.__us_name2ResultSet(name);
            try {
                return new Integer(model.getColumnCount());
            } catch (TableDataException err) {
                FRContext.getLogger().error(err.getMessage(), err);
            }
            return new Integer(0);
        }

        // 列名,params[0]为从1开始的列号,取不到时返回params[0]的文本
        public Object resolveColumnName(String name, Node[] params) {
            if (params.length == 0 || params[0] == null) {
                return "";
            }
            Node node = params[0];
            Object cno = null;
            String cn = null;
            try {
                cno = ReportElementContext.this.calculator.evalValue(node);
            } catch (UtilEvalError err) {
                String errMessage = new StringBuffer().append("error happens at calculate formula\nformula expression is ").append(
                        node).append("\nerror message is ").append(err.getMessage()).toString();
                FRContext.getLogger().error(errMessage, err);
            }
            if (cno instanceof Number) {
                // 从0开始
                int columnIndex = ((Number) cno).intValue() - 1;
                DataModel model = ReportElementContext.this.__us_name2ResultSet(name);
                try {
                    cn = model.getColumnName(columnIndex);
                } catch (TableDataException err) {
                    FRContext.getLogger().error(err.getMessage(), err);
                }
            }
            // When no name is found, the text of the argument is returned.
            if (cn == null) {
                cn = node.toString();
            }
            return cn;
        }

        /**
         * The model comes from dealwithDsName, else from the model bound above the region, else
         * from the dataset by name.
         */
        private Object[] resolveDataSource(String name, ReportBox rc) {
            Object[] result = ReportElementContext.this.dealwithDsName(name);
            String s = (String) result[0];
            if (result[1] == null) {
                result[1] = ReportElementContext.this.getCellDataModel(rc, s);
            }
            if (result[1] == null) {
                result[1] = ReportElementContext.this.__s_name2ResultSet(s);
            }
            return result;
        }

        // 数据集某列的值
        public Object resolveColumn(String name, Node[] params) {
            if (params.length < 1) {
                return null;
            }
            ReportBox rc = ReportElementContext.this.lastCell();
            Object[] result = resolveDataSource(name, rc);
            String s = (String) result[0];
            DataModel dataModel = (DataModel) result[1];
            // 列索引
            int columnIndex = ReportElementContext.getColumnIndex2(params[0], dataModel, ReportElementContext.this.calculator);
            ParentElement pe = ReportElementContext.this.lastPE();
            int[] RowIndexes;
            // Rows come from the RowsDataModel attribute when it is this very model instance.
            // Otherwise they come from the current element, the rows matching the box, or the
            // whole model when there is no element or it places no limit.
            if ((RowsDataModel) ReportElementContext.this.calculator.getAttribute(RowsDataModel.class) != null
                    && dataModel == (RowsDataModel) ReportElementContext.this.calculator.getAttribute(RowsDataModel.class)) {
                RowIndexes = ((RowsDataModel) ReportElementContext.this.calculator.getAttribute(RowsDataModel.class)).getRows();
            } else if (pe instanceof ExpandableCell) {
                RowIndexes = ReportElementContext.getRowIndexes((ExpandableCell) pe, dataModel);
            } else {
                RowIndexes = pe == null ? null : ReportElementContext.findMatchingRows((ReportBox) pe, dataModel);
            }
            if (RowIndexes == null) {
                try {
                    RowIndexes = dataModel != null ? IntList.range(dataModel.getRowCount()) : new int[0];
                } catch (TableDataException err) {
                    FRContext.getLogger().error(err.getMessage(), err);
                    RowIndexes = new int[0];
                }
            }
            // The chosen rows are recorded for the region under mapKey, so later lookups by the
            // same region reuse them.
            if (rc != null) {
                rc.name = s;
                rc.dataModel = dataModel;
                ((Map) ReportElementContext.this.calculator.getAttribute(mapKey)).put(rc, RowIndexes);
            }
            Object[] values = new Object[RowIndexes.length];
            int i = 0;
            for (int len = values.length; i < len; i++) {
                values[i] = DataUtils.getTableDataValue(dataModel, RowIndexes[i], columnIndex);
            }
            return ReportElementContext.buildPlainArrayValue(values, RowIndexes, rc, ReportElementContext.this.bebFactory);
        }

        // 数据集的某个位置的值
        public Object resolveValue(String name, Node[] params) {
            // Row and column are 1-based. A non-numeric row leaves Integer.MIN_VALUE, which is
            // passed on unchanged as the row index.
            if (params.length < 2) {
                return null;
            }
            DataModel model = ReportElementContext.this.__us_name2ResultSet(name);
            Node rowNo = params[0];
            Node columnNo = params[1];
            Object rno = null;
            int rowIdx = Integer.MIN_VALUE;
            try {
                if (rowNo != null) {
                    rno = ReportElementContext.this.calculator.evalValue(rowNo);
                    if (rno instanceof Number) {
                        rowIdx = ((Number) rno).intValue() - 1;
                    }
                }
            } catch (UtilEvalError err) {
                String errMessage = new StringBuffer().append("error happens at calculate formula\nformula expression is ").append(
                        rowNo).append("\nerror message is ").append(err.getMessage()).toString();
                FRContext.getLogger().error(errMessage, err);
            }
            // 列索引
            int columnIndex = ReportElementContext.getColumnIndex2(columnNo, model, ReportElementContext.this.calculator);
            return DataUtils.getTableDataValue(model, rowIdx, columnIndex);
        }
    }

    // 结果格的排布与按页拆分
    abstract class AbstractExpander {
        private CellHelper cellHelper;
        private CellElementCaseHelper caseHelper;
        private SortOrder comparatorProvider;
        private AxisAccessor cellCaseOps;
        /**
         * horizontal decides whether filler children attach to a new cell as their left parent
         * (true) or their up parent (false).
         */
        private boolean horizontal;

        AbstractExpander(CellHelper cellHelper,
                         CellElementCaseHelper caseHelper,
                         SortOrder comparatorProvider,
                         AxisAccessor cellCaseOps,
                         boolean horizontal) {
            this.cellHelper = cellHelper;
            this.caseHelper = caseHelper;
            this.comparatorProvider = comparatorProvider;
            this.cellCaseOps = cellCaseOps;
            this.horizontal = horizontal;
        }

        protected abstract ExpandableCell createCell(ReportBox rc);

        protected abstract ResultCellElement getCellAt(PageRWorkSheet sheet, int row, int column);

        /**
         * layout cells
         */
        private void layoutCells(List list,
                                 CellGrid cellCase) {
            // Sorts blocks by start, groups blocks whose ranges overlap or chain, lays out each
            // group, inserts the collected positions, then writes cells and fillers into the grid
            // at their new positions. Example: blocks over [2,3], [3,5] and [7,7] form the groups
            // {[2,3],[3,5]} and {[7,7]}.
            if (list.size() == 0) {
                return;
            }
            // 按起始坐标排序
            CellBlock[] blocks = (CellBlock[]) list.toArray(new CellBlock[list.size()]);
            Arrays.sort(blocks, comparatorProvider.getComparator());
            int sum = 0;
            ArrayList mergeSpans = new ArrayList();
            List boxelemList = new ArrayList();
            // 分组
            for (int i = 0, len = blocks.length; i < len; ) {
                List<CellBlock> blockList = new ArrayList<CellBlock>();
                int end = comparatorProvider.getEnd(blocks[i]);
                while (comparatorProvider.getStart(blocks[i]) <= end) {
                    end = Math.max(end, comparatorProvider.getEnd(blocks[i]));
                    blockList.add(blocks[i]);
                    if (++i >= len) {
                        break;
                    }
                }
                // sum counts the positions inserted by earlier groups, so later groups are offset
                // by them.
                sum += layoutGroup(blockList, sum, mergeSpans, boxelemList);
            }
            // Positions are inserted before any cell is written, so the grid has room for the new
            // coordinates.
            cellCaseOps.addAxisItems(cellCase, mergeSpans);
            for (int i = 0, len = blocks.length; i < len; i++) {
                CellBlock block = blocks[i];
                for (int j = 0, len2 = block.cells.length; j < len2; j++) {
                    cellCase.cells[block.cells[j].getRow()][block.cells[j].getColumn()] = block.cells[j];
                }
            }
            for (Iterator it = boxelemList.iterator(); it.hasNext(); ) {
                ExpandableCell elem = (ExpandableCell) it.next();
                cellCase.cells[elem.getRow()][elem.getColumn()] = elem;
            }
        }

        // 排布一组相交的块,返回新增的坐标数
        private int layoutGroup(List list, int start, List imported, List boxelemList) {
            // Lays out one group, where cs is the largest number of cells in any block. When cs
            // exceeds 1, (max - min + 1) * (cs - 1) positions are queued for insertion after max,
            // as [max+1, min, max, cs-1]. The i-th cell of every block is moved by size * i.
            // Example: a group over 2..3 with at most 3 cells inserts 4 positions, and the third
            // cell is offset by 4. Returns the inserted count.
            int cs = 0, min = Integer.MAX_VALUE, max = Integer.MIN_VALUE;
            int len = list.size();
            for (int i = 0; i < len; i++) {
                CellBlock block = (CellBlock) list.get(i);
                cs = Math.max(cs, block.cells.length);
                min = Math.min(min, comparatorProvider.getStart(block));
                max = Math.max(max, comparatorProvider.getEnd(block));
            }
            int size = max - min + 1;
            int count = 0;
            if (cs > 1) {
                count = (max - min + 1) * (cs - 1);
                int[] mergedCellChange = new int[]{max + 1, min, max, cs - 1};
                imported.add(mergedCellChange);
            }
            for (int i = 0; i < cs; i++) {
                for (int j = 0, size2 = list.size(); j < size2; j++) {
                    CellBlock block = (CellBlock) list.get(j);
                    ExpandableCell elem = null;
                    if (block.cells.length > i) {
                        elem = block.cells[i];
                    } else if (block.cells.length > 0) {
                        ExpandableCell last = block.cells[0];
                        if (last != null) {
                            ReportBox parent = last.getParentBox();
                            elem = ReportElementContext.this.bebFactory.createCellElement(Primitive.NULL, parent);
                            boxelemList.add(elem);
                            parent.addResultBox(elem);
                            expandChildren(parent, elem);
                        }
                    }
                    int off = size * i;
                    int x = comparatorProvider.getEndOffset(block, start, off);
                    int y = comparatorProvider.getStartOffset(block, start, off);
                    if (elem != null) {
                        elem.setRow(x);
                        elem.setColumn(y);
                    }
                }
            }
            return count;
        }

        /**
         * For each template child, builds a region whose parent on the expander's side is the
         * filler cell, gives it one NULL result cell, registers it with the child's CellBox, and
         * recurses so that the whole subtree gets fillers.
         */
        private void expandChildren(ReportBox root, ExpandableCell elem) {
            CellElement temp = root.getTemplateCellElement();
            ElementNode node = ReportElementContext.this.cellElements[temp.getRow()][temp.getColumn()];
            List kids = node.children;
            if (kids != null) {
                for (Iterator it = kids.iterator(); it.hasNext(); ) {
                    ElementNode childNode = (ElementNode) it.next();
                    ReportBox childBox = null;
                    if (horizontal) {
                        childBox = ReportElementContext.this.bebFactory.createRegion((ParentElement) elem, (ParentElement) null);
                    } else {
                        childBox = ReportElementContext.this.bebFactory.createRegion(null, elem);
                    }
                    CellBox cb = ReportElementContext.this.cellAtIndex(childNode.element.getColumn(), childNode.element.getRow(), true);
                    if (cb != null) {
                        ExpandableCell child = ReportElementContext.this.bebFactory.createCellElement(Primitive.NULL, childBox);
                        childBox.addResultBox(child);
                        childBox.boxElementAttr = cb;
                        childBox.boxElementAttr.addSonBox(childBox);
                        expandChildren(childBox, child);
                    }
                }
            }
        }

        /**
         * Translates template index row to the current grid index near the region's cell. Without
         * a cell, the mappings are scanned from row onward. Otherwise the search starts at the
         * cell's index shifted by the difference and runs forward or backward to the first
         * matching mapping. Example: a cell at index 7 mapped to 4, looking for 5, starts at 8. No
         * match returns row.
         */
        public int findAdjacentIndex(ReportBox rc, int row, CellGrid cellCase) {
            int ret = row;
            ExpandableCell elem = createCell(rc);
            int[] indexes = cellCaseOps.getAxisIndexes(cellCase);
            if (elem == null) {
                for (int i = row, len = indexes.length; i < len; i++) {
                    if (indexes[i] == row) {
                        return i;
                    }
                }
                return ret;
            }
            CellHelper cellCaseOps = this.cellHelper;
            int delta = indexes[cellCaseOps.getIndex(elem)];
            if (row == delta) {
                ret = cellCaseOps.getIndex(elem);
            } else {
                if (row > delta) {
                    for (int i = cellCaseOps.getIndex(elem) + (row - delta), len = indexes.length; i < len; i++) {
                        if (indexes[i] == row) {
                            return i;
                        }
                    }
                    return ret;
                } else if (row < delta) {
                    for (int i = cellCaseOps.getIndex(elem) - (delta - row); i >= 0; i--) {
                        if (indexes[i] == row) {
                            return i;
                        }
                    }
                    return ret;
                }
            }
            return ret;
        }

        /**
         * Splits a page sheet into pages along the axis. IndexsToCopy lists 1-based template
         * indexes that are repeated on every page. The range s_col..e_col is split into pages of
         * m_col units, and the pages are stacked along the other axis, rsize units apart.
         */
        public PageRWorkSheet splitSheetByPage(PageRWorkSheet originalSheet,
                                               WorkSheetAttr attr,
                                               CellGrid cellCase) {
            PageRWorkSheet resultSheet = originalSheet;
            // 需要在每页重复的坐标
            int[] indexes = cellCaseOps.getAxisIndexes(cellCase);
            IntList indexesTOCopy = new IntList();
            if (attr.getIndexsToCopy().length() > 0) {
                IntList ilist = IntList.toIntListDecimal(attr.getIndexsToCopy(), ',');
                for (int i = 0; i < ilist.size(); i++) {
                    if (ilist.get(i) > 0) {
                        for (int j = ilist.get(i) - 1, len = indexes.length; j < len; j++) {
                            if (indexes[j] == ilist.get(i) - 1) {
                                indexesTOCopy.add(j);
                            }
                        }
                    }
                }
            }
            int s_col = 0, e_col, m_col = 0;
            if (attr.getStartIndex() > -1) {
                s_col = cellCaseOps.getAxisSpan(cellCase, attr.getStartIndex(), true);
            }
            if (attr.getEndIndex() > -1) {
                e_col = cellCaseOps.getAxisSpan(cellCase, attr.getEndIndex(), false);
            } else {
                e_col = caseHelper.getUnitSize(originalSheet) - 1;
            }
            // m_col is the maximum count when set, otherwise derived from a page count. Example:
            // s_col 2, e_col 11 and m_col 4 give 9/4+1 = 3 pages.
            if (attr.getMaxCount() > 0) {
                m_col = attr.getMaxCount();
            } else if (attr.getCount() > 0) {
                // Example: s_col 0, e_col 9 and count 3 give 9/3+1 = 4 units per page.
                m_col = (e_col - s_col) / attr.getCount() + 1;
            }
            // 有需要拆分
            if (m_col > 0) {
                // 页数
                // 向上取整
                int px = (e_col - s_col) / m_col + 1;
                // 取得另一个方向的size
                int rsize = caseHelper.getOppoUnitSize(originalSheet);
                try {
                    resultSheet = originalSheet.cloneWithoutCell();
                } catch (CloneNotSupportedException e) {
                    resultSheet = new PageRWorkSheet();
                    FRContext.getLogger().error(e.getMessage(), e);
                }
                // 新表,重新保存格
                resultSheet.setCellCase(new DefaultCellCase());
                // 新表的行高列宽坐标轴
                DynamicUnitList ilist = caseHelper.getSizeList(originalSheet);
                DynamicUnitList nilist = caseHelper.getSizeList(resultSheet);
                // The other-axis sizes are copied once per extra page, so page i reuses them at
                // offset i * rsize.
                for (int i = 1; i < px; i++) {
                    for (int j = 0; j < rsize; j++) {
                        nilist.set(j + i * rsize, ilist.get(j));
                    }
                }
                CellHelper helper = cellHelper;
                // 循环所有格
                for (Iterator it = originalSheet.cellIterator(); it.hasNext(); ) {
                    ResultCellElement elem = (ResultCellElement) it.next();
                    int axis = helper.getIndex(elem);
                    int oaxis = helper.getOppositeIndex(elem);
                    // span
                    int span = helper.getSpan(elem);
                    int ospan = helper.getOppositeSpan(elem);
                    // Cells before the range stay in place, or are repeated on every page when
                    // their index is listed for copying.
                    if (axis < s_col) {
                        if (indexesTOCopy.contain(axis)) {
                            for (int i = 0; i < px; i++) {
                                ResultCellElement el = (ResultCellElement) cellHelper.derive(elem, oaxis + i * rsize, axis);
                                resultSheet.addCellElement(el);
                            }

                        } else {
                            resultSheet.addCellElement(elem);
                        }
                    }
                    // A cell in the range goes to page (axis - s_col) / m_col, at position s_col +
                    // (axis - s_col) % m_col. Example: with s_col 2 and m_col 4, axis 7 goes to
                    // page 1, position 3.
                    if (axis >= s_col && axis <= e_col) {
                        int start = (axis - s_col) / m_col;
                        int end = (axis + span - 1 - s_col) / m_col;
                        // 如果起始列和结束列同列,则只使用一个新格
                        if (start >= end) {
                            ResultCellElement el = (ResultCellElement) cellHelper.derive(elem, oaxis + start * rsize, s_col + (axis - s_col) % m_col);
                            int px2 = axis - e_col + s_col - 1 + m_col;
                            if (px2 > -1) {
                                long H = Math.max(resultSheet.getRowHeight(axis).toFU(),
                                        originalSheet.getRowHeight(px2).toFU()
                                );
                                resultSheet.getRowHeightList_DEC().setToFU(px2, H);
                            }
                            resultSheet.addCellElement(el);
                        } else {
                            // 分块
                            int ax = axis;
                            for (int i = start; i <= end; i++) {
                                // 跨过下一页起始列时
                                if (ax + span > s_col + (i + 1) * m_col) {
                                    resultSheet.addCellElement((ResultCellElement) cellHelper.derive(elem,
                                            oaxis + i * rsize, s_col + (ax - s_col) % m_col,
                                            ospan, m_col - (ax - s_col) % m_col));
                                    ax = s_col + (i + 1) * m_col;
                                } else {
                                    resultSheet.addCellElement((ResultCellElement) cellHelper.derive(elem,
                                            oaxis + i * rsize, s_col + (ax - s_col) % m_col,
                                            ospan, (axis + span - ax)));
                                }
                            }
                        }
                    }
                    // Cells after the range are shifted back to follow the page width, and
                    // repeated on every page when their index is listed for copying.
                    if (axis > e_col) {
                        if (indexesTOCopy.contain(axis)) {
                            for (int i = 0; i < px; i++) {
                                resultSheet.addCellElement((ResultCellElement) cellHelper.derive(elem,
                                        oaxis + i * rsize, axis - e_col - 1 + s_col + m_col));
                            }
                        } else {
                            resultSheet.addCellElement((ResultCellElement) cellHelper.derive(elem,
                                    oaxis, axis - e_col - 1 + s_col + m_col));
                        }
                    }
                }
                // When the last page is short and blanks are wanted, each row is padded to m_col
                // with value-less copies of the cell at the end of the range.
                if (((e_col - s_col + 1) % m_col != 0)) {
                    if (attr.isShowBlank()) {
                        // showBlank,m_col以下列补空格填充为m_col的倍数长度
                        for (int i = 0; i < rsize; i++) {
                            ResultCellElement el = null;
                            try {
                                CellElement r = getCellAt(originalSheet, e_col, i);
                                if (r == null) continue;
                                el = (ResultCellElement) r.clone();
                                el.setValue(null);
                                el.setRowSpan(1);
                                el.setColumnSpan(1);
                            } catch (CloneNotSupportedException err) {
                                el = new DefaultPageCellElement();
                                FRContext.getLogger().error(err.getMessage(), err);
                            }
                            for (int j = (e_col - s_col + 1) % m_col; j < m_col; j++) {
                                resultSheet.addCellElement((ResultCellElement) cellHelper.derive(el,
                                        i + (px - 1) * rsize, j + s_col));
                            }
                        }
                    }
                }
            }
            return resultSheet;
        }

        /**
         * Extends a cell's span along the axis over the following slots. A slot already holding
         * the cell adds to the span; an empty slot mapped inside s_col..e_col is claimed; any
         * other cell, or a mapping outside the range, stops it. Example: template range 3..4 and
         * mappings [3,4,4,5] from the cell's index give a span of 3, stopping at 5.
         */
        public int countMergeSpan(ExpandableCell elem,
                                  CellGrid cellCase,
                                  int s_col,
                                  int e_col) {
            CellHelper helper = this.cellHelper;
            int size = 1;
            // 所有坐标轴坐标
            int[] axes = cellCaseOps.getAxisIndexes(cellCase);
            int oaxis = helper.getOppositeIndex(elem);
            ExpandableCell[][] cells = cellCase.cells;
            for (int i = helper.getIndex(elem) + 1, len = axes.length; i < len; i++) {
                if (cellCaseOps.getCellAt(cells, i, oaxis) == elem) {
                    size++;
                    continue;
                }
                if (cellCaseOps.getCellAt(cells, i, oaxis) != null || (axes[i] > e_col || axes[i] < s_col)) {
                    return size;
                }
                cellCaseOps.setCellAt(cells, i, oaxis, elem);
                size++;
            }
            return size;
        }
    }
}
