/*
 * Renders a rectangular region of a report case as a tree of HTML Tags. Each region becomes a
 * table with a colgroup of the non-zero-width columns, a tr per row, a td per cell produced by the
 * CellHtmlWriter, and blank tds wherever no cell covers a position. A painted grid, indexed
 * relative to the region, records every position already covered by a written cell or its span, so
 * blank filling never duplicates a covered position. The frozen layout splits the report at a
 * ColumnRow into corner, north, west and center regions inside a two-by-two outer table. For
 * page-by-page write cases, positions are mapped between displayed rows and source rows through
 * getRowList. Subclasses can hook into every tr and td through dealWithTrTag and dealWithTdTag,
 * which do nothing here.
 */
package com.fr.web.core;

import com.fr.base.BaseUtils;
import com.fr.base.FRContext;
import com.fr.base.Style;
import com.fr.base.Utils;
import com.fr.json.JSONException;
import com.fr.report.cell.CellElement;
import com.fr.report.cell.DefaultPageCellElement;
import com.fr.report.cell.ResultCellElement;
import com.fr.script.Calculator;
import com.fr.stable.ColumnRow;
import com.fr.stable.html.Tag;
import com.fr.stable.web.Repository;
import com.fr.web.core.chwriter.CellHtmlWriter;
import com.fr.web.core.chwriter.HtmlWriteCellBox;
import com.fr.web.core.chwriter.PageCellWriter;
import com.fr.web.core.chwriter.ViewCellWriter;
import com.fr.web.core.chwriter.WriteCellWriter;
import com.fr.web.core.reportcase.AbstractWebReportCase;
import com.fr.web.core.reportcase.WebReportCase;
import com.fr.web.core.reportcase.WebWriteByPageReportCase;
import com.fr.web.core.utils.ReportHTMLWriterUtils;

import java.awt.Rectangle;
import java.util.ArrayList;
import java.util.Iterator;

public class HTMLWriter {

    /**
     * Last table id handed out. It is static, so every caller draws from the same counter.
     */
    private static int ID = 0;
    /**
     * Shared instance returned by getInstance. The constructor is protected, so subclasses can
     * still create their own.
     */
    private static HTMLWriter SC = new HTMLWriter();
    /**
     * Bound at which _GENERATE_ID wraps the counter back to zero.
     */
    private static int ID_MAX = 2147482647;
    
    
    protected HTMLWriter() {    	
    }
    
    public static HTMLWriter getInstance() {
    	return SC;
    }
    
    /**
     * The counter is incremented before it is returned, so ids start at 1. Once ID has reached
     * ID_MAX, it is reset to 0, and the id returned is 1 again.
     */
    protected static int _GENERATE_ID() {
        if (ID >= ID_MAX)  {
            ID = 0;
        }
        
        return ++ID;
    }
    
    /**
     * The writer's table id goes into the ids of the table and of the blank tds, so it must be set
     * before clipping. The clip covers the whole report, from (0,0) with the full column and row
     * counts, and keeps full content.
     */
    public Tag writeReportToHtml(WebReportCase wrc, int index, CellHtmlWriter writer, Repository repository) {
        writer.setTableID(_GENERATE_ID());

        return clipReport2Html(wrc, new Rectangle(0, 0, wrc.getColumnCount(), wrc.getRowCount()), index, writer, repository);
    }

    /**
     * Returns the center div, which is the scrolling region, rather than the table; the table
     * itself is appended to tag. The heavy flag is set on the writer before any quadrant is
     * rendered, so all four quadrants see it.
     */
    public Tag writeFrozenContentWithCenterCornerNW(Tag tag, WebReportCase wrc, ColumnRow row, int index, CellHtmlWriter writer, Repository repository) {
        if (repository.getBrowser().shouldConsiderHeavyTD()) {
            writer.setHeavy(true);
        }

        Tag centerDiv = new Tag("div");
        Tag cornerDiv = new Tag("div");
        Tag northDiv = new Tag("div");
        Tag westDiv = new Tag("div");

        // All four quadrant tables are written after this single call, so they share one table id.
        writer.setTableID(_GENERATE_ID());

        Tag table = new Tag("table");
        Tag tbody = new Tag("tbody");
        Tag topRow = new Tag("tr");
        Tag bottomRow = new Tag("tr");
        Tag cornerTd = new Tag("td");
        Tag northTd = new Tag("td");
        Tag westTd = new Tag("td");
        Tag centerTd = new Tag("td");

        dealWithFrozenTags(cornerDiv, northDiv, westDiv, centerDiv, cornerTd, northTd, westTd, centerTd, wrc, index, writer, repository, row);

        // Corner and north share the top row, and west and center share the bottom row, so the
        // frozen widths and heights line up across quadrants.
        topRow.sub(cornerTd);
        topRow.sub(northTd);
        bottomRow.sub(westTd);
        bottomRow.sub(centerTd);
        tbody.sub(topRow);
        tbody.sub(bottomRow);
        table.attr("cellspacing", "0").attr("cellpadding", "0").sub(tbody);
        tag.sub(table);

        return centerDiv;
    }

