/*
 * Recomputes a single edited cell and every cell whose formula depends on it, across sheets of the
 * same book. Each sheet keeps a map from ColumnRow to CellRelation, which records the cells a
 * formula references and the cells that depend on it. recalculateCertainCell first drops the
 * edited cell's old references. When the new value is a formula, it evaluates that formula through
 * RecalRelationNameSpace, which records the new links as ranges are resolved. It then clears the
 * results of all transitive dependents and evaluates them again through ReCalculateNameSpace. That
 * namespace computes any referenced formula whose result is still null on demand, and it detects
 * cycles with a shared list of cells being executed.
 */
package com.fr.report.worksheet;

import com.fr.base.DeathCycleException;
import com.fr.base.FRContext;
import com.fr.base.Formula;
import com.fr.base.ParameterMapNameSpace;
import com.fr.base.ResultFormula;
import com.fr.cache.Attachment;
import com.fr.data.TableDataSource;
import com.fr.general.ComparatorUtils;
import com.fr.general.FArray;
import com.fr.main.FineBook;
import com.fr.parser.DatasetFunctionCall;
import com.fr.parser.SheetIntervalLiteral;
import com.fr.report.ECReport;
import com.fr.report.WriteECReport;
import com.fr.report.cell.CellElement;
import com.fr.report.core.element.ElementCaseHost;
import com.fr.report.core.element.ReportElementContext;
import com.fr.report.core.element.CellRelation;
import com.fr.report.core.element.RelationEntry;
import com.fr.report.core.element.RangeUtils;
import com.fr.script.Calculator;
import com.fr.stable.ColumnRow;
import com.fr.stable.Primitive;
import com.fr.stable.StringUtils;
import com.fr.stable.UtilEvalError;
import com.fr.stable.script.AbstractNameSpace;
import com.fr.stable.script.CalculatorProvider;
import com.fr.stable.script.ColumnRowRange;
import com.fr.stable.xml.FRFile;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Set;

/**
 * Title: 报表计算类
 * Description: Work Sheet.
 */
public abstract class CalculatableResWorkSheet extends AbstractResECWorkSheet implements CalculatableReport {

	/**
	 * Returns null both for a null key and for a cell that has no entry in this sheet's relation
	 * map.
	 */
	public CellRelation getFormulaRelation(ColumnRow columnRow) {
		if(columnRow == null){
			return null;
		}
		return (CellRelation) getRelationMap().get(columnRow);
	}
	
	/**
	 * 每个Sheet具体实现信息
	 */
	protected abstract Map getRelationMap(); 
    /**
     * Sheet indexes returned by these hooks are passed to getBook().getReport, so they must be
     * valid report positions; getReportIndexBySheetName answers -1 or less for an unknown name.
     */
    protected abstract int getCurrentSheetIndex();
    protected abstract int getReportIndexBySheetName(String sheetName);
    
	public abstract ElementCaseHost getSE();

    /**
     * Called after any new formula has been evaluated but before the cell's value is replaced, so
     * an implementation still sees the old value.
     */
    protected abstract void dealWithValue4Recal(CellElement cellCase);

