package com.fr.bi.report.widget.chart;

import com.fr.base.FRContext;
import com.fr.base.TableData;
import com.fr.bi.cube.engine.exception.NoneAccessablePrivilegeException;
import com.fr.bi.cube.engine.index.loader.CubeIndexLoader;
import com.fr.bi.cube.engine.io.CubeUtils;
import com.fr.bi.design.session.BIDesignSessionIDInfo;
import com.fr.bi.report.data.dimension.BIDimension;
import com.fr.bi.report.data.target.BISumaryTarget;
import com.fr.bi.report.widget.BIChartDefine;
import com.fr.bi.report.widget.BITargetBind;
import com.fr.bi.report.widget.chart.style.ChartStyle;
import com.fr.chart.chartattr.Chart;
import com.fr.chart.chartattr.ChartCollection;
import com.fr.chart.chartattr.ChartFactory;
import com.fr.chart.chartdata.ChartSummaryColumn;
import com.fr.chart.chartdata.MoreNameCDDefinition;
import com.fr.chart.chartdata.TopDefinition;
import com.fr.general.ComparatorUtils;
import com.fr.json.JSONArray;
import com.fr.json.JSONObject;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

/**
 * A horizontal bar chart of one target. Its settings are the "view" of the widget: "dimension"
 * (the names of the category dimension and, optionally, the series dimension), "target" (the name
 * of the target, or a list for the charts of several targets) and "style". The other BI charts
 * build on this one and change the chart type, the targets and the data definition.
 */
public class TiaoOneTargetChart extends BIAbstractChart {

	/**
	 * Default values used until a parse sets them. A parse without a key keeps the earlier value.
	 */
	protected String[] dimensionNames = new String[0];
	protected String[] targetNames = new String[0];
	protected String selectedSwitchable;

	public void parseJSON(JSONObject jo) throws Exception {
		if (jo.has("dimension")) {
			// A single string counts as a list of one name.
			dimensionNames = toNames(jo.get("dimension"));
		}
		if (jo.has("target")) {
			targetNames = toNames(jo.get("target"));
		}
		if (jo.has("style")) {
			// Subclasses replace this style with their own after calling this parse.
			this.style = new ChartStyle();
			this.style.parseJSON(jo.getJSONObject("style"));
		}
	}

	private static String[] toNames(Object o) throws Exception {
		if (o instanceof JSONArray) {
			JSONArray ja = (JSONArray) o;
			String[] names = new String[ja.length()];
			for (int i = 0; i < names.length; i++) {
				names[i] = ja.getString(i);
			}
			return names;
		}
		// Example: "sales" gives {"sales"}. A null value gives no names.
		return o == null ? new String[0] : new String[]{o.toString()};
	}

	public void setSelectedSwitchable(String selectedSwitchable) {
		this.selectedSwitchable = selectedSwitchable;
	}

	/**
	 * The BI chart type (BIConstant.CHART) the target is drawn with.
	 */
	protected int getChartType(BISumaryTarget target) {
		return com.fr.bi.data.BIConstant.CHART.TIAO;
	}

	/**
	 * The chart draws only its first target.
	 */
	protected BISumaryTarget[] chartTargets(BISumaryTarget[] targets) {
		// With no target names, all targets are kept here, so the first target of the widget is
		// drawn.
		BISumaryTarget[] used = pick(targets, targetNames);
		return used.length > 1 ? new BISumaryTarget[]{used[0]} : used;
	}

	/**
	 * The category dimension first, then the series dimension of a one-target chart.
	 */
	protected BIDimension[] chartDimensions(BIDimension[] dimensions) {
		// Follows the order of dimensionNames. Unlike targets, no names means no dimensions.
		return (BIDimension[]) pickNames(dimensions, dimensionNames).toArray(new BIDimension[0]);
	}

