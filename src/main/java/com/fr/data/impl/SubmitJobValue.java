package com.fr.data.impl;

import com.fr.data.JobValue;

/**
 * This class define the JobValue.
 */
public class SubmitJobValue implements JobValue{
	/** The job value.*/	
	private Object value;
	/** The value state.*/
    private int valueState = 0;
    
    /**
     * Set the job value.
     * @param o the job value.
     */
    public void setValue(Object o) {
        value = o;
    }
    
    /**
     * set the value state.
     * @param state the value state
     */
    public void setValueState(int state) {
        this.valueState = state;
    }
    
    /**
     * get the job value.
     * @return the job value
    */
    public Object getValue() {
        return value;
    }
    
    /**
     * Get the value state.
     * @return the value state
     */
    public int getValueState() {
        return valueState;
    }    
    
    /**
     * Get the string describe the class.
     */
    public String toString() {
        // This renders as value[state], for example "x[0]", and a null value prints as "null".
        return new StringBuffer().append(value).append("[").append(valueState).append("]").toString();
    }
}