    /**
     * row.getColumn() is the number of frozen columns and row.getRow() the number of frozen rows.
     * For example, freezing at column 2, row 3 on a 10x20 report gives corner (0,0,2,3), north
     * (2,0,8,3), west (0,3,2,17) and center (2,3,8,17). Corner, north and west are clipped without
     * full content, so a cell starting inside one of them but spanning past its edge is written
     * with a null value.
     */
    private void dealWithFrozenTags(Tag cornerDiv,
			Tag northDiv, Tag westDiv, Tag centerDiv, Tag cornerTd,
			Tag northTd, Tag westTd, Tag centerTd, WebReportCase wrc,
			int index, CellHtmlWriter writer, Repository repository,
			ColumnRow row) {
        cornerTd.sub(cornerDiv.cls("frozen-corner offset-c").css("position", "relative").css("overflow", "hidden").sub(
                clipReport2Html(wrc, new Rectangle(0, 0, row.getColumn(), row.getRow()), index, writer, repository, false).
                        css("position", "relative")
        ));
        northTd.sub(northDiv.cls("frozen-north offset-c").css("position", "relative").css("overflow-y", "scroll").css("overflow-x", "hidden").sub(
                clipReport2Html(wrc, new Rectangle(row.getColumn(), 0, wrc.getColumnCount() - row.getColumn(), row.getRow()), index, writer, repository, false).
                        css("position", "relative")
        ));
        westTd.sub(westDiv.cls("frozen-west offset-c").css("position", "relative").css("overflow-y", "hidden").css("overflow-x", "scroll").sub(
                clipReport2Html(wrc, new Rectangle(0, row.getRow(), row.getColumn(), wrc.getRowCount() - row.getRow()), index, writer, repository, false).
                        css("position", "relative")
        ));
        westTd.attr("valign", "top");
        // When no rows remain below the frozen rows, the center region has height 0. It is then
        // written with addNbspRow set, so its table still gets a row of &nbsp cells. For example,
        // a 5-row report frozen at row 5 takes this branch.
        centerTd.sub(centerDiv.cls("frozen-center offset-c").css("position", "relative").css("overflow-x", "scroll").css("overflow-y", "scroll").sub(
                (wrc.getRowCount() - row.getRow() > 0 ? clipReport2Html(wrc, new Rectangle(row.getColumn(), row.getRow(), wrc.getColumnCount() - row.getColumn(), wrc.getRowCount() - row.getRow()), index, writer, repository)
                        : clipReport2Html(wrc, new Rectangle(row.getColumn(), row.getRow(), wrc.getColumnCount() - row.getColumn(), wrc.getRowCount() - row.getRow()), index, writer, repository, true, true)
                ).css("position", "relative")
        ));
        centerTd.attr("valign", "top");
	}


    /**
     * Same layout as writeFrozenContentWithCenterCornerNW, but the returned center div is dropped.
     */
    public void writeFrozenContent(Tag tag, WebReportCase wrc, ColumnRow row, int index, CellHtmlWriter writer, Repository repository) {
        writeFrozenContentWithCenterCornerNW(tag, wrc, row, index, writer, repository);
    }

    /**
     * Public entry for a single region: full content and no &nbsp row.
     */
    public Tag clipReport2Html(WebReportCase wrc, Rectangle rectangle, int index, CellHtmlWriter writer, Repository repository) {
        return clipReport2Html(wrc, rectangle, index, writer, repository, true);
    }

    private void addHiddenTR(Tag tag, Rectangle rectangle) {
        tag.sub(new Tag("tr").css("height", "0px").css("display", "none"));
    }

    
    /**
     * With fullContent false, cells that start inside the region but span past its bottom or right
     * edge lose their value.
     */
    protected Tag clipReport2Html(WebReportCase wrc, Rectangle rectangle, int index, CellHtmlWriter writer, Repository repository, boolean fullContent) {
        return clipReport2Html(wrc, rectangle, index, writer, repository, fullContent, false);
    }