	private static BISumaryTarget[] pick(BISumaryTarget[] targets, String[] names) {
		if (names.length == 0) {
			return targets;
		}
		return (BISumaryTarget[]) pickNames(targets, names).toArray(new BISumaryTarget[0]);
	}

	private static List pickNames(Object[] all, String[] names) {
		List list = new ArrayList();
		for (int i = 0; i < names.length; i++) {
			for (int j = 0; j < all.length; j++) {
				// A dimension and a target are matched by name alike. The first match wins, so a
				// repeated name picks the same element again.
				String name = all[j] instanceof BIDimension ? ((BIDimension) all[j]).getName() : ((BISumaryTarget) all[j]).getName();
				if (all[j] != null && ComparatorUtils.equals(name, names[i])) {
					list.add(all[j]);
					break;
				}
			}
		}
		return list;
	}

	/**
	 * The data of the chart: a row for each group of the category (and series) dimension, with
	 * the values of the targets; null when there is no target or the session may not use a field.
	 */
	public TableData createTableData(BIDimension[] dimensions, BISumaryTarget[] targets, Map filterMap, BITargetBind targetBind, BIDesignSessionIDInfo info) {
		BIDimension[] used = chartDimensions(dimensions);
		// The first picked dimension is the category and the second is the series. A third or
		// later dimension is ignored.
		BIDimension[] category = used.length > 0 ? new BIDimension[]{used[0]} : new BIDimension[0];
		BIDimension[] series = used.length > 1 ? new BIDimension[]{used[1]} : new BIDimension[0];
		BISumaryTarget[] chartTargets = chartTargets(targets);
		try {
			// All the widget's dimensions are passed along with the chart's own, and the chart
			// targets fill both target arguments.
			return CubeIndexLoader.getInstance().loadChartData(category, series, dimensions, chartTargets, chartTargets,
					filterMap, targetBind, info.getSessionID(), info.isShowAllValue());
		} catch (NoneAccessablePrivilegeException e) {
			// Missing privilege is logged as info and gives no data, not an error.
			FRContext.getLogger().info("no privilege on a field of the chart");
			return null;
		}
	}

	public ChartCollection createChartCollection(BIDimension[] dims, BISumaryTarget[] targets, String targetSwitchable) {
		BISumaryTarget[] chartTargets = chartTargets(targets);
		// The chart type comes from the first charted target. With no target, it is a bar chart.
		BIChartDefine define = CubeUtils.getChartDefine(chartTargets.length > 0 ? getChartType(chartTargets[0]) : com.fr.bi.data.BIConstant.CHART.BAR);
		Chart chart;
		try {
			// The chart is a clone of the factory's entry, so the style applied below changes only
			// this chart.
			chart = (Chart) ChartFactory.getChartTypes(define.getPlotType())[define.getSubType()].clone();
		} catch (CloneNotSupportedException e) {
			// Rethrown unchecked, because the signature declares no exception.
			throw new RuntimeException(e);
		}
		dealWithChartStyle(chart.getPlot());
		ChartCollection cc = new ChartCollection(chart);
		BIDimension[] used = chartDimensions(dims);
		// With no dimension, the category name is null.
		cc.setFilterDefinition(createDefinition(used.length > 0 ? used[0].getName() : null, chartTargets,
				targetSwitchable == null ? selectedSwitchable : targetSwitchable));
		return cc;
	}

	/**
	 * The values of the targets by category.
	 */
	protected TopDefinition createDefinition(String category, BISumaryTarget[] targets, String targetSwitchable) {
		MoreNameCDDefinition definition = new MoreNameCDDefinition();
		definition.setCategoryName(category);
		ChartSummaryColumn[] columns = new ChartSummaryColumn[targets.length];
		for (int i = 0; i < targets.length; i++) {
			// The target name is both the column read and the name shown for the series.
			columns[i] = new ChartSummaryColumn(targets[i].getName(), targets[i].getName());
		}
		definition.setChartSummaryColumn(columns);
		return definition;
	}
}
