/*
 * Callback given a calculator cell node, its list of column indexes and a row index.
 */
package com.fr.report.core.element;

import com.fr.report.core.calc.CellCalculator;

import java.util.List;

public interface CellVisitor {

    boolean visit(CellCalculator.CellNode box,List columnIndexList,int rowIndex);

}
