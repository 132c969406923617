/*
 * Evaluates a polynomial in x, using val[i] as the coefficient of x raised to i.
 */
package com.fr.chart.chartattr;

/**
 * @chart_attr_Class:多项式趋势线拟合类<br> 
 */
public class PolynomialEquation extends Equation {

	public PolynomialEquation(double[] x, double[] y){
	}
	
	public double execute(double x) {
		double y = 0;
		for(int i = 0; i < val.length; i ++){
			y += val[i] * Math.pow(x, i);
		}
		return y;
	}

}
