/*
 * Applies row edits to a fill-in report held in a report session: inserting rows (normal or view
 * style), deleting or restoring a record, and deleting a list of cells. Each public entry parses
 * cell coordinates and counts from request parameters, finds the WriteECReport by reportIndex,
 * applies the edit, recalculates, and writes one JSON object to the response through response. For
 * insert and delete, shouldReload decides whether the client can patch rows locally; if so the
 * reply carries rendered HTML or the deleted range plus merged-cell positions, otherwise insert
 * returns only the cell to select and delete returns no patch data. Errors raised by the edit go
 * into an "exception" key, while parameter parsing errors escape the method.
 */
package com.fr.web.core.service;

import com.fr.general.ComparatorUtils;
import com.fr.json.JSONArray;
import com.fr.json.JSONException;
import com.fr.json.JSONObject;
import com.fr.report.ECReport;
import com.fr.report.Report;
import com.fr.report.ResultReport;
import com.fr.report.WriteECReport;
import com.fr.report.cell.Cell;
import com.fr.report.cell.CellElement;
import com.fr.report.cell.TemplateCellElement;
import com.fr.report.cell.cellattr.highlight.AbstractStyleHighlightAction;
import com.fr.report.cell.cellattr.highlight.DefaultHighlight;
import com.fr.report.cell.cellattr.highlight.Highlight;
import com.fr.report.cell.cellattr.highlight.HighlightGroup;
import com.fr.report.cellcase.CellCase;
import com.fr.report.core.element.ExpandableCell;
import com.fr.report.core.element.ReportElementContext;
import com.fr.report.elementcase.ElementCase;
import com.fr.report.stable.ReportSettings;
import com.fr.report.worksheet.CalculatableResWorkSheet;
import com.fr.stable.ColumnRow;
import com.fr.stable.html.Tag;
import com.fr.stable.unit.UNIT;
import com.fr.web.core.HTMLWriter;
import com.fr.web.core.ReportRepositoryDeal;
import com.fr.web.core.ReportSessionIDInfor;
import com.fr.web.core.chwriter.WriteCellWriter;
import com.fr.web.core.reportcase.WebElementReportCase;
import com.fr.web.utils.WebUtils;
import com.fr.write.AppendRowData;
import com.fr.write.WriteException;

import java.awt.Rectangle;
import java.io.IOException;
import java.io.PrintWriter;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

/**
 * 插入更新记录
 * 
 */
public abstract class InsertUpdateService {

    /**
	 * 数据插入记录
	 * @param sessionIDInfor 会话
	 * @param req 请求
	 * @param res 响应
	 * @throws Exception 
	 * 
	 */
    public static void insertRecord(ReportSessionIDInfor sessionIDInfor, HttpServletRequest req, HttpServletResponse res)
            throws Exception {
    	// Normal path: coordinates come from "ccolumn"/"crow" and the reply may carry patch HTML.
    	smartInsertRecord(sessionIDInfor, req, res, false);
    }

    /**
	 * View处的插入行操作。
	 * @param res 响应
	 * @throws Exception 
	 * 
	 */
    public static void simpleInsertRecord(ReportSessionIDInfor sessionIDInfor, HttpServletRequest req, HttpServletResponse res)
            throws Exception {
    	// View path: coordinates come from "ccols"/"crows" and the reply carries no selection or
    	// patch data.
    	smartInsertRecord(sessionIDInfor, req, res, true);
    }
    
