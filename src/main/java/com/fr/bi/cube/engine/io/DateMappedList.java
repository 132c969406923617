/*
 * Holds one shared, serializable comparator that orders any two objects by delegating to
 * ComparatorUtils.compare; the outer class has no other members.
 */
package com.fr.bi.cube.engine.io;

import com.fr.general.ComparatorUtils;

import java.io.Serializable;
import java.util.Comparator;

public class DateMappedList {
    public static final Comparator cc = new CC();

    private static class CC implements Comparator, Serializable
    {
        private static final long serialVersionUID = -2049844145598456538L;

        public int compare(Object o1, Object o2)
        {
            return ComparatorUtils.compare(o1, o2);
        }
    }
}
