/*
 * Declares one lookup that picks a TemplateWorkBook from a template, a parameter map and an int
 * report type.
 */
package com.fr.web.core;

import com.fr.main.TemplateWorkBook;

import java.util.Map;

public interface TemplateWorkBookSearch {
    
    /**
     * 搜索模板
     */
    TemplateWorkBook search(TemplateWorkBook tb, Map parameterMap, int reportType);
}