    /**
     * Steps run in a fixed order: table with colgroup, tbody, painted grid, cell rows, then blanks
     * after the last written cell, then the optional extra rows. rowTags and lastCells are
     * one-element arrays used as out-parameters, so writeClip2Html can hand back its current tr
     * and last written cell for dealWithLastCell.
     */
    protected Tag clipReport2Html(WebReportCase wrc, Rectangle rectangle, int index, CellHtmlWriter writer, Repository repository, boolean fullContent,    boolean addNbspRow) {
        Tag table = createTableTag(writer, wrc, rectangle, repository);

        if (repository.getBrowser().shouldDoSomeStuff4MissingRightBorderOfTable()) {
        }

        Tag tbody = new Tag("tbody");
        table.sub(tbody);

        boolean[][] painted = createArrayToMarkPainted(rectangle);

        Tag[] rowTags = new Tag[1];
        CellElement[] lastCells = new CellElement[1];

        writeClip2Html(wrc, rectangle, index, writer, repository, fullContent, tbody, rowTags, lastCells, painted, 
            repository.getBrowser().shouldConsiderLineBorder());

        dealWithLastCell(lastCells[0], rectangle, painted, tbody, rowTags[0], wrc, repository, index, writer);

        // Adds one zero-height row with a single-span td for every column of the region, including
        // zero-width columns.
        if (repository.getBrowser().shouldAddHidenTr()) {
            Tag hiddenRow = new Tag("tr");
            int column = rectangle.x;
            int columnEnd = column + rectangle.width;
            for (; column < columnEnd; column++) {
                hiddenRow.sub(new Tag("td").attr("colSpan", "1"));
            }
            tbody.sub(hiddenRow.css("height", "0"));
        }

        // Same per-column row, but each td holds &nbsp, so an otherwise empty table still has
        // content.
        if (addNbspRow) {
            Tag hiddenRow = new Tag("tr");
            int column = rectangle.x;
            int columnEnd = column + rectangle.width;
            for (; column < columnEnd; column++) {
                hiddenRow.sub(new Tag("td").attr("colSpan", "1").sub("&nbsp"));
            }
            tbody.sub(hiddenRow);
        }

        return table;
    }

    /**
     * Walks the source rows of the region. For each row it builds the cell boxes, adds boxes split
     * off from merged cells that started on earlier rows, and clips each cell to the region.
     * Before a cell is written, new trs are opened up to the cell's row, blanks are filled to its
     * left, its span is marked painted, and its span is shrunk for hidden rows and columns. Cells
     * whose clipped area is empty are skipped.
     */
    private void writeClip2Html(WebReportCase wrc,
			Rectangle rectangle, int index, CellHtmlWriter writer,
			Repository repository, boolean fullContent, Tag tbody,
			Tag[] rowTags, CellElement[] lastCells,
			boolean[][] painted, boolean considerLineBorder) {
        Tag currentTD  = null;
        // Indexed by absolute row. Holds boxes split from merged cells whose visible part begins
        // on a later row.
        ArrayList[] rowMergeCellArrayListArray = new ArrayList[wrc.getRowCount()];
        int[] rowInfo = new int[3];
        HtmlWriteCellBox[] cellBoxes;

        HtmlWriteCellBox cellBox = null;
        ResultCellElement cellElement = null;

        for (int row = rectangle.y, rowEnd = row + rectangle.height; row < rowEnd; row++) {
            // paintFirstRow only creates a tr for the first row of the region and otherwise
            // returns the current tr unchanged; later trs come from writeNewLine.
            rowTags[0] = paintFirstRow(wrc, writer, tbody, rowTags[0], rectangle, index, row);
            if (row == rectangle.y) {
                // Seeds the row-height slot with the first row's height, used when styling the row
                // at the end of the loop.
                rowInfo[1] = wrc.getRowPixHeight(row);
            }
            
            cellBoxes = initCellsForCurrentRow(wrc, rectangle, row, fullContent);

            dealMergeCell(rowMergeCellArrayListArray, row, cellBoxes);

            for (int i = 0; i < cellBoxes.length; i++) {
                if (cellBoxes[i] != null) {
                    cellBox = cellBoxes[i];
                    cellElement = cellBox.getCell();

                    // The cell's span in region coordinates. For example, a cell at column 1
                    // spanning 3 columns, clipped by a region starting at x 2 with width 5, gives
                    // x 2 and width 2.
                    Rectangle tmpRect = rectangle.intersection(getTmpCellRect(cellElement, wrc));

                    if (tmpRect.width > 0 && tmpRect.height > 0) {
                        lastCells[0] = cellElement;

                        int dRow = tmpRect.y - rectangle.y;
                        int dCol = tmpRect.x - rectangle.x;

                        // A new tr is opened only when the cell lies below the last written region
                        // row.
                        if (rowInfo[0] < dRow) {
                        	rowTags[0] = writeNewLine(wrc, rectangle, repository, tbody, rowTags[0], painted, rowInfo, dRow, index, writer);
                        }
                        
                        // Uses dCol as the width, so unpainted positions to the left of this cell
                        // get blank tds before it, in document order.
                        fillBlankTD(rowTags[0], painted, dRow, dCol, index, writer.getTableID(), rectangle, wrc, repository);

                        // Marks the cell's whole clipped span, so later rows do not fill blanks
                        // under its rowspan.
                        fillFrozenContentTD(painted, dRow, dCol, tmpRect.height, tmpRect.width);

                        // Working copy handed to the merge handling, which may shrink it or
                        // collapse it to 1x1 before it is passed to cell2Tag.
                        Rectangle tmpRec2 = new Rectangle(tmpRect.x, tmpRect.y, tmpRect.width, tmpRect.height);
                        if (tmpRec2.height > 1 || tmpRec2.width > 1) {
                        	writeMergeCells(wrc, tmpRec2, cellElement, cellBox, tmpRect, row, cellBoxes, rowMergeCellArrayListArray, repository, writer);
                        }
                        writeCellElement(rowTags[0], currentTD, tmpRec2, tmpRect, rectangle, considerLineBorder, cellElement, cellBox, wrc, writer, rowInfo);
                    }
                }
            }

            // rowInfo holds [last written clip-relative row, pixel height of that row, border
            // reduction]. rowInfo[2] is reset when a new row is written, so it holds the largest
            // reduction in the current row.
            rowTags[0].css("height", new StringBuffer().append(rowInfo[1] - rowInfo[2]).append("px").toString());
        }
	}