    /**
	 * 添加记录
	 * @param sessionIDInfor 会话
	 * @param req 请求
	 * @param res 响应
	 * @param isViewInsert 是否是View插入
	 * @throws Exception 
	 * 
	 */
    public static void smartInsertRecord(ReportSessionIDInfor sessionIDInfor, HttpServletRequest req, HttpServletResponse res,
			boolean isViewInsert) throws Exception {
    	   
    	int col = 0;
    	int row = 0;
    	
    	int col_ern = 0;
    	int row_ern = 0;
    	
    	if (isViewInsert) {
    		// Integer.parseInt throws on a missing or non-numeric parameter before any JSON is
    		// built, so such a request ends with the exception and no response body.
    		col_ern = Integer.parseInt(WebUtils.getHTTPRequestParameter(req, "ccols"));    	
    		row_ern = Integer.parseInt(WebUtils.getHTTPRequestParameter(req, "crows"));
    	}
    	else {
    		col = Integer.parseInt(WebUtils.getHTTPRequestParameter(req, "ccolumn"));
    		row = Integer.parseInt(WebUtils.getHTTPRequestParameter(req, "crow"));
    	}
        
        // Boolean.valueOf gives false for anything but a case-insensitive "true", including a
        // missing parameter.
        boolean after = Boolean.valueOf(WebUtils.getHTTPRequestParameter(req, "beforePoint"))
                .booleanValue();
        int cnt = Integer.parseInt(WebUtils.getHTTPRequestParameter(req, "count"));
        // If the report at reportIndex is not a WriteECReport the edit is skipped and an empty
        // JSON object is written.
        WriteECReport wer = getWriteECReport(sessionIDInfor, req);
        JSONObject jo = new JSONObject();
        if (wer != null) {
            try {
            	
            	AppendRowData ard = null;
            	if (isViewInsert) {
					ard = wer.simpleAppendData(
									ColumnRow.valueOf(col_ern, row_ern),after, 	
									cnt, false);
				}
            	else {
					ard = wer.appendData(ColumnRow.valueOf(col, row),after, cnt);
				}
                
                
                // Cell to select after the insert; when it is null an empty fec object is sent.
                ColumnRow fec = ard.getFeCell();
                
	            if (!isViewInsert) {
	            	 
	            	 List cells = null;
	            	 // Row count, direction and reference cell are taken from the append result
	            	 // before the recalculation below.
	            	 int rowIn = ard.getInsertRowCount();
	            	 int directorold = ard.getDirector();
	                 ColumnRow referRow = ard.getAppendCell();	                 
	                 wer.recalculate(null, sessionIDInfor.getParameterMap4Execute());
	                 // Any insert of more than one row (cnt other than 1) also takes the reload
	                 // branch, so count 3 returns only fec even when the layout would allow a
	                 // local patch.
	                 if (shouldReload(referRow.getRow(), wer, directorold) || cnt != 1) {
		
	                 	JSONObject fecJo = new JSONObject();
                    
                    	if (fec != null) {
                        	fecJo.put("col", fec.column);
                        	fecJo.put("row", fec.row);
                    	}
                    
                    	jo.put("fec", fecJo);
                 	} else {
                 		ajaxInsert(sessionIDInfor, req, wer, jo, fec, cells, rowIn, referRow);
                 	}
	           } 
            } catch (Exception e) {
                // Catches failures from append, recalculation or rendering; keys already put into
                // jo, such as fec, stay in the response next to the message.
                jo.put("exception", e.getMessage());
            }
       }
        
       response(res, jo);
    }
   
    /**
     * True when the client must redraw the whole report instead of patching rows: a write-frozen
     * cell is set, the direction argument equals 1, a template cell starting on the mapped row
     * spans several rows, the grid's row referedRow holds a multi-row cell, or the workbook has
     * more than one report. Any single condition is enough.
     */
    private static boolean shouldReload(int referedRow, WriteECReport wer, int viewTableDir) {
    	return getFrozenColumnRow(wer) != null ||				//有冻结列
        		viewTableDir == 1 ||
        		hasSpecialCell(referedRow, wer) ||				//有合并格
        		getExpandCells(getCellCase(wer), referedRow).size() > 0 || //有父格的参照刷新格
        		wer.getBook().getReportCount() > 1	; 			
    }
    
    /**
     * Reads the expand direction from the template of the cell's parent box; the grid entry at
     * (col, row) must be an ExpandableCell or the cast throws ClassCastException.
     */
    private static byte getCellExpandDirector(WriteECReport wer, int col, int row) {
    	ReportElementContext context = getSe(wer);
		ExpandableCell reb = (ExpandableCell) context.getCellGrid().get(
				col, row);
		
		return reb.getParentBox().getTemplateCellElement().getCellExpandAttr()
				.getDirection();
    }

