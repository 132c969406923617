package com.fr.report;

import com.fr.stable.html.Tag;
import com.fr.stable.web.Repository;
import com.fr.web.core.HTMLWriter;
import com.fr.web.core.chwriter.CellHtmlWriter;

/**
 * 计算之后结果报表接口
 */
public interface AnalyReport extends ResultReport {
	
	/**
	 * 输出Html
	 * @param rwAll	rowAll记录,不会写到页面上,<code>null</code>时用默认的RW
	 * @param writer	写到writer上
	 * @param ce	SimpleCell
	 */
	public void writeHtml(Tag rwAll, HTMLWriter writer, CellHtmlWriter ce, int vpage, Repository repository);
	
}
