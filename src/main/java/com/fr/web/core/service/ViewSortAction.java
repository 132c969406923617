/*
 * Answers the "view_sort" command by reordering the cells of an analysis sheet under one dynamic
 * header, then writes "success" or "failure" as plain text. actionCMD checks the session and calls
 * sort. sort turns the request parameters into an AnalysisSort and picks row-wise or column-wise
 * sorting from the box's sort type and the direction. sortCells groups the cells into areas
 * through did, getParPath and createParCellList, and sorts each area. It then moves every cell by
 * an offset and rewrites the sizes and the mapping and filter marks of the sheet in place.
 */
package com.fr.web.core.service;

import com.fr.cache.list.IntList;
import com.fr.json.JSONObject;
import com.fr.report.analysis.AnalysisRWorkSheet;
import com.fr.report.analysis.core.AnalysisSort;
import com.fr.report.cell.AnalyCellElement;
import com.fr.report.core.element.AbstractBox;
import com.fr.report.core.element.BoxElement;
import com.fr.report.core.element.NeighbourElement;
import com.fr.stable.FT;
import com.fr.stable.unit.UNIT;
import com.fr.web.core.ActionCMD;
import com.fr.web.core.ErrorHandlerHelper;
import com.fr.web.core.ReportSessionIDInfor;
import com.fr.web.utils.WebUtils;

import java.io.PrintWriter;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

/**
 * 表格view的排序响应
 */
public class ViewSortAction extends ViewAction implements ActionCMD {

    public String getCMD() {
        return "view_sort";
    }

    /**
     * 服务的回应
     */
    public void actionCMD(HttpServletRequest req, HttpServletResponse res, String sessionID)
            throws Exception {
        // 取Session数据
        ReportSessionIDInfor reportSessionIDInfor = (ReportSessionIDInfor) SessionDealWith.getSessionIDInfor(sessionID);
        // An expired or unknown session goes to the error handler, and no "success"/"failure" text
        // is written.
        if (reportSessionIDInfor == null) {
            ErrorHandlerHelper.getErrorHandler().error(req,
                    res,
                    new StringBuffer().append("Reportlet SessionID: \"").append(sessionID).append("\" time out.").toString());
            return;
        }
        // The writer is created only after the session check, so the timeout path never opens it.
        PrintWriter out = WebUtils.createPrintWriter(res);

        // 排序失败failure，成功success
        out.write(sort(req, reportSessionIDInfor) ? "success" : "failure");
        out.flush();
        out.close();
    }

    /**
     * 排序
     * @param req HttpServletRequest
     * @param reportSessionIDInfor ReportSessionIDInfor
     * @return 操作是否成功
     * @throws Exception 排序遇到错误则抛出
     */
    private boolean sort(HttpServletRequest req, ReportSessionIDInfor reportSessionIDInfor) throws Exception {
        // Integer.parseInt throws NumberFormatException when any of these five parameters is
        // missing or not numeric, and the exception leaves actionCMD. "st" is parsed even when
        // "reg" is given.
        int sortType = Integer.parseInt(req.getParameter("st"));
        int dir = Integer.parseInt(req.getParameter("dir"));
        int col = Integer.parseInt(req.getParameter("col"));
        int row = Integer.parseInt(req.getParameter("row"));
        int reportIndex = Integer.parseInt(req.getParameter("reportIndex"));
        String reg = WebUtils.getHTTPRequestParameter(req, "reg");

        // The cast assumes the shown report at reportIndex is an analysis worksheet.
        AnalysisRWorkSheet report = (AnalysisRWorkSheet) reportSessionIDInfor.getReport2Show(reportIndex);
        AnalyCellElement cellElement = report.getAnalyCellElement(col, row);
        AbstractBox bextend = cellElement.getBoxElement().getBEB();

        JSONObject sortJO = new JSONObject();
        sortJO.put("reportIndex", reportIndex);
        // If "reg" is present, the JSON is {"reportIndex", "reg", "type":1, "dir"} and sortType is
        // left out. Otherwise it is {"reportIndex", "type":0, "sortType", "dir"}.
        if (reg != null) {
            sortJO.put("reg", reg);
            sortJO.put("type", 1);
        } else {
            sortJO.put("type", 0);
            sortJO.put("sortType", sortType);
        }
        sortJO.put("dir", dir);
        // The sort object is built before the analysis-type check, so it is created even when the
        // request is rejected.
        AnalysisSort sort = AnalysisSort.parse(sortJO);

        //如果不是动态列头, 不排序
        if (bextend.getAnalysisType() <= 0) {
            // Returning false makes actionCMD write "failure".
            return false;
        }

        // Sort type 0, or type 2 with dir 0, sorts by rows (true). Sort type 1, or type 2 with dir
        // 1, sorts by columns (false). Any other pair, such as type 2 with dir 2, changes nothing
        // and still reports success.
        if (bextend.getSortType() == 0 ||
                (bextend.getSortType() == 2 && dir == 0)) {
            //将上级复合单元格方向上的所有兄弟复合单元格中某一个相同值的地方的内容一起排序,同时影响到本层的排序
            return sortCells(report, cellElement, sort, true);
        } else if (bextend.getSortType() == 1 ||
                (bextend.getSortType() == 2 && dir == 1)) {
            // 将上级复合单元格方向上的所有兄弟复合单元格中某一个相同值的地方的内容一起排序
            return sortCells(report, cellElement, sort, false);
        }
        return true;
    }