	/**
	 * Maps the grid row to a row position with getRowPosition, then scans every cell of every
	 * element case of the report for one that starts on that row and spans more than one row,
	 * stopping at the first match.
	 */
	private static boolean hasSpecialCell(int rowRefer, WriteECReport wer) {
		final int rowIndex = getSe(wer).getCellGrid().getRowPosition(rowRefer);
        for (Iterator iterator = getSe(wer).getReport()
				.iteratorOfElementCase(); iterator.hasNext();) {
        	ElementCase ec = (ElementCase) iterator.next();
        	for (Iterator iterator2 = ec.cellIterator(); iterator2.hasNext();) {
				CellElement ce = (CellElement) iterator2.next();
				if (ce.getRow() == rowIndex && ce.getRowSpan() > 1) {
					return true;
				}
			}
			
		}
		return false;
	}
    
    private static boolean hasStyleHighlightAction(CellElement ce) {
		if (ce instanceof TemplateCellElement) {
			HighlightGroup hg = ((TemplateCellElement) ce).getHighlightGroup();
			if (hg != null) {
				for (int i = 0, len = hg.size(); i < len; i++) {
					Highlight highlight= hg.getHighlight(i);
					if (!(highlight instanceof DefaultHighlight)) {
						continue;
					}
					
					DefaultHighlight dh = (DefaultHighlight) highlight;
					for (int j = 0; j < dh.actionCount(); ++j)
					if (dh.getHighlightAction(j) instanceof AbstractStyleHighlightAction)
						return true;
				}
			}
		}
		return false;
	}

    
    /**
     * Uses getResultReport, unlike getWriteEcReport which uses getReport; both return null when
     * the report is not a WriteECReport.
     */
    private static WriteECReport getWriteECReport(ReportSessionIDInfor sessionIDInfor, HttpServletRequest req) {
    	int reportIndex = Integer.parseInt(WebUtils.getHTTPRequestParameter(req, "reportIndex"));
        ResultReport res = sessionIDInfor.getWorkBook2Show()
                .getResultReport(reportIndex);
        if (res instanceof WriteECReport) {
            return (WriteECReport) res;
        }
        return null;
	}
    
    /**
	 * 局部插入行，把插入行的HTML及相关数据写入jo
	 * @param sessionIDInfor 会话
	 * @param req 请求
	 * @param wer 填报报表
	 * @param jo 返回给前端的数据
	 * @param fec 插入后选中的单元格
	 * @param cells 需要更新的合并格
	 * @param rowIn 插入的行数
	 * @param referRow 参照的单元格
	 * @throws JSONException 
	 */
    private static void ajaxInsert(ReportSessionIDInfor sessionIDInfor, HttpServletRequest req, WriteECReport wer, 
    		JSONObject jo, ColumnRow fec, List cells, int rowIn, ColumnRow referRow) throws JSONException {
    	// Renders only the rectangle of newly inserted rows to an HTML tag so the client can
    	// splice it in, alongside the selection and merged-cell data.
    	ReportRepositoryDeal repository = createRepository(sessionIDInfor, req);
    	WriteCellWriter writer = getWriteCellWriter(req, wer, repository);
    	WebElementReportCase werc = new WebElementReportCase(wer, repository);
    	// New rows start just below the reference cell: a reference at row 5 with row span 2 gives
    	// startRowIndex 7.
    	int startRowIndex = getRowUnderCell(wer, referRow);
        // Full width from column 0 and rowIn rows high: inserting 2 rows at index 7 clips rows 7
        // and 8 across every column.
        Rectangle r = new Rectangle(0, startRowIndex, werc.getColumnCount(), rowIn);
        Tag tag = HTMLWriter.getInstance().clipReport2Html(werc, r, writer.getReportIndex(), writer, repository);
        CellCase cc = getCellCase(wer);
        if (cc != null) {
        	// Merged cells in the first new row; when the cell case is null the list stays null
        	// and mergeCells becomes an empty array.
        	cells = getExpandCells(cc, startRowIndex);
        }
        
        JSONObject fecJo = new JSONObject();
                        
        if (fec != null) {
            fecJo.put("col", fec.column);
            fecJo.put("row", fec.row);
        }
        
        jo.put("fec", fecJo);		
    	
		jo.put("cmd", "appendRow");
		jo.put("isReload", "false");
		jo.put("insertRow", tag);
		jo.put("startIndex", startRowIndex);
		jo.put("mergeCells", mergedCellsAsJson(werc, cells));
	}

