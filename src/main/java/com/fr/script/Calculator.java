package com.fr.script;

import antlr.ANTLRException;
import com.fr.base.CurrentContextTableDataNameSpace;
import com.fr.base.DefaultNameSpace;
import com.fr.base.FRContext;
import com.fr.base.Parameter;
import com.fr.parser.FormulaParser;
import com.fr.parser.Variable;
import com.fr.stable.ColumnRow;
import com.fr.stable.FormulaProvider;
import com.fr.stable.ParameterProvider;
import com.fr.stable.UtilEvalError;
import com.fr.stable.script.CalculatorProvider;
import com.fr.stable.script.ColumnRowLiteral;
import com.fr.stable.script.ColumnRowLocation;
import com.fr.stable.script.ColumnRowRange;
import com.fr.stable.script.ExTool;
import com.fr.stable.script.Expression;
import com.fr.stable.script.Function;
import com.fr.stable.script.LocationDim;
import com.fr.stable.script.NameSpace;
import com.fr.stable.script.Node;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

/**
 * Evaluates formulas. A name is resolved by the pushed name spaces, the last pushed first, and
 * then by the variables set on the calculator itself; a function is found the same way, the
 * built-in ones through DefaultNameSpace, which createCalculator pushes first. Attributes carry
 * the context of an evaluation (the report, the current cell, the ExTool, ...).
 */
public class Calculator implements CalculatorProvider {

    /**
     * Per-thread values: a thread that is reused keeps the last one bound until null is put.
     */
    private static ThreadLocal savedSessionNameSpace = new ThreadLocal();
    private static ThreadLocal savedVariables = new ThreadLocal();

    /**
     * Order matters: lookups scan from the end, so later pushes shadow earlier ones.
     */
    private List nameSpaces = new ArrayList();
    private Map attributes = new HashMap();
    private Map variables = new HashMap();
    private ColumnRow currentColumnRow;

    protected Calculator() {
    }

    /**
     * A calculator that knows the built-in names and functions and the data set functions.
     */
    public static Calculator createCalculator() {
        Calculator calculator = new Calculator();
        calculator.pushNameSpace(DefaultNameSpace.getInstance());
        // Pushed after DefaultNameSpace, so data set names are asked before the built-ins.
        calculator.pushNameSpace(CurrentContextTableDataNameSpace.getInstance());
        return calculator;
    }

    /**
     * Binds the name space of the current session to this thread (null unbinds it);
     * DefaultNameSpace asks it for the names nothing else knows.
     */
    public static void putThreadSavedNameSpace(NameSpace nameSpace) {
        savedSessionNameSpace.set(nameSpace);
    }

    public static Object getSavedSessionNameSpace() {
        return savedSessionNameSpace.get();
    }

    /**
     * Binds the variables of the request being answered (its servletURL) to this thread (null
     * unbinds them); DefaultNameSpace reads them before the session's names.
     */
    public static void putThreadSavedVariables(Map variables) {
        savedVariables.set(variables);
    }

    public static Object getSavedVariables() {
        return savedVariables.get();
    }

    public Object getAttribute(Object key) {
        return attributes.get(key);
    }

    public void setAttribute(Object key, Object value) {
        attributes.put(key, value);
    }

    public void removeAttribute(Object key) {
        attributes.remove(key);
    }

    /**
     * Sets a variable of the calculator itself, asked after the name spaces.
     */
    public void set(String name, Object value) {
        variables.put(name, value);
    }

    public void remove(String name) {
        variables.remove(name);
    }

    public void pushNameSpace(NameSpace nameSpace) {
        // Null is dropped so the lookup loops never meet a null entry.
        if (nameSpace != null) {
            nameSpaces.add(nameSpace);
        }
    }

    /**
     * Removes the last push of nameSpace.
     */
    public boolean removeNameSpace(NameSpace nameSpace) {
        // lastIndexOf uses equals. When the same name space was pushed twice, only the newer push
        // goes and the older one keeps resolving.
        int index = nameSpaces.lastIndexOf(nameSpace);
        if (index < 0) {
            return false;
        }
        nameSpaces.remove(index);
        return true;
    }

    public ColumnRow getCurrentColumnRow() {
        return currentColumnRow;
    }

    public void setCurrentColumnRow(ColumnRow currentColumnRow) {
        this.currentColumnRow = currentColumnRow;
    }