	/**
	 * A fresh Calculator is created for every cell. When line borders are considered and the td is
	 * non-empty, half of the top plus bottom border width, rounded up, is kept as the row's
	 * maximum reduction. For example, a bottom border of 2 and a top border of 1 sum to 3, giving
	 * (3+1)/2 = 2. If a JSONException is thrown, it is logged and the remaining steps for this
	 * cell are skipped.
	 */
	private void writeCellElement(Tag currentTR, Tag currentTD, Rectangle tmpRec2, Rectangle tmpRect, Rectangle rectangle ,
			boolean considerLineBorder, ResultCellElement cellElement,
			HtmlWriteCellBox cellBox, WebReportCase wrc, CellHtmlWriter writer,
			int[] rowInfo) {
		try {
			currentTD = writer.cell2Tag(cellBox, wrc, tmpRec2,  tmpRect, 
			        Calculator.createCalculator());        
			if (considerLineBorder && !currentTD.isEmpty()) {
			    int borderSum = BaseUtils.getBorderWidth(cellBox.getCell().getStyle().getBorderBottom()) + BaseUtils.getBorderWidth(cellBox.getCell().getStyle().getBorderTop());
			    rowInfo[2] = Math.max(rowInfo[2],  (borderSum + 1) / 2);
			}
			currentTR.sub(currentTD);
			// Passes the offsets of the cell's own origin from the region's top-left corner.
			dealWithTdTag(currentTD, rectangle, cellElement.getColumn() - rectangle.x, cellElement.getRow() - rectangle.y);
		} catch (JSONException e) {
		    FRContext.getLogger().error(e.getMessage(), e);
		}
	}


    /**
     * When the cell's first row or first column has zero pixel size, leading zero-height rows and
     * zero-width columns are counted off. Any visible remainder is split into a new cell starting
     * there. For example, with a 3-row span whose first two rows have height 0, riHeight drops to
     * 1 and r becomes row + 2. If every spanned row is hidden, riHeight reaches 0 and no split
     * happens. When the first row and column are visible, only the spans are trimmed.
     */
    private void writeMergeCells(WebReportCase wrc, Rectangle tmpRec2, ResultCellElement cellElement, HtmlWriteCellBox cellBox, Rectangle tmpRect,
                                 int row, HtmlWriteCellBox[] cellBoxes, ArrayList[] rowMergeCellArray, Repository repository, CellHtmlWriter writer) {
        if (wrc.getRowPixHeight(row) == 0 || wrc.getColumnPixWidth(cellElement.getColumn()) == 0) {
            int r = row;
            int c = cellElement.getColumn();

            int riHeight = tmpRec2.height;
            int riWidth = tmpRec2.width;

            if (tmpRec2.height > 1) {
                for (int j = 0; j < tmpRec2.height; j++) {
                    r = row + j;
                    if (wrc.getRowPixHeight(r) > 0) {
                        break;
                    } else {
                        riHeight--;
                    }
                }
            }
            if (riHeight > 0) {
                if (tmpRec2.width > 1) {
                    for (int j = 0; j < tmpRec2.width; j++) {
                        c = cellElement.getColumn() + j;
                        if (wrc.getColumnPixWidth(c) > 0) {
                            break;
                        } else {
                            riWidth--;
                        }
                    }
                }

                if (riHeight > 0 && riWidth > 0) {
                    splitNewCellFromMergeCell(tmpRec2, cellElement, cellBox, c, r, riWidth, riHeight,
                            tmpRect, row, cellBoxes, rowMergeCellArray);
                }
            }
        } else {
            dealNotTotalHiddenMergeCells(wrc, writer, repository, cellElement, tmpRec2, row);
        }
    }


