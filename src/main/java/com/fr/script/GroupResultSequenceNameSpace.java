package com.fr.script;

import com.fr.stable.script.AbstractNameSpace;

/**
 * Pushed while a data set function evaluates its result expression row by row; it adds no name
 * of its own, so the names of the expression reach the row's name space.
 */
public class GroupResultSequenceNameSpace extends AbstractNameSpace {
}
