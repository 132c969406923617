/*
 * Pairs a map of values with the string value of a dimension, for one cell of a cross table.
 */
package com.fr.bi.cube.engine.result;

import java.util.Map;

public class CrossValue {
	private Map value;
	private String dimensionValue;
	public CrossValue(Map value ,String dimensionValue){
		this.value = value ;
		this.dimensionValue = dimensionValue;
	}
	public Map getValueMap(){
		return value;
	}
	public String getDimensionValue(){
		return dimensionValue;
	}
}
