/*
 * Integer codes for the three ways a report is shown: write, page and view.
 */
package com.fr.web.constants;

public interface ShowTypeConstants {	// 对于ShowType一定要注意兼容性
    public static final int WRITE = 0;
    public static final int PAGE = 1;
    public static final int VIEW = 2;
}
