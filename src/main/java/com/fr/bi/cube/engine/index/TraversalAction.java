/*
 * Callback that receives each set row index from a group index traversal, in ascending order as
 * the bitmap indexes report them; PRINT writes every index to standard output.
 */
package com.fr.bi.cube.engine.index;

public interface TraversalAction {
	void actionPerformed(int rowIndex);
	TraversalAction PRINT=new TraversalAction(){
		public void actionPerformed(int rowIndex) {
			System.out.println(rowIndex);
		}	
	};
}
