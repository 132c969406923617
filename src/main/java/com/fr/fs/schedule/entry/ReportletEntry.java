/*
 * An entry that points at a report or form file by path, with a display mode (showType) and
 * optional transmitted parameters. It builds JSON in two forms: a display form for tree nodes, and
 * a full config that also carries the path and parameters. parseJSON reads that full form back.
 * Equality and hashing cover path, showType, parameters and sortindex on top of the base
 * properties. TABLE_MAPPER stores these fields in fr_reportletentry.
 */
package com.fr.fs.schedule.entry;

import com.fr.data.core.db.dml.Table;
import com.fr.data.core.db.tableObject.ColumnSize;
import com.fr.data.dao.CommonFieldColumnMapper;
import com.fr.data.dao.FieldColumnMapper;
import com.fr.data.dao.ObjectTableMapper;
import com.fr.data.dao.PrimaryKeyFCMapper;
import com.fr.general.ComparatorUtils;
import com.fr.json.JSONArray;
import com.fr.json.JSONException;
import com.fr.json.JSONObject;
import com.fr.web.platform.TransmitParameters;
import com.fr.web.platform.entry.BaseEntry;

import java.sql.Types;

/**
 * ReportletEntry
 */
public class ReportletEntry extends BaseEntry {
    public static final String TYPE_PREFIX = "2";

    /**
     * Sets the path to the empty string rather than leaving the field's null default, so the
     * endsWith tests in isForm and the JSON builders have a string to test.
     */
    public ReportletEntry() {
        this("");
    }


    /**
     * Calls no base constructor with arguments, so the base no-argument constructor runs and only
     * the path is set.
     */
    public ReportletEntry(String webletPath) {
        this.setWebletPath(webletPath);
    }


    public ReportletEntry(String nodePath, String folder, String webletPath) {
        super(nodePath, folder);
        this.webletPath = webletPath;
    }


    /**
     * 节点显示菜单
     *
     * @return JSONObject
     * @throws JSONException 解析异常
     */
    public JSONObject createShowJSONConfig()
            throws JSONException {
        // The icon is "frm" when the path ends in frm or form, and "cpt" otherwise: "a/b.frm"
        // gives frm, "a/b.cpt" gives cpt. Unlike createJSONConfig, this form leaves out the path
        // and the parameters.
        JSONObject jo = super.createJSONConfig();
        String iconStr = "cpt";
        if (webletPath.endsWith("frm") || webletPath.endsWith("form")) {
            iconStr = "frm";
        }
        jo.put("nodeicon", iconStr);
        jo.put("showType", showType);
        return jo;
    }

    /**
     * 判断是否是表单
     */

    public boolean isForm() {
        // A plain suffix test, the same one used for the icon, so both "x.frm" and "sales_form"
        // count as forms.
        return webletPath.endsWith("frm") || webletPath.endsWith("form");
    }

    public JSONObject createJSONConfig()
            throws JSONException {
        JSONObject jo = super.createJSONConfig();
        String iconStr = "cpt";
        if (webletPath.endsWith("frm") || webletPath.endsWith("form")) {
            iconStr = "frm";
        }
        jo.put("nodeicon", iconStr);
        jo.put("showType", showType);
        jo.put("path", getWebletPath());

        // The parameters key is written only when parameters exist and are non-empty. parseJSON
        // therefore treats that key as optional.
        if (transmitParameters != null) {
            if (transmitParameters.size() > 0) {

                jo.put(TRANSMITPARAMETERS, transmitParameters.createJSON());
            }
        }
        return jo;
    }


    public boolean isReportletWrite() {
        return showType == ReportletEntry.SHOW_TYPE.WRITE;
    }


    public boolean isReportletView() {
        return showType == ReportletEntry.SHOW_TYPE.VIEW;
    }


    public boolean isReportletPage() {
        return showType == ReportletEntry.SHOW_TYPE.PAGE;
    }


    public void setShowType(int showType) {
        this.showType = showType;
    }


    public void setWebletPath(String webletPath) {
        this.webletPath = webletPath;
    }


    public int getShowType() {
        return showType;
    }


    public String getWebletPath() {
        return this.webletPath;
    }

    @Override
    protected int hashCode4Properties() {
        // Combines the parts with multiplier 31 in a fixed order: base hash, showType, path hash,
        // parameters hash and folded sortindex. A null path or null parameters adds 0. These are
        // the same properties equals4Properties compares.
        int count = super.hashCode4Properties();
        count = this.prime * count + this.showType;
        count = this.prime * count + (this.webletPath == null ? 0 : this.webletPath.hashCode());
        count = this.prime * count + (this.transmitParameters == null ? 0 : this.transmitParameters.hashCode());
        count = this.prime * count + (int) (this.sortindex ^ (this.sortindex >>> 32));

        return count;
    }