	/**
	 * Row just past the bottom of the reference cell, found by adding its row span to its row; the
	 * grid must hold a cell at referRow or this throws NullPointerException.
	 */
	private static int getRowUnderCell(WriteECReport wer, ColumnRow referRow) {
		return referRow.row + getCellCase(wer).get(referRow.getColumn(), referRow.getRow()).getRowSpan();
	}

	private static WriteCellWriter getWriteCellWriter(HttpServletRequest req, WriteECReport wer, ReportRepositoryDeal repository) {
		// 需要指明reportIndex
		int reportIndex = Integer.parseInt(WebUtils.getHTTPRequestParameter(req, "reportIndex"));
    	int tableId = Integer.parseInt(WebUtils.getHTTPRequestParameter(req, "tableId"));
		WriteCellWriter	writer = new WriteCellWriter(repository, reportIndex, wer);
		// reportIndex and tableId both come from the request through Integer.parseInt, so either
		// one missing throws NumberFormatException.
		writer.setTableID(tableId);
		return writer;
	}

	private static ReportRepositoryDeal createRepository(ReportSessionIDInfor sessionIDInfor,HttpServletRequest req) {
		return new ReportRepositoryDeal(req, sessionIDInfor, 96);
	}

	/**
	 * Returns a ColumnRow with the column and row of the report settings' write-frozen cell, or
	 * null when there are no settings or no frozen cell.
	 */
	private static ColumnRow getFrozenColumnRow(ECReport wer) {
		ReportSettings rs = null;
		if ((rs = wer.getReportSettings()) != null) {
			ColumnRow fcr = rs.getWriteFrozenColumnRow();
			if (fcr != null) {
				return ColumnRow.valueOf(fcr.column, fcr.row);
			}
		}
		
		return null;
	}

	/**
	 * Walks down from the cell's row to the first row with pixel height above 0: a cell at row 3
	 * with rows 3 and 4 hidden and row 5 at 20px gives (col, 5); if no row is visible it returns
	 * the cell's own position.
	 */
	private static ColumnRow findShowRow(WebElementReportCase werc, Cell cell) {
		for (int rowIndex = cell.getRow(); rowIndex < werc.getRowCount(); ++rowIndex)
			if (werc.getRowPixHeight(rowIndex) > 0) {
				return ColumnRow.valueOf(cell.getColumn(), rowIndex);
			}
		
		return ColumnRow.valueOf(cell.getColumn(), cell.getRow());
	}
    
	private static CellCase getCellCase(WriteECReport wer) {
		return getSe(wer).getCellGrid();
	}

	/**
	 * Casts to CalculatableResWorkSheet, so any other kind of WriteECReport throws
	 * ClassCastException; getCellCase and the cell lookups all go through here.
	 */
	private static ReportElementContext getSe(WriteECReport wer) {
		return  (ReportElementContext) ((CalculatableResWorkSheet) wer).getSE();
	}

	/**
	 * Collects, in column order, the cells the grid returns for row fromRow that span more than
	 * one row; empty slots and single-row cells are left out.
	 */
	private static List getExpandCells(CellCase cc, int fromRow) {
		Cell cells[] = getFullRow(cc, fromRow);
		List result = new ArrayList();
		for (int col = 0; col < cells.length; ++col) {
			Cell cell = cells[col];
			if (cell == null || cell.getRowSpan() <= 1) {
				continue;
			}
			
			result.add(cell);
		}
		
		return result;
	}

	private static Cell[] getFullRow(CellCase cc, int row) {
		final int columnCount = cc.getColumnCount();
		Cell[] cells = new Cell[columnCount];
		for (int col = 0; col < columnCount; ++col) {
			cells[col] = cc.get(col, row);
		}
		return cells;
	}

