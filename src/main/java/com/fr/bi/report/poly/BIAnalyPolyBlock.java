package com.fr.bi.report.poly;

import com.fr.report.block.AnalyPolyBlock;

/**
 * The result block of a BI widget in an analysis sheet.
 */
public interface BIAnalyPolyBlock extends AnalyPolyBlock {
}
