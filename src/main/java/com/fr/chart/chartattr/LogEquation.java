/*
 * Fits y = val[0]·ln(x) + val[1]. The inherited constructor's init call dispatches to this
 * override, which keeps only points with positive x, takes their natural logs and hands them to
 * the linear fit.
 */
package com.fr.chart.chartattr;

public class LogEquation extends LinearEquation {

	public LogEquation(double[] x, double[] y) {
		super(x, y);

	}

	protected void init(double[] x, double[] y) {
		int count = 0;
		for (int i = 0; i < x.length; i++) {
			if (x[i] > 0)
				count++;
		}
		double[] a = new double[count];
		double[] b = new double[count];
		int k = 0;
		for (int i = 0; i < x.length; i++) {
			if (x[i] > 0) {
				a[k] = Math.log(x[i]);
				b[k] = y[i];
				k++;
			}
		}
		super.init(a, b);

	}

	public double execute(double x) {
		// Matches init, which drops every non-positive x.
		if (x <= 0)
			return Double.NaN;
		return val[0] * Math.log(x) + val[1];
	}

}