    @Override
    public boolean equals4Properties(Object obj) {
        if (!(obj instanceof ReportletEntry)) {
            return false;
        }
        if (!super.equals4Properties(obj)) {
            return false;
        }
        ReportletEntry other = (ReportletEntry) obj;
        // Short-circuits: a path mismatch returns false before showType, parameters and sortindex
        // are checked.
        if (!ComparatorUtils.equals(other.getWebletPath(), this.getWebletPath())) {
            return false;
        }
        return other.showType == this.showType
                && ComparatorUtils.equals(other.transmitParameters, this.transmitParameters)
                && this.sortindex == other.sortindex;
    }

    @Override
    public Object clone()
            throws CloneNotSupportedException {
        // Clones the parameters separately so the copy gets its own TransmitParameters object
        // instead of sharing this entry's.
        ReportletEntry re = (ReportletEntry) super.clone();
        if (this.transmitParameters != null) {
            re.transmitParameters = (TransmitParameters) this.transmitParameters.clone();
        }
        return re;
    }

    public String getTypePrefix() {
        return TYPE_PREFIX;
    }


    public TransmitParameters getTransmitParameters() {
        return this.transmitParameters;
    }


    public void setTransmitParameters(
            TransmitParameters tps) {
        this.transmitParameters = tps;
    }


    /**
     * The base fields, path and showType are read first. The parameter array is optional: any
     * exception while fetching it is swallowed, and the current parameters are then left as they
     * were.
     */
    public void parseJSON(JSONObject jo) throws JSONException {
        super.parseJSON(jo);

        this.setWebletPath(jo.getString("path"));
        this.setShowType(jo.getInt("showType"));

        JSONArray tpj = null;
        try {
            tpj = jo.getJSONArray(TRANSMITPARAMETERS);
        } catch (Exception ignore) {
        }
        if (tpj != null) {
            TransmitParameters tps = TransmitParameters.parseJSON(tpj);
            this.setTransmitParameters(tps);
        }
    }


    /**
     * Entry type 2 pairs with TYPE_PREFIX "2".
     */
    public int getEntryType() {
        return 2;
    }

    /**
     * Defaults to PAGE (1) until setShowType or parseJSON changes it.
     */
    private int showType = com.fr.fs.schedule.entry.ReportletEntry.SHOW_TYPE.PAGE;

    private int prime = 31;

    private String webletPath = null;

    private TransmitParameters transmitParameters = null;

    /**
     * Display modes stored in the isView column: WRITE 0, PAGE 1, VIEW 2. The isReportlet* checks
     * compare showType against these values.
     */
    public static class SHOW_TYPE {
        public static final int WRITE = 0;
        public static final int PAGE = 1;
        public static final int VIEW = 2;
    }

    private static final long serialVersionUID = 1L;

    public static final String TABLE_NAME = "fr_reportletentry";
    public static final String TRANSMITPARAMETERS = "transmitParameters";
    public static final String ISVIEW = "isView";
    public static final String COLUMN_WEBLETPATH = "reportletPath";

    /**
     * SQL types used by the column mappings below. showType is persisted as an INTEGER under the
     * isView column name.
     */
    public static final int TRANSMITPARAMETERSTYPE = java.sql.Types.VARCHAR;
    public static final int ISVIEWTYPE = java.sql.Types.INTEGER;
    public static final int REPORTLETPATHTYPE = java.sql.Types.VARCHAR;

    /**
     * webletPath maps to the reportletPath column and showType to isView (size 5). The parameters
     * go to a VARCHAR(1023) column through TransmitParameters.TRANPARAM_VALUE_MAPPER, which turns
     * the object into a column value.
     */
    public final static ObjectTableMapper TABLE_MAPPER = new ObjectTableMapper(ReportletEntry.class, new Table(TABLE_NAME), new FieldColumnMapper[] {new PrimaryKeyFCMapper("id", Types.INTEGER, new ColumnSize(10))
                                                                                                                                                       , new CommonFieldColumnMapper("parentId", Types.INTEGER, "parent", new ColumnSize(10), false)
            , new CommonFieldColumnMapper("displayName", Types.VARCHAR, "name", new ColumnSize(255), false)
            , new CommonFieldColumnMapper("webletPath", REPORTLETPATHTYPE, COLUMN_WEBLETPATH, new ColumnSize(255), false)
            , new CommonFieldColumnMapper("description", Types.VARCHAR, "description", new ColumnSize(255), true)
            , new CommonFieldColumnMapper("showType", ISVIEWTYPE, ISVIEW, new ColumnSize(5), false)
            , new CommonFieldColumnMapper(TRANSMITPARAMETERS, TRANSMITPARAMETERSTYPE, TRANSMITPARAMETERS, new ColumnSize(1023)
            , true, TransmitParameters.TRANPARAM_VALUE_MAPPER)
            , new CommonFieldColumnMapper("sortindex", Types.BIGINT, "sortindex", new ColumnSize(10), true)
    }, 0
    );

}