	/**
	 * Clones the cell at (c, r) with the trimmed span. If cloning fails, a DefaultPageCellElement
	 * with the same value is built instead. The new box takes its html id from the original cell's
	 * position. The original box is marked useless, and both rectangles are collapsed to 1x1 so it
	 * occupies only its own position.
	 */
	private void splitNewCellFromMergeCell(Rectangle tmpRec2,
			ResultCellElement cellElement, HtmlWriteCellBox cellBox, int c,
			int r, int riWidth, int riHeight, Rectangle tmpRect, int row,
			HtmlWriteCellBox[] cellBoxes, ArrayList[] rowMergeCellArray) {
        ResultCellElement newCellElement = null;
		try {
			newCellElement = (ResultCellElement) cellElement.clone(c, r, riWidth, riHeight);
		} catch (CloneNotSupportedException e) {
			newCellElement = new DefaultPageCellElement(c, r, riWidth, riHeight, cellElement.getValue());
			FRContext.getLogger().error(e.getMessage(), e);
		}
        HtmlWriteCellBox newCellBox = new HtmlWriteCellBox(newCellElement);

        newCellBox.setHtmlID(WriteCellWriter.retriveCellElementPositions(cellElement));

        cellBox.setBoxUSELESS();

        tmpRec2.height = 1;
        tmpRec2.width = 1;

        tmpRect.height = 1;
        tmpRect.width = 1;

        // cellBoxes is indexed by absolute column, so a split cell on the current row replaces the
        // box at column c. It is then written later in this same pass if c lies beyond the current
        // index. Otherwise it is queued for row r and picked up by dealMergeCell.
        if (r == row) {
            cellBoxes[c] = newCellBox;
        } else {
            if (rowMergeCellArray[r] == null) {
                rowMergeCellArray[r] = new ArrayList<>();
            }
            rowMergeCellArray[r].add(newCellBox);
        }
	}


	/**
	 * Removes zero-height rows and zero-width columns after the first from the span. The browser
	 * check receives true unless the writer is a PageCellWriter that is not a ViewCellWriter. In
	 * tail mode, only trailing hidden rows are removed; otherwise every hidden row is counted. For
	 * example, heights [20,0,15,0] on a 4-row span give 3 in tail mode and 2 otherwise. Hidden
	 * columns after the first are always all counted.
	 */
	private void dealNotTotalHiddenMergeCells(WebReportCase wrc,
			CellHtmlWriter writer,
			Repository repository, ResultCellElement cellElement,
			Rectangle tmpRec2, int row) {
    	int tmpRecHeight = tmpRec2.height;
        int tmpRecWidth = tmpRec2.width;

        if (repository.getBrowser().justDealWithTheHiddenRowsOfTail(!(writer instanceof PageCellWriter)  || writer instanceof ViewCellWriter )) {
            for (int j = tmpRecHeight - 1; j > 0; j--) {
                if (wrc.getRowPixHeight(row + j) <= 0) {
                    tmpRec2.height--;
                } else {
                    break;
                }
            }
        } else {
            for (int k = 1; k < tmpRecHeight; k++) {
                if (wrc.getRowPixHeight(row + k) <= 0) {
                    tmpRec2.height--;
                }
            }
        }

        for (int k = 1; k < tmpRecWidth; k++) {
            if (wrc.getColumnPixWidth(cellElement.getColumn() + k) <= 0) {
                tmpRec2.width--;
            }
        }
	}

