/*
 * Fits the least-squares line y = val[0]·x + val[1] to paired samples using the sums of x, y, x²
 * and xy, then evaluates that line for any x.
 */
package com.fr.chart.chartattr;

public class LinearEquation extends Equation {
	
	public LinearEquation(double [] x,double [] y){
		init(x,y);
	}
	
	protected void init(double [] x,double [] y){
		double [] a = new double[x.length];
		double [] b = new double[x.length];
		double [] c = new double[x.length];
		double [] d = new double[x.length];
		
		double sum_a = 0;
		double sum_b = 0;
		double sum_c = 0;
		double sum_d = 0;
		
		int n = x.length;
		
		for(int i = 0;i<x.length;i++){
			a[i] = x[i];
			b[i] = y[i];
			c[i] = x[i]*x[i];
			d[i] = x[i]*y[i];
			sum_a+=a[i];
			sum_b+=b[i];
			sum_c+=c[i];
			sum_d+=d[i];
		}
		// This is zero for empty input or when every x is equal; val then keeps whatever it held
		// before instead of dividing by zero.
		if(sum_a*sum_a-sum_c*n==0)
			return;
		// For example, x={1,2,3} and y={2,4,6} give slope (72-84)/(36-42)=2 and intercept
		// (12-12)/3=0.
		val[0] = (sum_b*sum_a - sum_d*n)/(sum_a*sum_a-sum_c*n);
		val[1] = (sum_b-sum_a*val[0])/n;
	}

	public double execute(double x) {
		return val[0]*x+val[1];
	}
	
}
