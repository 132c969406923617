package com.fr.report.core.A.A;

import com.fr.report.core.element.executer.PolySheetExecuter;
import com.fr.report.poly.PolyWorkSheet;

import java.util.Map;

/**
 * 聚合报表sheet的计算调度, 以BI块使用的名字出现: 各块的计算器在它里面排队并互相等待依赖.
 */
public class A extends PolySheetExecuter {

	public A(PolyWorkSheet ws, Map parameters) {
		super(ws, parameters);
	}
}
