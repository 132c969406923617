/*
 * Base for curves with two coefficients, which execute evaluates at a point.
 */
package com.fr.chart.chartattr;

public abstract class Equation {
    protected double[] val;

    public Equation() {
        val = new double[2];
    }

    public abstract double execute(double d);
}
