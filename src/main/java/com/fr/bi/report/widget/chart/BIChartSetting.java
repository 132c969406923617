/*
 * Contract for chart settings that are parsed from JSON and take a selected switchable value. They
 * then build a chart collection from dimensions and summary targets. They also build table data
 * using a sort map, target binding and design session info.
 */
package com.fr.bi.report.widget.chart;

import com.fr.base.TableData;
import com.fr.bi.design.session.BIDesignSessionIDInfo;
import com.fr.bi.report.data.dimension.BIDimension;
import com.fr.bi.report.data.target.BISumaryTarget;
import com.fr.bi.report.widget.BITargetBind;
import com.fr.chart.chartattr.ChartCollection;
import com.fr.json.ParseJSON;

import java.util.Map;

public interface BIChartSetting extends ParseJSON {
    void setSelectedSwitchable(String selectedSwitchable);

    ChartCollection createChartCollection(BIDimension[] dims, BISumaryTarget[] targets, String targetSwitchable);

    TableData createTableData(BIDimension[] rDimensions, BISumaryTarget[] targets, Map sortMap, BITargetBind targetBind, BIDesignSessionIDInfo sessionInfo);

}