	/**
	 * Returns the RelationEntry list of recomputed dependents, plus the edited cell itself when
	 * the new value is a Formula. It returns null when the cell does not exist, or when the new
	 * formula text equals the old formula's transfer content. Entries can repeat where dependency
	 * paths converge.
	 */
	public List recalculateCertainCell(ColumnRow columnRow, Object value, Map parameterMap) throws Exception {
		CellElement cellCase = this.getCellElement(columnRow.getColumn(), columnRow.getRow());
		CellRelation fr = this.getFormulaRelation(columnRow);
        int cur_sheet_index = getCurrentSheetIndex();;
		if (cellCase == null) {
			return null;
		}
        if (cellCase.getValue() instanceof ResultFormula) {
            ResultFormula formula = (ResultFormula) cellCase.getValue();
            if (value instanceof Formula) {
                // An unchanged formula returns early, so no relations are touched and nothing is
                // recomputed.
                if (ComparatorUtils.equals(formula.getTransferContent(), ((Formula) value).getContent())) {
                    return null;
                }
            }
            //改变公式或者editor的value,恐怕就应该继续重新处理下fr的前后关系了:)
            //在寻向后关系时,肯定只要把当前方式给移除就ok了
            if (fr != null) {
                // The references are the cells this formula read. Each of those cells has the
                // edited cell removed from its dependents before the references are cleared, so
                // the old formula leaves no links behind once it is replaced.
                Set whoUseRelations = fr.getReferences();
                if (whoUseRelations != null) {
                	RelationEntry changeRE = new RelationEntry(cur_sheet_index, cellCase);
	                for (Iterator it = whoUseRelations.iterator(); it.hasNext();) {
		                RelationEntry who = (RelationEntry) it.next();
                        ((WriteECReport) getBook().getReport(who.getSheetIndex())).
			                getFormulaRelation(
			                    ColumnRow.valueOf(who.getCellElement().getColumn(), who.getCellElement().getRow())
			                ).removeDependent(changeRE);
	                }
	                fr.clearReferences();
                }
            }
        }
		
        Calculator c = Calculator.createCalculator();
        // The book serves both as FineBook and as TableDataSource. Parameters are pushed first,
        // then the recalculation namespace that resolves cell ranges for every later evaluation.
        c.setAttribute(FineBook.class, getBook());
        c.setAttribute(TableDataSource.class, getBook());
        c.pushNameSpace(ParameterMapNameSpace.create(parameterMap));
        List executing_cc_list = new ArrayList();
        ReCalculateNameSpace recal_ns = new ReCalculateNameSpace(cur_sheet_index, executing_cc_list);
        c.pushNameSpace(recal_ns);
        
        boolean fomula_cell = false;
        // A new formula is evaluated with RecalRelationNameSpace pushed, so each range it resolves
        // registers the edited cell as a dependent. Adding the cell to the executing list lets a
        // self-reference reached through other formulas raise DeathCycleException. The namespace
        // is removed in finally, so an error cannot leave it on the calculator.
        if (value instanceof Formula){
        	fomula_cell = true;
        	Formula formula = (Formula) value;
        	RecalRelationNameSpace recal_rl_ns = new RecalRelationNameSpace(cur_sheet_index, columnRow, cellCase);
        	c.pushNameSpace(recal_rl_ns);
        	
        	executing_cc_list.add(cellCase);
        	try {
        	    formula.setResult(c.evalValue(formula.getContent()));
        	} finally {
        	    c.removeNameSpace(recal_rl_ns);
        	}
            executing_cc_list.remove(cellCase);
        }
        
        this.dealWithValue4Recal(cellCase);
        
        // An uploaded Attachment is stored as an FRFile built from its type, file name and bytes,
        // not as the attachment object.
        if (value instanceof Attachment) {
            Attachment attachment = (Attachment) value;
            value = new FRFile(attachment.getType(), attachment.getFilename(), attachment.getBytes());
        }
        cellCase.setValue(value);
        
        List who_has_relation = new ArrayList();
        // Collects the transitive dependents of the edited cell and sets their results to null,
        // which marks them for evaluation below.
        this.clearFormulaResult(fr, who_has_relation);

        ResultFormula rf = null;
        // Example: A1 is edited, B1 is A1*2 and C1 is B1+1. The list is [B1, C1]; B1 is evaluated
        // with the new A1, then C1. If C1 came first, resolving B1 would compute it on demand
        // because its result is still null. A later duplicate entry is skipped because its result
        // is no longer null.
        for (int i = 0, len = who_has_relation.size(); i < len; i++) {
            RelationEntry re = (RelationEntry)who_has_relation.get(i);
            CellElement ce = re.getCellElement();
            if (ce.getValue() instanceof ResultFormula) {
                rf = (ResultFormula)ce.getValue();
            }
            if (rf != null && rf.getResult() == null) {
                //rf既要evalValue,就必须不能含有递归的可能,否则stack over flow
                if (executing_cc_list.contains(ce)) {//有递归
                    executing_cc_list.add(ce);
                    throw new DeathCycleException("Death cycle exists when calculate cells" + ": " + executing_cc_list);
                }
                executing_cc_list.add(ce);
                // Unqualified ranges in the dependent's formula must resolve against the sheet
                // that dependent lives on, not the edited one.
                recal_ns.cur_sheet_index = re.getSheetIndex();
                String outfmla = rf.getTransferContent();
                // The transfer content is preferred; the raw content is used when it is empty or
                // just "=".
                if (StringUtils.isEmpty(outfmla) || outfmla.equals("="))
                    outfmla = rf.getContent();
                rf.setResult(c.evalValue(outfmla));
                executing_cc_list.remove(ce);
            }
        }

        // The edited cell is added last, and only when it holds a formula, so callers also receive
        // its new result.
        if (fomula_cell) {
            who_has_relation.add(new RelationEntry(cur_sheet_index, cellCase));
        }
        return who_has_relation;
	}
    
