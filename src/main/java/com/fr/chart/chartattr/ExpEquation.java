/*
 * Fits y = a·e^(b·x) by passing x and ln y to LinearEquation.init and then rearranging the two
 * resulting coefficients into a and b.
 */
package com.fr.chart.chartattr;

public class ExpEquation extends LinearEquation {
    public ExpEquation(double[] ax, double[] ay) {
        super(ax, ay);
    }

    
    /**
     * Points with y ≤ 0 are dropped because their log is undefined. For example, ay = {2, 0, 8}
     * keeps indexes 0 and 2, with ln 2 and ln 8.
     */
    protected void init(double[] ax, double ay[]) {
        int nonZeroCount = 0;
        for (int i = 0; i < ax.length; i++) { 
            if (ay[i] > 0) { 
                nonZeroCount++;
            }
        }
        
        double[] nonZeroAx = new double[nonZeroCount]; 
        double[] nonZeroAy = new double[nonZeroCount]; 
        
        for (int i = 0, j = 0; i < ax.length; i++) {
            if (ay[i] > 0) { 
                nonZeroAx[j] = ax[i]; 
                nonZeroAy[j] = Math.log(ay[i]);
                j++;
            }
        }
        
        
        super.init(nonZeroAx, nonZeroAy);
        
        
        // Afterwards val[0] = e^(old val[1]) is the factor a, and val[1] = old val[0] is the rate
        // b that execute uses.
        double temp = val[0];
        val[0] = Math.exp(val[1]);
        val[1] = temp;
    }

    
    public double execute(double x) {
        return val[0] * Math.exp(x * val[1]);
    }
}
