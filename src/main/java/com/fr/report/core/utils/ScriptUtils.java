/*
 * Runs report formulas inside a Calculator context. It temporarily sets the Report,
 * TableDataSource and ColumnRow attributes, evaluates the text that follows the leading '=', and
 * maps failures and infinite numbers to marker values. Cell result formulas go through
 * executeCellElementResultFormula, which keeps the chain of cells being computed under REC_CE_LIST
 * to detect cycles. It also records each evaluation under RES_FM_LIST so that
 * resetResultFormulaState can later mark them unexecuted. Row and column moves rewrite references
 * using a fresh Calculator, and JavaScript parameters are evaluated in place, recursing into
 * callbacks.
 */
package com.fr.report.core.utils;

import com.fr.base.DeathCycleException;
import com.fr.base.FRContext;
import com.fr.base.Formula;
import com.fr.base.Parameter;
import com.fr.base.ResultFormula;
import com.fr.data.TableDataSource;
import com.fr.general.PageCalRelationRuntimeException;
import com.fr.js.Callback;
import com.fr.js.JavaScript;
import com.fr.report.Report;
import com.fr.report.cell.CellElement;
import com.fr.report.core.namespace.CellValue4ReCalculateNameSpace;
import com.fr.report.module.EngineModuleResolverFactory;
import com.fr.script.Calculator;
import com.fr.script.CurrentValueNameSpace;
import com.fr.script.PageCalObj;
import com.fr.stable.ArrayUtils;
import com.fr.stable.ColumnRow;
import com.fr.stable.ParameterProvider;
import com.fr.stable.Primitive;
import com.fr.stable.StringUtils;
import com.fr.stable.UtilEvalError;
import com.fr.stable.script.CalculatorProvider;
import com.fr.stable.script.NameSpace;

import java.util.LinkedList;
import java.util.List;
import java.util.logging.Level;

/**
 * 报表引擎层表达式解析与执行工具类,参数Calculator表示是种上下文环境
 *
 */
public class ScriptUtils {

  //死锁或重复操作方式
  public static final Object REC_CE_LIST = new Object();//递归
  /**
   * Attribute key for an optional List that gathers an RFRC for each result formula evaluated, so
   * their executed flags can be reset afterwards.
   */
  public static final Object RES_FM_LIST = new Object();//后台重算
  /**
   * Shared recalculating resolver: cell references read through it re-execute unexecuted result
   * formulas.
   */
  public static final NameSpace SIMPLE_CELL_NAMESPACE = CellValue4ReCalculateNameSpace.getInstance();

  private ScriptUtils() {

  }

  /**
   * 移动行的时候,修改表达式
   */
  public static String moveRow(String expr, int xp, int rn) {
    return changePosition(expr, xp, rn, -1, 0);
  }

  /**
   * 移动列的时候,修改表达式
   */
  public static String moveColumn(String expr, int yp, int cn) {
    return changePosition(expr, -1, 0, yp, cn);
  }

  public static String changePosition(String expr, int xp, int rn, int yp, int cn) {
    // The leading '=' is removed before rewriting. A new Calculator is created on each call, so no
    // context attributes are involved.
    if (expr.startsWith("=")) {
      expr = expr.substring(1);
    }

    Calculator cal = Calculator.createCalculator();
    return cal.onAddDeleteColumnOrRow(expr, xp, rn, yp, cn);
  }

