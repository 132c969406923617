package com.fr.report.block;

/**
 * 聚合报表分页预览结果中的块.
 */
public interface PagePolyBlock extends ResultBlock {
}