	/**
	 * Turns each merged cell into its first visible {col, row}; a null list gives an empty array,
	 * and a cell whose JSON cannot be built is dropped instead of failing the reply.
	 */
	private static JSONArray mergedCellsAsJson(WebElementReportCase werc, List cells) {
		JSONArray array = new JSONArray();
		if (cells == null) {
			return array;
		}

		for (int i = 0; i < cells.size(); i++) {
			final Cell cell = (Cell) cells.get(i);
			ColumnRow cr = findShowRow(werc, cell);
			JSONObject jo = new JSONObject();
			try {
				jo.put("col", cr.getColumn());
				jo.put("row", cr.getRow());
			} catch (JSONException e) {
				jo = null;
			}
			if (jo != null) {
				array.put(jo);
			}
		}

		return array;
	}

	private static boolean hasSplitCell(CellCase cc, WebElementReportCase werc,
			Rectangle rect) {
		for (int row = rect.y; row < rect.y + rect.height; ++row) {
			Cell[] cells = getFullRow(cc, row);
			for (int col = 0; col < cells.length; ++col) {
				Cell cell = cells[col];
				if (cell == null) {	
					continue;
				}
				
				if (isSlitCell(cell, werc, rect)) {
					return true;
				}
			}
		}
		return false;
	}

	private static boolean isSlitCell(Cell cell, WebElementReportCase werc, Rectangle rect) {
		if (cell.getRow() < rect.y) {
			for (int row = cell.getRow(); row < rect.y; ++row) {
				if (werc.getRowPixHeight(row) > 0) {
					return false;
				}
			}
		}
		if (cell.getRow() + cell.getRowSpan() > rect.y + rect.height) {
			for (int row = rect.y + rect.height; row < cell.getRow() + cell.getRowSpan(); ++row) {
				if (werc.getRowPixHeight(row) > 0) {
					return true;
				}
			}
		}
		return false;
	}

	/**
	 * 数据表格删除或恢复记录
	 * @param sessionIDInfor 会话
	 * @param req 请求
	 * @param res 响应
	 * @param isDelete 是否删除
	 * @throws Exception 
	 */
    public static void smartDeleteOrUndeleteRecord(ReportSessionIDInfor sessionIDInfor, HttpServletRequest req, HttpServletResponse res, boolean isDelete)
            throws Exception {
        int col = Integer.parseInt(WebUtils.getHTTPRequestParameter(req, "ccolumn"));
        int row = Integer.parseInt(WebUtils.getHTTPRequestParameter(req, "crow"));
        WriteECReport wer = getWriteEcReport(sessionIDInfor, req);
        JSONObject jo = new JSONObject();
        if (wer != null) {
            try {
                if (isDelete) {
                	ReportRepositoryDeal repository = createRepository(sessionIDInfor, req);
                	WebElementReportCase werc = new WebElementReportCase(wer, repository);
                	// The relative cell and its expand direction are computed before deleteData,
                	// so they describe the grid before the row is removed.
                	ColumnRow origColumnRow = wer.getRelativeColumnRow(ColumnRow.valueOf(col, row));
                	byte vertical = getCellExpandDirector(wer, origColumnRow.getColumn(), origColumnRow.getRow());
                	
            		// dr is the deleted range: dr.y is the first removed row and dr.height the
            		// number of rows removed, sent as startIndex and len.
            		Rectangle dr = wer.deleteData(ColumnRow.valueOf(col, row));
            		
            		// 不需要整体刷新时，返回前端局部删除行所需的数据
            		if (!shouldReload(origColumnRow.getRow(), wer, vertical)) {
                        jo.put("cmd", "deleteRow");
                        jo.put("isReload", "false");
                        jo.put("startIndex", dr.y);
                        jo.put( "len", dr.height);
                        jo.put("mergeCells", mergedCellsAsJson(werc, getExpandCells(getCellCase(wer), dr.y)));
            		}
                }
                else {
                	// Restoring sends no partial-update data; the reply holds at most an exception
                	// message.
                	wer.unDeleteData(ColumnRow.valueOf(col, row));
                }
                // Recalculation runs after both delete and restore inside the try, so its
                // WriteException is reported the same way; other exception types propagate.
                wer.recalculate(null, sessionIDInfor.getParameterMap4Execute());
            } catch (WriteException e) {
                jo.put("exception", e.getMessage());
            }
        }
        
        response(res, jo);
    }

