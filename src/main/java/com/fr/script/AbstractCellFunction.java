package com.fr.script;

/**
 * Base of the functions that work on the values of cells, as arrays.
 */
public abstract class AbstractCellFunction extends AbstractFunction {
}