  /**
   * 由公式计算结果,得到普通值.
   */
  public static void executeCellElementResultFormula(CalculatorProvider cal,
                                                     ResultFormula rf,
                                                     Report report, 
                                                     TableDataSource ds,
                                                     CellElement ce,
                                                     boolean isInTransfer) {
    try {
      // Requires the REC_CE_LIST attribute to hold a LinkedList. The cell is appended before
      // evaluation and removed afterwards, so the list is the current chain of nested cell
      // computations. If A1 refers to B1 and B1 refers back to A1, meeting A1 again throws
      // DeathCycleException. Any failure, including that one, is rethrown as a RuntimeException
      // naming the cell position and the formula content.
      LinkedList linkedList = (LinkedList) cal.getAttribute(REC_CE_LIST);
      List list = (List) cal.getAttribute(RES_FM_LIST);
      if (list != null) {
        // The formula is recorded before the cycle check, so it is listed even when the check then
        // fails.
        list.add(new RFRC(rf, report, ce));
      }

      //不能出现重复的计算单元格
      if (linkedList.contains(ce)) {//重复包含可能形成死锁计算
        throw new DeathCycleException("Death cycle exists when calculate : " + ce + "\n" + linkedList);
      }

      linkedList.add(ce);
      Object value = executeResultFormula(cal, rf, report, ds, ColumnRow.valueOf(ce.getColumn(), ce.getRow()), isInTransfer);
      rf.setResult(value);
      //递归操作完成，弹出
      linkedList.removeLast();
    } catch (Throwable ex) {
      throw new RuntimeException(
              "Error ColumnRow:" + ColumnRow.valueOf(ce.getColumn(), ce.getRow()) + "\tcontent:" + rf.getContent() + ex.getMessage(),
              ex
      );
    }
  }

  /**
   * Clears the executed flag on each recorded formula so that a later read recomputes it. Null
   * entries are skipped, and the list itself is left unchanged.
   */
  public static void resetResultFormulaState(Calculator cal) {
    List list = (List) cal.getAttribute(RES_FM_LIST);
    if (list != null) {
      int size = list.size();
      for (int i = 0; i < size; i++) {
        RFRC rfrc = (RFRC) list.get(i);

        if (rfrc != null) {
          rfrc.getResultFormula().resetExecuted();
        }
      }
    }
  }

  /**
   * 表达式执行
   *
   * @param cal 计算上下文
   * @param f   计算单元格公式（模板）
   * @return 表达式执行结果
   */
  public static Object executeNormalFormula(Calculator cal, Formula f) {
    // The position comes from the calculator's ColumnRow attribute and may be null; error logging
    // then leaves out the position.
    return executeNormalFormula(cal, f, (ColumnRow) cal.getAttribute(ColumnRow.class));
  }

  /**
   * 表达式执行
   *
   * @param cal       计算上下文
   * @param f         计算单元格公式（模板）
   * @param columnRow 表达式执行位置
   * @return 表达式执行结果
   */
  public static Object executeNormalFormula(Calculator cal, Formula f, ColumnRow columnRow) {
    return executeNormalFormula(cal, f, (Report) cal.getAttribute(Report.class), (TableDataSource) cal.getAttribute(TableDataSource.class), columnRow);
  }

  /**
   * 执行公式
   */
  public static Object executeResultFormula(CalculatorProvider cal, ResultFormula f, Report report, TableDataSource tableData, ColumnRow columnRow, boolean isInTrasfrom) {
    // In transfer mode the transfer content is used, falling back to the ordinary content when
    // that is empty. The first character, the '=', is dropped from whichever text is used.
    String content = isInTrasfrom ? f.getTransferContent().substring(1) : f.getContent().substring(1);
    if (StringUtils.isEmpty(content)) {
      content = f.getContent().substring(1);
    }
    // Values from the formula's current-value result are made visible through a name space that is
    // pushed for this evaluation only.
    NameSpace nameSpace = new CurrentValueNameSpace(f.getResultForCurrentValue());
    cal.pushNameSpace(nameSpace);
    Object value = executeFormula(cal, content, report, tableData, columnRow);
    cal.removeNameSpace(nameSpace);
    return value;
  }

  public static Object executeNormalFormula(Calculator cal, Formula f, Report report, TableDataSource tableData, ColumnRow columnRow) {
    String content = f.getContent().substring(1);
    return executeFormula(cal, content, report, tableData, columnRow);
  }

