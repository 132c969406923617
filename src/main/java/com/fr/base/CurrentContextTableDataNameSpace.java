/*
 * Singleton namespace that resolves only dataset function calls, passing them to
 * CurrentContextDataSetFunction; every other name resolves to null.
 */
package com.fr.base;

import com.fr.data.util.function.CurrentContextDataSetFunction;
import com.fr.parser.DatasetFunctionCall;
import com.fr.stable.script.AbstractNameSpace;
import com.fr.stable.script.CalculatorProvider;

public class CurrentContextTableDataNameSpace extends AbstractNameSpace {
    /**
     * Created eagerly at class load; getInstance always returns this one object.
     */
    public static final CurrentContextTableDataNameSpace SC = new CurrentContextTableDataNameSpace();
        
    private CurrentContextTableDataNameSpace() {
    	super();
    }

    /** Get Current NameSpace
     *  @return Current NameSpace
     */
    public static CurrentContextTableDataNameSpace getInstance() {
        return SC;
    }

    public Object getVariable(Object name, CalculatorProvider clr) {
        /** try the dataset namespace */
        if(name instanceof DatasetFunctionCall){
            return CurrentContextDataSetFunction.getInstance().resolveDatasetFunction((DatasetFunctionCall)name);
        }

        return null;
    }
}