	/**
	 * For each region row from rowInfo[0] up to dRow - 1, the current tr is filled with blanks to
	 * full width, then a tr for the next row is opened. For example, with rowInfo[0] = 0 and dRow
	 * = 2, row 0 is closed, row 1 is opened and closed, and row 2 is opened. Paged cases take the
	 * row id from getRowList before adding rectangle.y.
	 */
	private Tag writeNewLine(WebReportCase wrc, Rectangle rectangle, Repository repository, Tag tbody,
			Tag currentTR, boolean[][] painted, int[] rowInfo, int dRow, int index, CellHtmlWriter writer) {
		for (int i = rowInfo[0]; i < dRow; i++) {
		    int tmpRow = i + 1;
		    if (wrc instanceof WebWriteByPageReportCase) {
		        tmpRow = ((WebWriteByPageReportCase) wrc).getRowList().get(i + 1);
		    }
		    fillBlankTD(currentTR, painted, i, rectangle.width, index, writer.getTableID(), rectangle, wrc, repository);
		    rowInfo[1] = wrc.getRowPixHeight(tmpRow + rectangle.y);
		    currentTR = new Tag("tr").attr("id", new StringBuffer().append("r-").append(tmpRow + rectangle.y).append("-").append(index).toString()).
		            attr("tridx", new StringBuffer().append("").append(tmpRow + rectangle.y).toString());
		    tbody.sub(currentTR.css("height", new StringBuffer().append(rowInfo[1]).append("px").toString()));
		    dealWithTrTag(currentTR, i + 1);
		    
		    // Zero-height rows are passed to the writer for its own handling instead of being left
		    // at 0px.
		    if (rowInfo[1] == 0) {
		        writer.dealWithEmptyHeight(currentTR);
		    }
		}
		// Records the last opened row and clears the border reduction for it.
		rowInfo[0] = dRow;
		rowInfo[2] = 0;
		
		return currentTR;
	}

	/**
	 * Runs once after all cells have been written. It fills blanks to the right of the last cell,
	 * adds trs of blank tds for the rest of that cell's rowspan, and adds empty trs down to the
	 * region's bottom. For example, with a region at y 0 of height 10 and a last cell at row 6
	 * spanning 2 rows, row 7 gets blank tds and rows 8 and 9 get bare trs. If no cell was written,
	 * nothing is added.
	 */
	private void dealWithLastCell(CellElement lastCell, Rectangle rectangle,
			boolean[][] painted, Tag tbody, Tag currentTR, WebReportCase wrc,
			Repository repository, int index, CellHtmlWriter writer) {
		if (lastCell != null) {
            int row = lastCell.getRow();
            if (wrc instanceof WebWriteByPageReportCase) {
                row = ((WebWriteByPageReportCase) wrc).getRowList().indexOf(row);
            }
            fillBlankTD(currentTR, painted, row - rectangle.y, rectangle.width, index, writer.getTableID(), rectangle, wrc, repository);

            int rowSpan = lastCell.getRowSpan();
            for (int j = 1; j < rowSpan; j++) {
                Tag trTag = fillBlankTR(wrc.getRowPixHeight(j + lastCell.getRow()));

                trTag.attr("id", new StringBuffer().append("r-").append(lastCell.getRow() + j).append("-").append(index).toString()).
                        attr("tridx", new StringBuffer().append("").append(j + lastCell.getRow()).toString());
                fillBlankTD(trTag, painted, lastCell.getRow() + j - rectangle.y, rectangle.width, index, writer.getTableID(), rectangle, wrc, repository);
                tbody.sub(trTag);
                dealWithTrTag(trTag, j + lastCell.getRow() - rectangle.y);
            }

            int j = rectangle.height + rectangle.y - lastCell.getRow() - lastCell.getRowSpan();
            for (; j > 0; j--) {
                Tag trTag = fillBlankTR(wrc.getRowPixHeight(rectangle.height + rectangle.y - j));
                trTag.attr("tridx", new StringBuffer().append("").append(rectangle.height + rectangle.y - j).toString());
                tbody.sub(trTag);
                dealWithTrTag(trTag, rectangle.height - j);
            }
        }
	}

	/**
	 * Precondition: wrc must be an AbstractWebReportCase, because the cast is evaluated before the
	 * instanceof check. Paged cases that change rows map the source row to its position in the row
	 * list, so the rectangle uses displayed rows.
	 */
	private Rectangle getTmpCellRect(ResultCellElement ce, WebReportCase wrc) {
		int row = ce.getRow();
		if (((AbstractWebReportCase) wrc).shouldChangeRow() && wrc instanceof WebWriteByPageReportCase) {
			row = ((WebWriteByPageReportCase) wrc).getRowList().indexOf(ce.getRow());
		}
		return  new Rectangle(ce.getColumn(), row, ce.getColumnSpan(), ce.getRowSpan());
	}

