/*
 * Abstract base for engine executors that holds the inputs a summary computation shares:
 * dimensions, used and all summary targets, filter map, page number, target binding and session
 * id. Subclasses supply createCellElement.
 */
package com.fr.bi.cube.engine.report.sumary;

import com.fr.bi.report.data.dimension.BIDimension;
import com.fr.bi.report.data.target.BISumaryTarget;
import com.fr.bi.report.widget.BITargetBind;

import java.util.Map;

/**
 * 这个类规范一些Exector的结构.
 */
public abstract class BIBaseExecutor implements BIEngineExecutor {
	protected BIDimension[] allDimensions;
	protected BISumaryTarget[] usedSumTarget;
	protected BISumaryTarget[] allSumTarget;
	protected Map filter;
	protected int page;
	protected BITargetBind bind;
	protected String sessionID;

	/**
	 * aTargets becomes usedSumTarget; all arguments are stored as given, without copying.
	 */
	protected BIBaseExecutor(BIDimension[] dimensions, BISumaryTarget[] aTargets,
			BISumaryTarget[] allSumTarget, Map filter, int page, BITargetBind bind, String sessionID) {
		this.allDimensions = dimensions;
		this.usedSumTarget = aTargets;
		this.allSumTarget = allSumTarget;
		this.page = page;
		this.filter = filter;
		this.bind = bind;
		this.sessionID = sessionID;
	}
}
