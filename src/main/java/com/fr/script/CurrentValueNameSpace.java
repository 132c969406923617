package com.fr.script;

import com.fr.stable.script.AbstractNameSpace;
import com.fr.stable.script.CalculatorProvider;

/**
 * Gives $$$, the current value (of the cell, the condition or the widget being evaluated).
 */
public class CurrentValueNameSpace extends AbstractNameSpace {

    private Object currentValue;

    public CurrentValueNameSpace(Object currentValue) {
        this.currentValue = currentValue;
    }

    /**
     * Lets one name space serve each value in turn, without building a new one per evaluation.
     */
    public void setCurrentValue(Object currentValue) {
        this.currentValue = currentValue;
    }

    public Object getVariable(Object name, CalculatorProvider calculator) {
        // Only the exact name "$$$", case included, is answered; every other name gives null.
        return "$$$".equals(name) ? currentValue : null;
    }
}