    public Object resolveVariable(Object name) {
        for (int i = nameSpaces.size() - 1; i >= 0; i--) {
            Object value = ((NameSpace) nameSpaces.get(i)).getVariable(name, this);
            // A null answer means "not here", so a variable whose value is null falls through to
            // the next name space and then to the calculator's own variables.
            if (value != null) {
                return value;
            }
        }
        // Own variables have String keys only; names of other types are answered by the name
        // spaces alone.
        return name instanceof String ? variables.get(name) : null;
    }

    public Function resolveMethod(Object name) {
        for (int i = nameSpaces.size() - 1; i >= 0; i--) {
            Function function = ((NameSpace) nameSpaces.get(i)).getMethod(name, this);
            if (function != null) {
                // Binds the function to this calculator before returning it, so it evaluates in
                // the context that resolved it.
                function.setCalculator(this);
                return function;
            }
        }
        // There is no fallback to set() entries for functions.
        return null;
    }

    /**
     * Parses the formula; a leading "=" is skipped.
     */
    public Expression parse(String statement) throws ANTLRException {
        return FormulaParser.parse(statement);
    }

    public Object eval(String statement) throws UtilEvalError {
        return parseForEval(statement).eval(this);
    }

    /**
     * Evaluates the content of the formula.
     */
    public Object eval(FormulaProvider formula) throws UtilEvalError {
        return eval(formula.getPureContent());
    }

    public Object evalValue(String statement) throws UtilEvalError {
        return evalValue(parseForEval(statement));
    }

    public Object evalValue(FormulaProvider formula) throws UtilEvalError {
        return evalValue(formula.getPureContent());
    }

    public Object evalValue(Node node) throws UtilEvalError {
        return node.evalValue(this);
    }

    private Expression parseForEval(String statement) throws UtilEvalError {
        try {
            return parse(statement);
        } catch (ANTLRException e) {
            // Parse errors surface as UtilEvalError, the type evaluation errors use, with the
            // ANTLR exception kept as the cause.
            throw new UtilEvalError(e.getMessage(), e);
        }
    }

    /**
     * Writes the formula out again with its references rewritten by the ExTool attribute, the
     * ColumnRow attribute (the cell the references are recorded for) being cr meanwhile; null
     * when the formula does not parse.
     */
    public String exStatement(ColumnRow cr, String statement) {
        Expression expression;
        try {
            expression = parse(statement);
        } catch (ANTLRException e) {
            return null;
        }
        // Without cr the ColumnRow attribute is left as it is.
        if (cr == null) {
            return expression.exString(this);
        }
        // Saves the old value and puts it back, or removes the key when there was none, even if
        // exString throws. A nested call thus leaves the attribute as it found it.
        Object old = getAttribute(ColumnRow.class);
        setAttribute(ColumnRow.class, cr);
        try {
            return expression.exString(this);
        } finally {
            if (old == null) {
                removeAttribute(ColumnRow.class);
            } else {
                setAttribute(ColumnRow.class, old);
            }
        }
    }

