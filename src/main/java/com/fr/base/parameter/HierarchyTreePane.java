/*
 * Declares an empty interface with no members.
 */
package com.fr.base.parameter;

public interface HierarchyTreePane {
}
