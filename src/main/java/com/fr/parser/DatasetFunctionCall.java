package com.fr.parser;

import com.fr.stable.script.Atom;
import com.fr.stable.script.CalculatorProvider;
import com.fr.stable.script.Node;

import java.util.List;

/**
 * ds1.select(column, condition): a function of a data set, resolved by the name spaces that know
 * the data sets, which evaluate the argument nodes row by row.
 */
public class DatasetFunctionCall extends Atom {

    private String sourceName;
    private String fnName;
    private Node[] arguments;

    public DatasetFunctionCall(String sourceName, String fnName, Node[] arguments) {
        this.sourceName = sourceName;
        this.fnName = fnName;
        this.arguments = arguments;
    }

    public String getSourceName() {
        return sourceName;
    }

    public String getFnName() {
        return fnName;
    }

    public Node[] getArguments() {
        return arguments;
    }

    /**
     * The arguments are not evaluated here; the resolving name space gets this node and evaluates
     * them row by row.
     */
    public Object eval(CalculatorProvider calculator) {
        return calculator.resolveVariable(this);
    }

    /**
     * Only this node is added, not its argument nodes, unlike FunctionCall.
     */
    public void traversal(List list) {
        list.add(this);
    }

    public String toString() {
        return sourceName + "." + fnName + "(" + FormulaParser.join(arguments, null) + ")";
    }
}