	/**
	 * The table id comes from the writer's current id. Page writers get an absolutely positioned
	 * table at left 0. Zero-width columns get no col element. The width is the sum of the
	 * remaining column widths plus 1. For example, widths 80, 0 and 60 give two cols and a width
	 * of 141px.
	 */
	private Tag createTableTag(CellHtmlWriter writer,
			WebReportCase wrc, Rectangle rectangle, Repository repository) {
		Tag table = new Tag("table").cls("x-table").attr("id", Utils.doubleToString(writer.getTableID())).attr("cellSpacing", "0").attr("cellPadding", "0");
		
		if (writer instanceof PageCellWriter) {
		    table.css("position", "absolute").css("left", "0px");
		}
		table.css("table-layout", "fixed");
		
		Tag colgroup = new Tag("colgroup");
		table.sub(colgroup);
		
		int totalWidth = 0;
		int column = rectangle.x;
		int columnEnd = column + rectangle.width;
		for (; column < columnEnd; column++) {
		    int columnPixWidth = wrc.getColumnPixWidth(column);
		    if (columnPixWidth == 0) {
		        continue;
		    }
		    
		    colgroup.sub(new Tag("col").attr("col", new StringBuffer().append(column).append("").toString()).css("width", new StringBuffer().append(columnPixWidth).append("px").toString()));
		    totalWidth += columnPixWidth;
		}
		setTableWidth(table, totalWidth + 1);
		
		return table;
	}

	private void setTableWidth(Tag table, int totalWidth) {
		table.css("width", new StringBuffer().append(totalWidth).append("px").toString());
	}

	/**
	 * One flag per region position, indexed [row][column] relative to the region, all starting
	 * false. A zero-height region gives an empty array.
	 */
	private boolean[][] createArrayToMarkPainted(Rectangle rectangle) {
		boolean[][] painted = new boolean[rectangle.height][];
        for (int row = 0; row < painted.length; row++) {
            painted[row] = new boolean[rectangle.width];
            for (int column = 0; column < painted[row].length; column++) {
                painted[row][column] = false;
            }
        }
		return painted;
	}

	private Tag paintFirstRow(WebReportCase wrc, CellHtmlWriter writer,
			Tag tbody, Tag currentTR, Rectangle rectangle, int index, int row) {
		if (row == rectangle.y) {
		    int rowPixHeight = wrc.getRowPixHeight(row);
		    
		    int rowId = row;
		    if (wrc instanceof WebWriteByPageReportCase) {
		        rowId = ((WebWriteByPageReportCase) wrc).getRowList().get(row);
		    }
		    
		    currentTR = new Tag("tr").attr("id", new StringBuffer().append("r-").append(rowId).append("-").append(index).toString()).
		            attr("tridx", new StringBuffer().append("").append(rowId).toString());
		    
		    tbody.sub(currentTR.css("height", new StringBuffer().append(rowPixHeight).append("px").toString()));

		    dealWithTrTag(currentTR, row - rectangle.y);
		    
		    if (rowPixHeight == 0) {
		        writer.dealWithEmptyHeight(currentTR);
		    }
		}
		return currentTR;
	}

	/**
	 * The array is sized by the report's full column count and indexed by absolute column, so
	 * region offsets never shift indices. A cell whose content is to be ignored is replaced by a
	 * clone with a null value, leaving the source cell unchanged. If cloning fails, the original
	 * is used with its value intact.
	 */
	private HtmlWriteCellBox[] initCellsForCurrentRow(
			WebReportCase wrc, Rectangle rectangle, int row, boolean fullContent) {
		HtmlWriteCellBox[] cellBoxes;
		cellBoxes = new HtmlWriteCellBox[wrc.getColumnCount()];
		Iterator itRow = wrc.getRow(row);

		ResultCellElement cellElement;
		HtmlWriteCellBox cellBox;
		while (itRow.hasNext()) {
		    cellElement = (ResultCellElement) itRow.next();
		    
		    if (shouldIgnoreCellContent(wrc, cellElement, rectangle, fullContent)) {
		    	try {
					cellElement = (ResultCellElement) cellElement.clone();
					cellElement.setValue(null);
				} catch (CloneNotSupportedException e) {
					FRContext.getLogger().error(e.getMessage(), e);
				}
		    }
		    
		    cellBox = new HtmlWriteCellBox(cellElement);
		
		    cellBoxes[cellElement.getColumn()] = cellBox;
		}
		return cellBoxes;
	}

