/*
 * Builds the cell grid for a detail table. It first picks which rows of the target table to show,
 * using a GroupValueIndex that covers all rows or only the rows a parent summary widget's
 * dimension filters to. It writes a header row of view-dimension names. Then it walks the index
 * and, for each shown row, follows each distinct relation path to a row in the connected table and
 * asks each column's dimension for its value. The result is indexed [column][row], with row 0
 * holding the headers and data starting at row 1.
 */
package com.fr.bi.cube.engine.report.detail;

import com.fr.bi.aconfig.BITableRelation;
import com.fr.bi.cube.engine.exception.NoneAccessablePrivilegeException;
import com.fr.bi.cube.engine.index.BrokenTraversalAction;
import com.fr.bi.cube.engine.index.GroupValueIndex;
import com.fr.bi.cube.engine.index.LargeGroupValueIndex;
import com.fr.bi.cube.engine.index.base.DirectTableConnection;
import com.fr.bi.cube.engine.index.loader.CubeIndexLoader;
import com.fr.bi.cube.engine.index.loader.TableIndex;
import com.fr.bi.cube.engine.io.CubeUtils;
import com.fr.bi.cube.engine.report.CBBoxElement;
import com.fr.bi.cube.engine.report.CBCell;
import com.fr.bi.cube.engine.report.sumary.BIEngineExecutor;
import com.fr.bi.cube.engine.report.sumary.CubeExecutor;
import com.fr.bi.cube.engine.store.BITableKey;
import com.fr.bi.cube.engine.store.ColumnKey;
import com.fr.bi.data.BIAbstractFieldDefine;
import com.fr.bi.design.session.BIDesignSessionIDInfo;
import com.fr.bi.report.BIReport;
import com.fr.bi.report.data.BIStyleTarget;
import com.fr.bi.report.data.detailtarget.BIDetailTarget;
import com.fr.bi.report.data.detailtarget.EmptyDetailDimension;
import com.fr.bi.report.data.target.BIDimensionTarget;
import com.fr.bi.report.data.target.BISumaryTarget;
import com.fr.bi.report.data.target.style.TargetStyle;
import com.fr.bi.report.widget.BISumaryWidget;
import com.fr.bi.report.widget.BITargetBind;
import com.fr.bi.report.widget.BIWidget;
import com.fr.web.core.service.SessionDealWith;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Map.Entry;
import java.util.Set;

public class DetailExecutor implements BIEngineExecutor {
    public final int pagesize = 100;
    private BITableKey target;
    private BIDetailTarget[] otherDimension;
    private String parentWidget;
    private String parentTarget;
    private String sessionID;
    private String[] viewDimension = new String[0];

    public DetailExecutor(BITableKey target, BIDetailTarget[] otherDimension, String[] viewDimension, String parentWidget, String parentTarget, String sessionID) {
        this.target = target;
        this.otherDimension = otherDimension;
        this.viewDimension = viewDimension;
        this.parentWidget = parentWidget;
        this.parentTarget = parentTarget;
        this.sessionID = sessionID;
    }

