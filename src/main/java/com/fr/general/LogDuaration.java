/*
 * Supplies a prefix and an untyped Map of parameters that describe how long a logged entry took.
 */
package com.fr.general;

import java.util.Map;

public interface LogDuaration {

    // 日志持续时间前缀
    String getDuarationPrefix();

    // 日志持续时间的日志
    Map duarationParameters();

}