    /**
     * This is a depth-first walk over dependents that may add the same entry more than once when
     * paths converge. An entry already collected is not walked again, so cyclic graphs terminate.
     */
    private void clearFormulaResult(CellRelation fr, List who_has_relation) {
        if (fr == null) {
            return;
        }
        List whoUseRelations = fr.getDependents();
        if(whoUseRelations != null){
            for (int i = 0, len = whoUseRelations.size(); i < len; i++) {
                RelationEntry re = (RelationEntry) whoUseRelations.get(i);
                boolean seen = who_has_relation.contains(re);
                who_has_relation.add(re);

                CellElement ce = re.getCellElement();
                if (ce.getValue() instanceof ResultFormula) {
                    ((ResultFormula)ce.getValue()).setResult(null);
                }

                CalculatableReport r = (CalculatableReport) getBook().getReport(re.getSheetIndex());
                CellRelation c_fr = r.getFormulaRelation(ColumnRow.valueOf(ce.getColumn(), ce.getRow()));
                // Dependents are still cleared and listed on a repeat visit; only the recursion is
                // skipped.
                if (c_fr != null && !seen) {
                    this.clearFormulaResult(c_fr, who_has_relation);
                }
            }
        }
    }

	/**
	 * Resolves the variables met during evaluation. A plain range resolves on cur_sheet_index, and
	 * a sheet-qualified range resolves on the sheet looked up by name. A dataset function call is
	 * delegated to the current sheet's element host. Every other key, an unknown sheet name or a
	 * missing host yields null.
	 */
	private abstract class RelationNameSpace extends AbstractNameSpace {
		protected int cur_sheet_index;

		protected RelationNameSpace(int sheet_index) {
            this.cur_sheet_index = sheet_index;
		}

		public Object getVariable(Object key, CalculatorProvider preference) {
            if (key instanceof ColumnRowRange) {
                return this.resolveCRR(cur_sheet_index, (ColumnRowRange)key, preference);
            } else if (key instanceof SheetIntervalLiteral) {
            	SheetIntervalLiteral sil = (SheetIntervalLiteral)key;
                if (sil.getSheetAtom() instanceof ColumnRowRange) {
                    int index = getReportIndexBySheetName(sil.getSheetName());//从含有sheet名字的里字符串去关联到具体的CalculatableReport
                    if (index > -1) {
                        return this.resolveCRR(index, (ColumnRowRange)sil.getSheetAtom(), preference);
                    }
                }
            } else if (key instanceof DatasetFunctionCall) {
            	// Dataset functions are resolved only when the sheet at cur_sheet_index is a
            	// CalculatableResWorkSheet whose getSE is non-null, through a
            	// DatasetFunctionResolver created on that host.
            	ECReport r = (ECReport) getBook().getReport(cur_sheet_index);
            	if(r instanceof CalculatableResWorkSheet){
            		CalculatableResWorkSheet abs = (CalculatableResWorkSheet) r;
            		ElementCaseHost se = abs.getSE();
					if(se != null){
						return ((ReportElementContext) se).new DatasetFunctionResolver().resolveDatasetFunction((DatasetFunctionCall)key);
            		}
            	}
            }

			return null;
		}
		
		protected abstract Object resolveCRR(int report_index, ColumnRowRange e, CalculatorProvider cp);
	}

     /**
      * 建立关联关系的NameSpace
      * 
      */
     protected class RecalRelationNameSpace extends RelationNameSpace {

         /**
          * cur_cr is the key of the formula cell in this sheet's relation map, and cur_ce is the
          * entry registered as a dependent of every referenced cell.
          */
         private ColumnRow cur_cr;
         private CellRelation fr = null;
         private CellElement cur_ce;

         /**
          * 建立RecalRelationNameSpace
          * @param cur_sheet 当前sheet序号
          */
         public RecalRelationNameSpace(int cur_sheet) {
             // This constructor leaves cur_cr and cur_ce null, so setCurCR and setCurCE must be
             // called before the first range is resolved.
             super(cur_sheet);
         }

         /**
          * 根据传入的值建立新的NameSpace
          * @param cur_sheet 当前sheet序号
          * @param cr 当前CellElement列行对象
          * @param ce 当前的CellElement
          */
         private RecalRelationNameSpace(int cur_sheet, ColumnRow cr, CellElement ce) {
             super(cur_sheet);
             this.cur_cr = cr;
             this.cur_ce = ce;
         }

         /**
          * 设置cr
          * @param cr 当前CellElement的列行对象
          */
         public void setCurCR(ColumnRow cr) {
             this.cur_cr = cr;
         }

         /**
          * 设置ce
          * @param ce 当前的CellElement
          */
         public void setCurCE(CellElement ce) {
             this.cur_ce = ce;
         }