    @Override
    public CBCell[][] createCellElement() throws NoneAccessablePrivilegeException {
        // An unknown session gets a grid with one empty column rather than an exception.
        BIDesignSessionIDInfo info = (BIDesignSessionIDInfo) SessionDealWith.getSessionIDInfor(sessionID);
        if (info == null) {
            return new CBCell[][]{{}};
        }
        GroupValueIndex gvi = createDetailViewGvi(info, parentWidget, parentTarget, target, info.getBIReport());
        // A null index counts as zero rows; the count is narrowed from the index's type to int.
        int rowCount = (int) (gvi == null ? 0 : gvi.get1PostionCount());
        // Without any view dimensions there are no columns to build, so the empty grid is returned
        // before any lookups.
        if (rowCount < 0 || viewDimension.length == 0) {
            return new CBCell[][]{{}};
        }
        // Unless the session shows all values, output is capped at 8 data rows, e.g. 250 matching
        // rows yield 8.
        if (!info.isShowAllValue()){
            rowCount = Math.min(rowCount, 8);
        }
        // One extra row slot per column holds the header; 3 dimensions with 8 rows give a 3 by 9
        // array.
        final CBCell[][] cells = new CBCell[viewDimension.length][rowCount + 1];
        for (int j = 0; j < viewDimension.length; j++) {
            CBCell cell = new CBCell(viewDimension[j]);
            cell.setColumn(j);
            cell.setRow(0);
            cell.setRowSpan(1);
            cell.setColumnSpan(1);
            cell.setStyle(CubeExecutor.getBITableStyle().getDimensionCellStyle());
            cell.setCellGUIAttr(CubeExecutor.getBITableStyle().getCellAttr());
            List cellElementList = new ArrayList();
            cellElementList.add(cell);
            CBBoxElement element = new CBBoxElement(cellElementList);
            element.setName(viewDimension[j]);
            cell.setBoxElement(element);
            cells[cell.getColumn()][cell.getRow()] = cell;
        }
        final int max = rowCount;
        final int viewLength = viewDimension.length;
        final ColumnKey[] ck = new ColumnKey[viewLength];
        final BIDetailTarget[] dimensions = new BIDetailTarget[viewLength];
        final Map rowMap = new HashMap();
        for (int i = 0; i < viewLength; i++) {
            // Names not found among otherDimension get an EmptyDetailDimension, so every column
            // still has a target and key below.
            dimensions[i] = (BIDetailTarget) CubeUtils.getTargetByName(viewDimension[i], otherDimension);
            if (dimensions[i] == null) {
                dimensions[i] = new EmptyDetailDimension(viewDimension[i]);
            }
            ck[i] = dimensions[i].createSumaryKey();
            BITableRelation[] relations = ck[i].getRelationList();
            // Columns whose relation arrays are equal map to the same RelationKey, so they share
            // one ConnectionRowGetter and its connection chain is built once.
            RelationKey k = new RelationKey(relations);
            if (rowMap.get(k) == null) {
                ConnectionRowGetter r = new ConnectionRowGetter(creatDirectTableConnection(relations));
                rowMap.put(k, r);
            }
        }
        // Headers are already filled, so a null index still returns a header-only grid.
        if (gvi == null) {
            return cells;
        }
        // The action returns true to stop the traversal, which happens once max data rows are
        // written; e.g. with max 8, the ninth callback stops it.
        gvi.BrokenableTraversal(new BrokenTraversalAction() {

            int currentCount = 0;

            @Override
            public boolean actionPerformed(int row) {
                if (currentCount == max) {
                    return true;
                }
                // Each distinct relation path is resolved to a connected row once per source row,
                // then shared by every column on that path.
                Map rowValueMap = new HashMap();
                Set set = rowMap.entrySet();
                Iterator it = set.iterator();
                while (it.hasNext()) {
                    Entry<RelationKey, ConnectionRowGetter> ent = (Entry<RelationKey, ConnectionRowGetter>) it.next();
                    ConnectionRowGetter r = ent.getValue();
                    rowValueMap.put(ent.getKey(), new Integer(r.getConnectedRow(row)));
                }
                for (int m = 0; m < viewLength; m++) {
                    // A new key is built for lookup, relying on RelationKey equality by owner and
                    // array contents rather than identity.
                    Integer r = ((Integer) rowValueMap.get(new RelationKey(ck[m].getRelationList())));
                    Object detailValue = dimensions[m].createDetailValue(ck[m], r);
                    // A null detail value is shown as NONEVALUE.
                    CBCell cell = new CBCell(detailValue == null ? NONEVALUE : detailValue);
                    // The offset of one skips the header row at index 0.
                    cell.setRow(currentCount + 1);
                    cell.setColumn(m);
                    cell.setRowSpan(1);
                    cell.setColumnSpan(1);
                    cell.setCellGUIAttr(CubeExecutor.getBITableStyle().getCellAttr());
                    List cellElementList = new ArrayList();
                    cellElementList.add(cell);
                    CBBoxElement element = new CBBoxElement(cellElementList);
                    BIDetailTarget target = dimensions[m];
                    // Style-capable targets get a number style chosen from the value, then their
                    // own TargetStyle, if any, may change it; other targets use the dimension
                    // style.
                    if (target instanceof BIStyleTarget) {
                        cell.setStyle(CubeExecutor.getBITableStyle().getNumberCellStyle(detailValue));
                        BIStyleTarget styleTarget = (BIStyleTarget) target;
                        element.setName(styleTarget.getName());
                        TargetStyle style = styleTarget.getStyle();
                        if (style != null) {
                            style.changeCellStyle(cell);
                        }
                    } else {
                        cell.setStyle(CubeExecutor.getBITableStyle().getDimensionCellStyle());
                    }
                    element.setType(2);
                    cell.setBoxElement(element);
                    cells[cell.getColumn()][cell.getRow()] = cell;
                }
                currentCount++;
                return false;
            }
        });
        return cells;
    }