    /**
     * The formula with its references to the current sheet moved for inserted or removed rows
     * and columns: a row at or below xp moves by rn, a column at or right of yp by cn (xp or yp
     * -1: no move that way). A formula that does not parse comes back as it is.
     */
    public String onAddDeleteColumnOrRow(String statement, final int xp, final int rn, final int yp, final int cn) {
        // Same save-and-restore as exStatement, here for the ExTool attribute.
        Object old = getAttribute(ExTool.TAG);
        setAttribute(ExTool.TAG, new ExTool() {
            public String ex(CalculatorProvider calculator, ColumnRowRange range) {
                String from = moveLiteral(calculator, range.getFrom());
                // A single cell gives its moved name alone; a range joins its two moved ends with
                // ":".
                return range.getTo() == null ? from : from + ":" + moveLiteral(calculator, range.getTo());
            }

            private String moveLiteral(CalculatorProvider calculator, ColumnRowLiteral literal) {
                StringBuffer sb = new StringBuffer(move(literal.getTargetColumnRow()).toString());
                // The bracket part is written only when there is a left or up location. Left comes
                // first, then up, separated by ",".
                if (literal.getLeftLocation() != null || literal.getUpLocation() != null) {
                    sb.append('[');
                    if (literal.getLeftLocation() != null) {
                        sb.append(moveLocation(literal.getLeftLocation()));
                    }
                    if (literal.getUpLocation() != null) {
                        if (literal.getLeftLocation() != null) {
                            sb.append(',');
                        }
                        sb.append(moveLocation(literal.getUpLocation()).toString(";"));
                    }
                    sb.append(']');
                }
                if (literal.getCondition() != null) {
                    // The condition is written by exString with the same calculator, so this
                    // ExTool is still set while it is written.
                    sb.append('{').append(literal.getCondition().exString(calculator)).append('}');
                }
                return sb.toString();
            }

            private ColumnRowLocation moveLocation(ColumnRowLocation location) {
                // ALL names no cell and is returned unchanged.
                if (location == ColumnRowLocation.ALL) {
                    return location;
                }
                LocationDim[] dims = location.getDims();
                LocationDim[] moved = new LocationDim[dims.length];
                for (int i = 0; i < dims.length; i++) {
                    moved[i] = new LocationDim(move(dims[i].getColumnrow()), dims[i].getOp(), dims[i].getIndex());
                }
                return new ColumnRowLocation(moved);
            }

            private ColumnRow move(ColumnRow cr) {
                int column = cr.getColumn();
                int row = cr.getRow();
                // Example: with xp 5 and rn 2, row 7 becomes 9 and row 4 stays. With rn -3, row 6
                // becomes 3. A result below 0 is clamped to 0, so row 5 with rn -10 becomes 0.
                if (xp >= 0 && row >= xp) {
                    row = Math.max(0, row + rn);
                }
                // Columns follow the same rule with yp and cn.
                if (yp >= 0 && column >= yp) {
                    column = Math.max(0, column + cn);
                }
                return ColumnRow.valueOf(column, row);
            }

            public String exSIL(CalculatorProvider calculator, String sheetName, ColumnRowRange range) {
                return null;
            }

            public List exBoxes(ColumnRowRange range) {
                return null;
            }

            public void setCreateRelation(boolean createRelation) {
            }
        });
        try {
            // Null cr keeps whatever ColumnRow attribute is already set.
            String result = exStatement(null, statement);
            // A formula that does not parse gives null above, and the original text here.
            return result == null ? statement : result;
        } finally {
            if (old == null) {
                removeAttribute(ExTool.TAG);
            } else {
                setAttribute(ExTool.TAG, old);
            }
        }
    }

    /**
     * The parameters ($name) the formula uses, without their "$", each once.
     */
    public static String[] relatedParameters(String statement) throws ANTLRException {
        List nodes = new ArrayList();
        FormulaParser.parse(statement).traversal(nodes);
        Set names = new LinkedHashSet();
        for (int i = 0; i < nodes.size(); i++) {
            if (nodes.get(i) instanceof Variable) {
                String name = ((Variable) nodes.get(i)).getName();
                // A lone "$" is skipped. LinkedHashSet keeps first-use order and drops repeats, so
                // "$a + $b + $a" gives a, b.
                if (name.startsWith("$") && name.length() > 1) {
                    names.add(name.substring(1));
                }
            }
        }
        return (String[]) names.toArray(new String[names.size()]);
    }

    /**
     * The cells and ranges of the current sheet the formula refers to.
     */
    public static ColumnRowRange[] relatedColumnRowRangeArray(String statement) throws ANTLRException {
        List nodes = new ArrayList();
        FormulaParser.parse(statement).traversal(nodes);
        List ranges = new ArrayList();
        for (int i = 0; i < nodes.size(); i++) {
            // Repeated references are kept here, unlike in relatedParameters.
            if (nodes.get(i) instanceof ColumnRowRange) {
                ranges.add(nodes.get(i));
            }
        }
        return (ColumnRowRange[]) ranges.toArray(new ColumnRowRange[ranges.size()]);
    }

    /**
     * The parameters with the values they take for this calculator: the value its name spaces
     * give the name, else the parameter's own value, a formula being evaluated.
     */
    public static ParameterProvider[] processParameters(Calculator calculator, ParameterProvider[] parameters) {
        if (parameters == null) {
            // Null input gives an empty array, never null.
            return new ParameterProvider[0];
        }
        ParameterProvider[] result = new ParameterProvider[parameters.length];
        for (int i = 0; i < parameters.length; i++) {
            String name = parameters[i].getName();
            // A value from the name spaces wins over the parameter's own value; null from them
            // counts as absent.
            Object value = calculator.resolveVariable(name);
            if (value == null) {
                value = parameters[i].getValue();
            }
            // A formula from either source is evaluated on this calculator.
            if (value instanceof FormulaProvider) {
                try {
                    value = calculator.evalValue(((FormulaProvider) value).getPureContent());
                } catch (UtilEvalError e) {
                    FRContext.getLogger().error(e.getMessage(), e);
                    // A failing formula is logged and its parameter gets null, so one bad formula
                    // does not stop the others.
                    value = null;
                }
            }
            // New Parameter objects are made; the input array is left unchanged.
            result[i] = new Parameter(name, value);
        }
        return result;
    }
}