        /**
         * 实现基类定义的方法,建立关系的函数
         * @param cur_re_index 被引用单元格所在sheet序号
         * @param cr 行列范围
         * @param preference 计算器
         * @return null
         */
        protected Object resolveCRR(int cur_re_index, ColumnRowRange cr, CalculatorProvider preference) {
            if (cr == null) {
                return null;
            }
            //建立 a1 -> b1, b1 之间的关系
            if (this.fr == null) {
                this.fr = getFormulaRelation(cur_cr);
                if (this.fr == null) {
                    this.fr = new CellRelation();
                    getRelationMap().put(this.cur_cr, this.fr);
                }
            }

            // A first bound of Integer.MAX_VALUE ends resolution with null before any cell is
            // looked up.
            int[] obs = RangeUtils.getBounds(cr);
            if (obs[0] == Integer.MAX_VALUE) {
                return null;
            }
            
            ECReport ecReport = (ECReport) getBook().getReport(cur_re_index);
            Iterator it = ecReport.intersect(obs[0], obs[1], obs[2], obs[3]);
            Map relationMap = ((CalculatableResWorkSheet) ecReport).getRelationMap();
            while (it.hasNext()) {
                CellElement ce = (CellElement) it.next();
                if (!ce.isExist()) {
                    continue;
                }

                // Links are recorded in both directions. The formula cell references ce, and ce's
                // relation in the referenced sheet's own map gains the formula cell as a
                // dependent, with an entry created on first use.
                this.fr.addReference(ce, cur_re_index);

                ColumnRow cc_cr = ColumnRow.valueOf(ce.getColumn(), ce.getRow());
                CellRelation cc_relations = (CellRelation) relationMap.get(cc_cr);
                if (cc_relations == null) {
                    cc_relations = new CellRelation();
                    relationMap.put(cc_cr, cc_relations);
                }

                cc_relations.addDependent(cur_ce, this.cur_sheet_index);
            }
            // Range values are never produced here; this namespace only records relations.
            return null;
        }
    }

    /**
     * Supplies range values while formulas are evaluated. Formulas with a stored result contribute
     * that result, while those with a null result are evaluated first. executing_cc_list is shared
     * with recalculateCertainCell, so the cycle check covers the whole recalculation.
     */
    private class ReCalculateNameSpace extends RelationNameSpace {

        private List executing_cc_list;

        private ReCalculateNameSpace (int cur_sheet, List executings) {
            super(cur_sheet);
            this.executing_cc_list = executings;
        }

        protected Object resolveCRR(int report_index, ColumnRowRange cr, CalculatorProvider preference) {
            if (cr == null) {
                return null;
            }
            int[] bounds = RangeUtils.getBounds(cr);
            if (bounds[0] == Integer.MAX_VALUE) {
                return null;
            }
            ECReport report = (ECReport) getBook().getReport(report_index);
            Iterator elementCaseIt = report.intersect(bounds[0], bounds[1], bounds[2], bounds[3]);
            List objList = new ArrayList();

            while (elementCaseIt.hasNext()) {
                CellElement ce = (CellElement) elementCaseIt.next();
                if (!ce.isExist()) {
                    continue;
                }

	            Object value = ce.getValue();
	            if (value instanceof ResultFormula) {
	                ResultFormula f = (ResultFormula) value;
	                // A null result means the formula was cleared and not yet recomputed. Example
	                // of a cycle: B1 reads C1 and C1 reads B1. The list grows to [B1, C1],
	                // resolving B1 again finds it, and the exception reports [B1, C1, B1].
	                if (f.getResult() == null) {//为了兼顾解公式的逻辑关系(就是解公式的时候所有的公式都会要被解一遍)
	                    if (executing_cc_list.contains(ce)) {//而且还要处理死循环
	                        executing_cc_list.add(ce);
	                        throw new DeathCycleException("Death cycle exists when calculate cells" + ": " + executing_cc_list);
	                    }

	                    executing_cc_list.add(ce);
	                    // The nested formula's own ranges must resolve on the sheet it belongs to,
	                    // so the index is switched for the evaluation and set back afterwards.
	                    int old = this.cur_sheet_index;
	                    this.cur_sheet_index = report_index;
	                    try{
	                        String outfmla = f.getTransferContent();
	                        if (StringUtils.isEmpty(outfmla) || outfmla.equals("="))
	                            outfmla = f.getContent();
	                        f.setResult(preference.evalValue(outfmla));
	                    }catch (UtilEvalError e){
	                    	// The evaluation error is logged with its stack trace and rethrown
	                    	// unchecked with the same message.
	                    	FRContext.getLogger().error(e.getMessage(), e);
	                    	throw new RuntimeException(e.getMessage());
	                    }
	                    executing_cc_list.remove(ce);
	                    this.cur_sheet_index = old;
	                }
	                Object result = f.getResult();
	                objList.add(result);

	            } else {
	                objList.add(value);
	            }
	        }

            Object resolved;
            // Example: no existing cell gives Primitive.NULL, one cell gives its value alone, and
            // three cells give an FArray of three values. A single null value also becomes
            // Primitive.NULL.
            if (objList.size() == 0) {
                resolved = Primitive.NULL;
            } else if (objList.size() == 1) {
                resolved = objList.get(0);
            } else {
                resolved = new FArray(objList);
            }
            return resolved == null ? Primitive.NULL : resolved;
        }

    }
}
