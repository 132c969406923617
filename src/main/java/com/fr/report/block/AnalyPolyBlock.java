package com.fr.report.block;

import com.fr.stable.html.Tag;
import com.fr.stable.web.Repository;
import com.fr.web.core.HTMLWriter;
import com.fr.web.core.chwriter.CellHtmlWriter;

/**
 * Summary Block中使用的层级复杂汇总表和交叉对比表的Block
 */
public interface AnalyPolyBlock extends ResultBlock {

    /* 写出html */
    void writeHtml(Tag div, HTMLWriter htmlWriter, CellHtmlWriter cellHtmlWriter,int row, Repository repository);

    /* 获取html标签 */
    Tag getTag(HTMLWriter htmlWriter, CellHtmlWriter cellHtmlWriter,int row, Repository repository);
}