    /**
	 * 简单删除记录
	 * @param sessionIDInfor 会话
	 * @param req 请求
	 * @param res 响应
	 * @throws Exception 
	 */
    public static void simpleDeleteRecord(ReportSessionIDInfor sessionIDInfor, HttpServletRequest req, HttpServletResponse res) throws Exception {
        // Rows and columns arrive as comma lists paired by position: crows "4,6" with ccols "1,1"
        // deletes cells (1,4) and (1,6).
        int reportIndex = Integer.parseInt(WebUtils.getHTTPRequestParameter(req, "reportIndex"));
        String rows = WebUtils.getHTTPRequestParameter(req, "crows");
        String cols = WebUtils.getHTTPRequestParameter(req, "ccols");
        
        // With either list missing the method returns before writing anything to the response.
        if ((rows == null) || (cols == null)) {
        	return;
        }
  
        
        String[] rowHasToBeDelArray = rows.split(",");
        String[] colHasToBeDelArray = cols.split(",");

        int len = rowHasToBeDelArray.length;
        ECReport report = (ECReport) sessionIDInfor.getWorkBook2Show().getReport(reportIndex);

        report.getCellValue(1, 2);

        JSONObject jo = new JSONObject();
        if (report instanceof WriteECReport) {
			// Each pair is deleted and the report recalculated one at a time; a WriteException is
			// recorded and the loop goes on, so a later failure overwrites an earlier message.
			for (int i = 0; i < len; i++) {
				ColumnRow cr = ColumnRow.valueOf(Integer.parseInt(colHasToBeDelArray[i]), Integer.parseInt(rowHasToBeDelArray[i]));
				try {
					((WriteECReport) report).simpleDeleteData(cr);
					((WriteECReport) report).recalculate(null, sessionIDInfor.getParameterMap4Execute());
				} catch (WriteException e) {
					jo.put("exception", e.getMessage());
				}
			}
			
			// 在删除的时候给前端选中下一格使用
			boolean find = false;
			// Picks the cell to select next: the nearest row above the first deleted row whose
			// height is not zero, in the first deleted column; first deleted row 4 with row 3
			// hidden and row 2 visible gives row 2.
			for (int rowIndex = Integer.parseInt(rowHasToBeDelArray[0]) - 1; rowIndex >= 0; --rowIndex) {
				Object rowHeight = report.getRowHeight(rowIndex);
				if (ComparatorUtils.equals(rowHeight, UNIT.ZERO)) {
					continue;
				}
				
				find = true;
				JSONObject fec = new JSONObject();
				fec.put("col", Integer.parseInt(colHasToBeDelArray[0]));
				fec.put("row", rowIndex);
				jo.put("fec", fec);
				break;
			}
			
			if (!find) {
				// Only when no visible row lies above does it search downward from the row after
				// the first deleted one; if neither search finds one, no fec is sent.
				for (int rowIndex = Integer.parseInt(rowHasToBeDelArray[0]) + 1; rowIndex < report.getRowCount(); ++rowIndex) {
					Object rowHeight = report.getRowHeight(rowIndex);
					if (ComparatorUtils.equals(rowHeight, UNIT.ZERO)) {
						continue;
					}
					
					find = true;
					JSONObject fec = new JSONObject();
					fec.put("col", Integer.parseInt(colHasToBeDelArray[0]));
					fec.put("row", rowIndex);
					jo.put("fec", fec);
					break;
				}
			}
        }
        
        response(res, jo);
    }

	/**
	 * Like getWriteECReport but reads the report with getReport rather than getResultReport; null
	 * means it is not a WriteECReport.
	 */
	private static WriteECReport getWriteEcReport(ReportSessionIDInfor sessionIDInfor, HttpServletRequest req) {
		int reportIndex = Integer.parseInt(WebUtils.getHTTPRequestParameter(req, "reportIndex"));
        Report report = sessionIDInfor.getWorkBook2Show()
                .getReport(reportIndex);
        if (report instanceof WriteECReport) {
            return (WriteECReport) report;
        }
        return null;
	}

	/**
	 * Writes jo as the whole body, then flushes and closes the writer, so nothing more can be
	 * written to this response.
	 */
	private static void response(HttpServletResponse res, JSONObject jo) throws IOException, JSONException {
		PrintWriter writer = WebUtils.createPrintWriter(res);
        jo.write(writer);
        writer.flush();
        writer.close();
	}
}