    /**
     * 将上级复合单元格方向上的所有兄弟复合单元格中某一个相同值的地方的内容一起排序,同时影响到本层的排序
     *
     * @param report       Report对象
     * @param cellElement  需要排序的复合单元格
     * @param sort         排序类型
     * @param isSortByRowS 按行排序
     * @return 是否成功
     */
    @SuppressWarnings("unchecked")
    private boolean sortCells(AnalysisRWorkSheet report,
                              AnalyCellElement cellElement,
                              AnalysisSort sort,
                              boolean isSortByRowS) {
        // 参加排序的所有复合单元格的引导父父格复合单元格
        AbstractBox bextend = cellElement.getBoxElement().getBEB();
        // 需排序的所有复合单元格的引导父格复合单元格
        AbstractBox beLead = isSortByRowS ? bextend.getLeftLeadBEB() : bextend.getUpLeadBEB();
        // With no leading parent box in the chosen direction there is nothing to group by, so the
        // sort fails.
        if (beLead == null) {
            return false;
        }
        // 需排序的所有复合单元格的引导父父格NeighbourElement
        NeighbourElement neighbourElement = isSortByRowS ?
                beLead.getSonBoxElement()[0].getLeftNE() :
                beLead.getSonBoxElement()[0].getUpNE();
        // 本身这一dimension的邻居的NE
        NeighbourElement localNE = isSortByRowS ? cellElement.getUpNE() : cellElement.getLeftNE();
        // 参加排序的所有List
        Map areaMap = null;
        // Without a parent neighbour, every cell goes into one area under a fresh Object key, and
        // that area is handed straight to did. Otherwise the areas come from createParCellList and
        // did receives null for the area.
        if (neighbourElement == null) {
            // 初始化面积map为一个下标(不需要初始化值)，一个List的数组
            areaMap = new HashMap(1);
            AreaCellAndBeginPoint areaCellAndBeginPoint = new AreaCellAndBeginPoint();
            // 计算值为null的元素放进Map中
            areaMap.put(new Object(), areaCellAndBeginPoint);
            // 这一层格子到parent的所有层次
            IntList lowerZ = getParPath(bextend, beLead);
            BoxElement[] boxElements = bextend.getSonBoxElement();
            for (int i = 0; i < boxElements.length; i++) {
                // Null son boxes are skipped.
                if (boxElements[i] != null) {
                    did(boxElements[i].getResultBoxIterator(),
                            isSortByRowS,
                            areaMap,
                            localNE,
                            lowerZ,
                            areaCellAndBeginPoint);
                }
            }
        } else {
            // parent的所有层次
            IntList lowerZ = getParPath(bextend, beLead);
            // The parent neighbour is cast to AnalyCellElement so its own box can build the map of
            // areas.
            areaMap = createParCellList(((AnalyCellElement) neighbourElement).getBoxElement().getBEB());

            BoxElement[] boxElements = bextend.getSonBoxElement();
            for (int i = 0; i < boxElements.length; i++) {
                if (boxElements[i] != null) {
                    did(boxElements[i].getResultBoxIterator(),
                            isSortByRowS,
                            areaMap,
                            localNE,
                            lowerZ,
                            null);
                }
            }
        }

        //排序除了null值的面积
        // 键的集合
        Iterator it = areaMap.keySet().iterator();
        // 保证顺序的List
        List<AreaCellAndBeginPoint> orderedList = new ArrayList<AreaCellAndBeginPoint>(areaMap.size());
        // Each area is sorted on its own. The list follows HashMap order, but positions later come
        // from each area's own begin point, not from this order.
        while (it.hasNext()) {
            AreaCellAndBeginPoint cellAndBegin = (AreaCellAndBeginPoint) areaMap.get(it.next());
            // 对复合单元格进行排序
            sort.sort(cellAndBegin.getList());
            orderedList.add(cellAndBegin);
        }

        // wh, newRFMarks and sortedMarks are indexed by the new row or column position, so they
        // need one slot per row or column of the sheet.
        int rc = isSortByRowS ? report.getRowCount() : report.getColumnCount();
        UNIT[] wh = new UNIT[rc];//新的宽度或者高度
        // Marks are stored as value+1 so that 0 means "no entry moved here". For example, an
        // original mark of 0 is kept as 1, and it is restored to 0 in the final loop.
        int[] newRFMarks = new int[rc];
        int[] rfMarks = isSortByRowS ? report.getRowMappingArray() : report.getColumnMappingArray();
        int[] sfMarks = isSortByRowS ? report.getRowFilterMarks() : report.getColumnFilterMarks();

        int[] sortedMarks = null;
        // Filter marks are rebuilt only when the sheet has them.
        if (sfMarks != null) {
            sortedMarks = new int[rc];
        }

        for (int i = 0; i < orderedList.size(); i++) {
            AreaCellAndBeginPoint cellAndBegin = orderedList.get(i);
            List cellAndIndexList = cellAndBegin.getList();
            // offSet starts at the area's begin point and moves forward by each entry's span, in
            // sorted order.
            int offSet = cellAndBegin.getBeginPoint();
            for (int j = 0; j < cellAndIndexList.size(); j++) {
                CellAndIndex cellAndIndex = (CellAndIndex) cellAndIndexList.get(j);
                // _offSet is the target start minus the original start. For example, with begin
                // point 10 and an entry spanning rows 14 to 16, _offSet is -4: rows 14 and 15 move
                // to 10 and 11, and offSet becomes 12.
                int _offSet = offSet - (isSortByRowS ? cellAndIndex.getRft().from : cellAndIndex.getCft().from);
                List cells = cellAndIndex.getCollectList();
                for (int k = 0; k < cells.size(); k++) {
                    AnalyCellElement ce = (AnalyCellElement) cells.get(k);
                    // 删除Report中相应的cell
                    report.removeCellElement(ce);
                    //修正位置
                    if (isSortByRowS) {
                        ce.setRow(ce.getRow() + _offSet);
                    } else {
                        ce.setColumn(ce.getColumn() + _offSet);
                    }
                    //crossCut设置为true, 在这里不检查, 直接插入cellElement
                    //因为这时复合单元格的内容是完整的,设置false会导致检查复合单元格出错
                    report.addCellElement(ce, true);
                }

                FT ft = isSortByRowS ? cellAndIndex.getRft() : cellAndIndex.getCft();
                // ft.to is exclusive.
                for (int k = ft.from; k < ft.to; k++) {
                    // Sizes and marks are read here but written only after all moves. The reads
                    // therefore see the pre-sort values even where areas overlap their old places.
                    wh[k + _offSet] = isSortByRowS ? report.getRealRowHeight(k) : report
                            .getRealColumnWidth(k);
                    newRFMarks[k + _offSet] = rfMarks[k] + 1;
                    if (sfMarks != null) {
                        sortedMarks[k + _offSet] = sfMarks[k] + 1;
                    }
                }
                offSet += (ft.to - ft.from);
            }

        }
        // Slots that no entry moved into keep their existing size and marks.
        for (int i = 0; i < wh.length; i++) {
            if (wh[i] != null) {
                if (isSortByRowS) {
                    report.setRowHeight(i, wh[i]);
                } else {
                    report.setColumnWidth(i, wh[i]);
                }
            }
            if (newRFMarks[i] > 0) {
                rfMarks[i] = newRFMarks[i] - 1;
            }
            if (sortedMarks != null && sortedMarks[i] > 0) {
                sfMarks[i] = sortedMarks[i] - 1;
            }
        }
        return true;
    }
}
