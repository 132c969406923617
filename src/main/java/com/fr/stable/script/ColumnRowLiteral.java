package com.fr.stable.script;

import com.fr.stable.ColumnRow;

/**
 * One corner of a cell reference: the template cell, and for a layered reference
 * A1[B1:-1, ;C1:2]{cond}
 * the locations on the left and up sides and the condition the expanded cells must meet.
 */
public class ColumnRowLiteral {

    private ColumnRow target;
    private ColumnRowLocation leftLocation;
    private ColumnRowLocation upLocation;
    private Node condition;
    private Node start;
    private Node end;

    public ColumnRowLiteral(ColumnRow target) {
        // A plain reference, with every layered part null.
        this(target, null, null, null, null, null);
    }

    public ColumnRowLiteral(ColumnRow target, ColumnRowLocation leftLocation, ColumnRowLocation upLocation,
                            Node condition, Node start, Node end) {
        this.target = target;
        this.leftLocation = leftLocation;
        this.upLocation = upLocation;
        this.condition = condition;
        this.start = start;
        this.end = end;
    }

    public ColumnRow getTargetColumnRow() {
        return target;
    }

    public ColumnRowLocation getLeftLocation() {
        return leftLocation;
    }

    public ColumnRowLocation getUpLocation() {
        return upLocation;
    }

    public Node getCondition() {
        return condition;
    }

    public Node getStart() {
        return start;
    }

    public Node getEnd() {
        return end;
    }

    /**
     * True for a plain reference such as A1, with no location, condition or selection.
     */
    public boolean isPureColumnRow() {
        // True only when all five extras are null.
        return leftLocation == null && upLocation == null && condition == null && start == null && end == null;
    }

    public String toString() {
        StringBuffer sb = new StringBuffer(target.toString());
        // Brackets appear only when a side has a location. Left dims L1 and up dims U1, U2 give
        // "A1[L1,;U1,;U2]".
        if (leftLocation != null || upLocation != null) {
            sb.append('[');
            if (leftLocation != null) {
                sb.append(leftLocation);
            }
            if (upLocation != null) {
                if (leftLocation != null) {
                    // The comma goes only between the two sides; up alone gives "A1[;U1]".
                    sb.append(',');
                }
                sb.append(upLocation.toString(";"));
            }
            sb.append(']');
        }
        // The condition follows the brackets, in braces.
        if (condition != null) {
            sb.append('{').append(condition).append('}');
        }
        return sb.toString();
    }
}