  /**
   * 表达式执行
   *
   * @param cal       计算上下文
   * @param expr      表达式文本
   * @param report    当前要执行的report
   * @param tableData 正在执行的模板的数据源
   * @param columnRow 计算单元的位置，主要处理R C关键字
   * @return 表达式执行结果
   */
  private static Object executeFormula(CalculatorProvider cal,
                                       String expr,
                                       Report report,
                                       TableDataSource tableData,
                                       ColumnRow columnRow
  ) {
    try {
      // Report and ColumnRow are swapped in here and restored in the finally block.
      // TableDataSource is set but not restored, so it keeps the value passed in after the call.
      Report old = (Report) cal.getAttribute(Report.class);
      cal.setAttribute(Report.class, report);
      cal.setAttribute(TableDataSource.class, tableData);
      ColumnRow oldCR = (ColumnRow) cal.getAttribute(ColumnRow.class);
      cal.setAttribute(ColumnRow.class, columnRow);
      try {
        Object value;
        try {
          value = cal.evalValue(expr);
        } catch (PageCalRelationRuntimeException e) {
          // The previous Report and ColumnRow attributes are restored on every path.
          return PageCalObj.MARK;
        }
        // A Double that is NaN or infinite, or an Integer equal to Integer.MAX_VALUE, comes back
        // as the infinity sign string. For example, Double.POSITIVE_INFINITY yields that string
        // rather than a number.
        if (value instanceof Number) {
          if (value instanceof Double) {
            double number = ((Double) value).doubleValue();
            if (Double.isNaN(number) || Double.isInfinite(number)) {
              return "\u221e";
            }
          } else if (value instanceof Integer) {
            int number = ((Integer) value).intValue();
            if (Integer.MAX_VALUE == number) {
              return "\u221e";
            }
          }
        }

        return (value == null ? Primitive.NULL : value);
      } finally {
        cal.setAttribute(ColumnRow.class, oldCR);
        cal.setAttribute(Report.class, old);
      }
    } catch (Throwable ex) {
      // Any other failure, including one thrown while setting attributes, is printed with the
      // position when known, logged, and turned into Primitive.ERROR_NAME instead of being thrown.
      if (columnRow != null) {
        System.err.println("Error ColumnRow:" + columnRow + "\tcontent:" + expr);
      } else {
        System.err.println("Error content:" + expr);
      }
      FRContext.getLogger().error(ex.getMessage(), ex);
      return Primitive.ERROR_NAME;
    }
  }

  /**
   * 处理JS公式的参数
   */
  public static void dealJavaScriptFormula(JavaScript javascript, Calculator cal, ColumnRow cr) {
    // A Formula parameter gets its result from the engine module resolver. A Parameter gets its
    // value by evaluating its own name as an expression, and evaluation errors there are only
    // logged as warnings. Other values are left untouched.
    ParameterProvider[] parameters = javascript.getParameters();
    if (!ArrayUtils.isEmpty(parameters)) {
      for (int i = 0; i < parameters.length; i++) {
        Object v = parameters[i].getValue();
        if (v instanceof Formula) {
          Formula f = (Formula) v;
          f.setResult(EngineModuleResolverFactory.scriptExcute(cal, f));
          continue;
        }

        if (v instanceof Parameter) {
          try {
            ((Parameter) v).setValue(cal.evalValue(((Parameter) v).getName()));
          } catch (UtilEvalError utilevalerror) {
            FRContext.getLogger().log(Level.WARNING, utilevalerror.getMessage(), utilevalerror);
          }
        }
      }
    }
    // A nested callback script is processed the same way, recursively, with the same calculator
    // and position.
    if (javascript instanceof Callback) {
      if (((Callback) javascript).getCallBack() != null) {
        dealJavaScriptFormula(((Callback) javascript).getCallBack(), cal, cr);
      }
    }
  }
}
