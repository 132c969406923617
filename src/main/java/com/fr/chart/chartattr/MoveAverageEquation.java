/*
 * Builds a moving-average path for the points dx/dy. Each y value is replaced by the mean of up to
 * `average` points ending at that index, and the path is then smoothed through FoldLine.curveTo.
 */
package com.fr.chart.chartattr;

import com.fr.chart.chartglyph.FoldLine;

import java.awt.geom.GeneralPath;
import java.awt.geom.Rectangle2D;

public class MoveAverageEquation extends Equation {
	/**
	 * This is the window size. Points with an index below it average every point so far.
	 */
	private int average = 5;
	public MoveAverageEquation(double[] dx, double[] dy){
		init(dx, dy);
	}
	
	private void init(double[] dx, double[] dy){
		
	}
	
	public double execute(double x) {
		return 0;
	}

	public GeneralPath createShape(Rectangle2D r, double[] dx, double[] dy){
		GeneralPath path = new GeneralPath();
		for(int i = 0 ; i < dx.length; i++){
			if(i == 0){
				// The first point is kept as it is and starts the path.
				path.moveTo((float)dx[i], (float)dy[i]);
			} else {
				if(i < average){
					double dy_history = 0;
					for(int j = 0; j < i + 1; j++){
						dy_history = dy_history + dy[j];
					}
					// With index i below the window, the mean covers indices 0..i. For example, y
					// = [2, 4, 6] at i = 2 gives (2+4+6)/3 = 4.
					path.lineTo((float)dx[i], (float)dy_history / (i + 1));
				} else {
					double dy_history = 0;
					for(int j = 0; j < average; j++){
						dy_history = dy_history + dy[i - j];
					}
					// Once the window is full, the mean covers the last `average` values, i-4
					// through i when the window is 5.
					path.lineTo((float)dx[i], (float)dy_history / average);
				}
			}
		}
		GeneralPath gp = new GeneralPath();
		// curveTo writes a curved version of the straight polyline into gp, and gp is what the
		// method returns.
		FoldLine.curveTo(gp,path);
		return gp;
	}

}