    /**
     * Creates connections from the last relation back to the first, linking each new one as next
     * of the one made before. It then follows getLast from the last-created connection until it
     * returns null, and returns that connection. For relations [A, B], B is made first,
     * B.setNext(A) is called, and the walk starts from A. An empty array returns null.
     */
    public static DirectTableConnection creatDirectTableConnection(BITableRelation[] relations) {
        DirectTableConnection last = null;
        for (int i = relations.length; i > 0; i--) {
            DirectTableConnection connection = createConnection(relations[i - 1]);
            if (last != null) {
                last.setNext(connection);
            }
            last = connection;
        }
        DirectTableConnection result = last;
        while (result != null && result.getLast() != null) {
            result = result.getLast();
        }
        return result;
    }

    /**
     * Pairs the foreign-key field and its field index with the primary-key field and its index,
     * both taken from the CubeIndexLoader singleton.
     */
    private static DirectTableConnection createConnection(BITableRelation relation) {
        BIAbstractFieldDefine primaryKey = relation.getPrimaryKey();
        BIAbstractFieldDefine foreignKey = relation.getForeignKey();

        return new DirectTableConnection(
                foreignKey,
                CubeIndexLoader.getInstance().getFieldIndex(foreignKey),
                primaryKey,
                CubeIndexLoader.getInstance().getFieldIndex(primaryKey));
    }

    /**
     * Falls back to an index of all target-table rows when there is no parent widget, when the
     * parent is not a summary widget, when the parent target is not a dimension, and when the
     * filter index comes back null.
     */
    private GroupValueIndex createDetailViewGvi(BIDesignSessionIDInfo info, String parentWidget, String parentTarget, BITableKey target, BIReport report) {
        TableIndex tableIndexInfo = CubeIndexLoader.getInstance().getTableIndex(target);

        //处理明细表
        if (parentWidget == null) {
            return LargeGroupValueIndex.createAllShowIndex(tableIndexInfo.getRowCount());
        }

        BIWidget widget0 = report.getWidgetByName(parentWidget);

        if (!(widget0 instanceof BISumaryWidget)) {
            return LargeGroupValueIndex.createAllShowIndex(tableIndexInfo.getRowCount());
        }
        BISumaryWidget widget = (BISumaryWidget) widget0;

        GroupValueIndex vi = null;
        // An unknown target name gives null, which fails the instanceof test and so selects all
        // rows.
        BISumaryTarget sumaryTarget = (BISumaryTarget) CubeUtils.getTargetByName(parentTarget, widget.getTargets());
        if (sumaryTarget instanceof BIDimensionTarget) {
            vi = CubeIndexLoader.getInstance().createFilterIndexCK(
                    widget.getFilterMap(),
                    info,
                    widget.getDimensions(),
                    (BIDimensionTarget) sumaryTarget,
                    sumaryTarget.createSumaryKey(),
                    new BITargetBind(parentWidget, sumaryTarget.getName()),
                    sessionID);
            if (vi == null) {
                vi = LargeGroupValueIndex.createAllShowIndex(tableIndexInfo.getRowCount());
            }
        } else {
            vi = LargeGroupValueIndex.createAllShowIndex(tableIndexInfo.getRowCount());
        }
        return vi;
    }

    /**
     * Identifies a relation path by the owning executor plus the contents of its relation array;
     * it is used as the key for shared row getters.
     */
    private class RelationKey {
        private BITableRelation[] relation;

        private RelationKey(BITableRelation[] relation) {
            this.relation = relation;
        }

        @Override
        public int hashCode() {
            final int prime = 31;
            int result = 1;
            // Mixes the owner's hash with the array's hash so that keys from different executors
            // are kept apart.
            result = prime * result + getOwner().hashCode();
            result = prime * result + CubeUtils.hashCode(relation);
            return result;
        }

        @Override
        public boolean equals(Object obj) {
            if (this == obj)
                return true;
            if (obj == null)
                return false;
            if (getClass() != obj.getClass())
                return false;
            RelationKey other = (RelationKey) obj;

            if (!getOwner().equals(other.getOwner())) {
                return false;
            }
            if (!Arrays.equals(relation, other.relation)) {
                return false;
            }
            return true;
        }

        /**
         * Exposes the enclosing executor so that equals and hashCode can include it.
         */
        private DetailExecutor getOwner() {
            return DetailExecutor.this;
        }
    }
}
