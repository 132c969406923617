/*
 * Classifies role IDs: zero and positive values count as normal, negatives do not.
 */
package com.fr.fs;

/**
 * 判断该ID数值意义是否合法
 */
public class RoleCheckUtils {

    private RoleCheckUtils() {
    }

    public static boolean isNormaoID(long id) {
        return id >= 0;
    }

    public static boolean isNotNormalID(long id){
        return !isNormaoID(id);
    }

}
