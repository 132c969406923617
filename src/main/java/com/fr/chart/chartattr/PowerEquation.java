/*
 * Fits y = a·x^b on the points where x and y are both positive, by running the inherited linear
 * fit on ln x and ln y.
 */
package com.fr.chart.chartattr;

/**
 * @chart_attr_Class:幂函数趋势线拟合类<br> 
 */
public class PowerEquation extends LinearEquation {

	public PowerEquation(double[] x, double[] y) {
		super(x, y);
	}
	
	protected void init(double[] x, double[] y){
		int i = 0;
		for(int j = 0; j < x.length; j ++){
			if(x[j] > 0 && y[j] > 0){
				i ++;
			}
		}
		double[] x1 = new double[i]; 
		double[] y1 = new double[i];
		int n = 0;
		for(int j = 0; j < x.length; j ++){
			if(x[j] > 0 && y[j] > 0){
				x1[n] = Math.log(x[j]);
				y1[n] = Math.log(y[j]);
				n ++;
			}
		}
		super.init(x1, y1);
		// execute reads val[0] as multiplier and val[1] as exponent, so the linear coefficients
		// are swapped and the new val[0] is exponentiated.
		double temp = val[0];
		val[0] = Math.exp(val[1]);
		val[1] = temp;
	}
	
	public double execute(double x) {
		return val[0] * Math.pow(x, val[1]);
	}

}