	/**
	 * True only without full content, for cells starting inside the region whose span crosses its
	 * bottom or right edge. For example, with region (0,0,2,3), a cell at row 2 spanning 2 rows
	 * reaches 4 > 3, so it returns true. Cells starting above or left of the region are never
	 * affected.
	 */
	private boolean shouldIgnoreCellContent(WebReportCase wrc, CellElement ce, Rectangle rectangle, boolean fullContent) {
		int column = ce.getColumn();
        int row = ce.getRow();
        
        if (wrc instanceof WebWriteByPageReportCase) {
            row = ((WebWriteByPageReportCase) wrc).getRowList().indexOf(row);
        }
        
        return !fullContent && row >= rectangle.y && column >= rectangle.x && (row + ce.getRowSpan() > rectangle.y + rectangle.height || column + ce.getColumnSpan() > rectangle.x + rectangle.width);
	}

	/**
	 * The length check guards rows outside the array. Queued boxes overwrite any box already at
	 * the same column.
	 */
	private void dealMergeCell(ArrayList[] rowMergeCellArrayListArray,
			int row, HtmlWriteCellBox[] cellBoxes) {
		if (rowMergeCellArrayListArray.length > row && rowMergeCellArrayListArray[row] != null) {
		    ArrayList thisRowMergeCellArrayList = rowMergeCellArrayListArray[row];
		    
		    for (int j = 0; j < thisRowMergeCellArrayList.size(); j++) {
		        HtmlWriteCellBox cb = (HtmlWriteCellBox) thisRowMergeCellArrayList.get(j);
		        cellBoxes[cb.getCell().getColumn()] = cb;
		    }
		}
	}

	/**
	 * Hook for subclasses, called with each tr and its row index relative to the region; does
	 * nothing here.
	 */
	protected void dealWithTrTag(Tag tag, int i) {
	}

    /**
     * Hook for subclasses, called with each td and its column and row relative to the region; does
     * nothing here.
     */
    protected void dealWithTdTag(Tag tag, Rectangle rectangle, int column, int row) {
    }

    /**
     * Adds a td for each unpainted column from 0 to width - 1 of the given region row and marks it
     * painted. A negative row or width adds nothing. The loop tests row < painted.length before
     * reading painted[0], so an empty grid is never indexed. The id uses the mapped source row for
     * paged cases, while the row attribute stays unmapped. Tds in zero-width columns are hidden.
     */
    protected void fillBlankTD(Tag TRTag, boolean[][] painted, int row, int width, int index, int tableId, Rectangle rectangle, WebReportCase wrc, Repository repository) {

        if (width < 0 || row < 0) {
            return;
        }

        for (int column = 0, i = width; column < i && row < painted.length && column < painted[0].length; column++) {
            if (!painted[row][column]) {
                painted[row][column] = true;
                Tag td = new Tag("td");
                TRTag.sub(td);
                int realRow = row;
                if (wrc instanceof WebWriteByPageReportCase) {
                    realRow = ((WebWriteByPageReportCase) wrc).getRowList().get(row);
                }

                td.attr("id", new StringBuffer().append(ColumnRow.valueOf(column + rectangle.x, realRow + rectangle.y)).append("-").append(index).append("-").append(tableId).toString()).
                        attr("row", new StringBuffer().append("").append(row + rectangle.y).toString()).
                        attr("col", new StringBuffer().append("").append(column + rectangle.x).toString());
                
                dealWithTdTag(td, rectangle, column, row);
                
                ReportHTMLWriterUtils.contentStyle2CssExceptBorderAndBackground(Style.DEFAULT_STYLE, td);
                ReportHTMLWriterUtils.style2CssOnlyWithBorder(Style.DEFAULT_STYLE, td);

                if (wrc.getColumnPixWidth(rectangle.x + column) == 0) {
                    td.css("display", "none");
                }
                
            }
        }
    }
    
    /**
     * Marks a rowSpan by columnSpan block starting at (r, c). Callers pass spans already clipped
     * to the region, so the indices stay within painted.
     */
    protected void fillFrozenContentTD(boolean[][] painted, int r, int c, int rowSpan, int columnSpan) {   
    	for (int i = 0; i < rowSpan; i++) {
    		for (int j = 0; j < columnSpan; j++) {
    			painted[r + i][c + j] = true;
    		}
    	}
    }

    /**
     * A zero-height row is hidden with display none instead of getting a 0px height.
     */
    protected Tag fillBlankTR(int pixHeight) {
        Tag currentTR = new Tag("tr");        
        if (pixHeight == 0) {
            currentTR.css("display", "none");
        } else {
            currentTR.css("height", new StringBuffer().append(pixHeight).append("px").toString());
        }
		return currentTR;
    }




}
