/*
 * Per-position callback where returning false stops the traversal early, as in
 * IDGroupValueIndex.BrokenableTraversal.
 */
package com.fr.bi.cube.engine.index;

/**
 * 可中断的遍历行为
 */
public interface BrokenTraversalAction {
    public boolean actionPerformed(int pos);
}
