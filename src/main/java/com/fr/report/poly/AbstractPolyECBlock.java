/*
 * Base class for a cell block placed on a free-layout sheet. On top of the inherited cell grid, it
 * keeps the block's name, its rectangle on the sheet and its block attributes. Each row or column
 * edit shifts the rectangle by the size change and passes it to setBounds. setBounds moves a
 * negative origin to zero, keeps the size at least the grid totals and notifies registered
 * listeners. For execution, the block clones itself, gives zero size to rows and columns past the
 * rectangle, and hands that copy to the subclass's createSheetExecuter.
 */
package com.fr.report.poly;

import com.fr.general.ComparatorUtils;
import com.fr.general.xml.GeneralXMLTools;
import com.fr.report.ReportHelper;
import com.fr.report.TemplateReport;
import com.fr.report.cell.CellElement;
import com.fr.report.cell.DefaultTemplateCellElement;
import com.fr.report.cell.TemplateCellElement;
import com.fr.report.core.element.executer.PolySheetExecuter;
import com.fr.report.core.expand.DataSourceCalculator;
import com.fr.report.elementcase.AbstractElementCase;
import com.fr.report.elementcase.TemplateElementCase;
import com.fr.report.stable.PolyBlockAttr;
import com.fr.stable.StringUtils;
import com.fr.stable.core.PropertyChangeListener;
import com.fr.stable.unit.FU;
import com.fr.stable.unit.UNIT;
import com.fr.stable.unit.UNITConstants;
import com.fr.stable.unit.UnitRectangle;
import com.fr.stable.xml.XMLPrintWriter;
import com.fr.stable.xml.XMLableReader;

import java.util.Collections;
import java.util.List;

/**
 * 精简版的ElementCase.不需要重复记录行高、列宽,直接采用模块的各列长宽，减少开销
 */
public abstract class AbstractPolyECBlock extends AbstractElementCase implements TemplateBlock,TemplateElementCase {
    private String blockName;
    /**
     * Position and size of the block on the sheet. It stays null until set, and getBounds then
     * returns null too.
     */
    private UnitRectangle bounds;
    private PolyBlockAttr blockAttr;
    /**
     * Listeners told by firePropertyChange each time setBounds runs. clone gives the copy an empty
     * list, so listeners are not carried over.
     */
    private List createListeners = new java.util.ArrayList();

    public AbstractPolyECBlock() {
    }

    public String getBlockName() {
        return blockName;
    }

    public void setBlockName(String blockName) {
        this.blockName = blockName;
    }

    public boolean isCells() {
        return true;
    }

    public PolyBlockAttr getBlockAttr() {
        // Created on first read so callers of this getter never see null. writeXML reads the field
        // directly, so it skips the PolyBlockAttr tag until this has run or a setter has filled
        // it.
        if (blockAttr == null) {
            this.blockAttr = new PolyBlockAttr();
        }
        return blockAttr;
    }

    public void setBlockAttr(PolyBlockAttr blockAttr) {
        this.blockAttr = blockAttr;
    }

    /**
     * 设置某一行的行高
     * 行高允许超过BLOCK高度，并自动调整BLOCK的高度
     */
    public void setRowHeight(int row, UNIT rowHeight) {
        // The old height is read before super changes it, so the difference can be applied to the
        // block. Example: growing a row from 20 to 30 FU raises the bounds height by 10 FU, and
        // reCalculateBlockSize then snaps it to whole rows.
        FU oldRowHeight = getRowHeight(row);
        super.setRowHeight(row, rowHeight);
        FU raiseHeight = rowHeight.subtract(oldRowHeight);
        // getBounds hands back a copy, so the edited rectangle only takes effect through
        // setBounds.
        UnitRectangle tempBounds = getBounds();
        tempBounds.height = tempBounds.height.add(raiseHeight);
        setBounds(tempBounds);
        this.reCalculateBlockSize();
    }

    /**
     * 设置某列的列宽
     * 列宽允许超过BLOCK宽度，并自动调整BLOCK的宽度
     */
    public void setColumnWidth(int column, UNIT columnWidth) {
        // Same as setRowHeight on the horizontal axis: the width change is added to the bounds
        // width before snapping to whole columns.
        FU oldColWidth = getColumnWidth(column);
        super.setColumnWidth(column, columnWidth);
        FU raiseWidth = columnWidth.subtract(oldColWidth);
        UnitRectangle bounds = getBounds();
        bounds.width = bounds.width.add(raiseWidth);
        setBounds(bounds);
        this.reCalculateBlockSize();
    }

    public void insertRow(int row) {
        super.insertRow(row);
        UnitRectangle bounds = getBounds();
        //增加一行，则新加一个默认行高
        bounds.height = bounds.height.add(UNITConstants.DEFAULT_ROW_HEIGHT);
        setBounds(bounds);
    }

    public void removeRow(int row) {
        // The height must be read before removal, because afterwards this index points at the
        // following row.
        FU rowHeight = getRowHeight(row);
        super.removeRow(row);
        UnitRectangle bounds = getBounds();
        bounds.height = bounds.height.subtract(rowHeight);
        setBounds(bounds);
    }

    public void insertColumn(int column) {
        super.insertColumn(column);
        UnitRectangle bounds = getBounds();
        bounds.width = bounds.width.add(UNITConstants.DEFAULT_COL_WIDTH);
        setBounds(bounds);
    }

    public void removeColumn(int column) {
        // The width is read first for the same reason as in removeRow.
        FU columnWidth = getColumnWidth(column);
        super.removeColumn(column);
        UnitRectangle bounds = getBounds();
        bounds.width = bounds.width.subtract(columnWidth);
        setBounds(bounds);
    }

    public UnitRectangle getBounds() {
        // A copy is returned, so changing the result does not move or resize the block until it is
        // passed to setBounds.
        return bounds == null ? null : new UnitRectangle(bounds);
    }

    public void setBounds(UnitRectangle bounds) {
        // The argument itself is adjusted and stored, not copied. A negative x or y becomes 0.
        if (bounds.x.less_than_zero()){
            bounds.x = UNIT.ZERO;
        }
        if (bounds.y.less_than_zero()){
            bounds.y = UNIT.ZERO;
        }

        //模块block带黑白尖角矩形框，尺寸就高也就不能小于模块下面的单元格长宽总和。这里自然就避免了列宽行高超小问题。
        UNIT totalWidth = ReportHelper.getTotalColumnWidth(this);
        if (bounds.width.subtract(totalWidth).less_than_zero()){
            bounds.width = totalWidth;
        }
        UNIT totalHeight = ReportHelper.getTotalRowHeight(this);
        if (bounds.height.subtract(totalHeight).less_than_zero()){
            bounds.height = totalHeight;
        }
        this.bounds = bounds;
        // Listeners run after the field is stored, so they see the new rectangle through
        // getBounds.
        this.firePropertyChange();
    }

    /**
     * 根据bounds的尺寸，重新计算Block的行高和列宽
     */
    public void reCalculateBlockSize() {
        // Walks rows from 0, adding each height while the space left in bounds is at least half of
        // that row. The first row that would overshoot by more than half stops the walk, and the
        // height becomes the sum so far. With 20 FU rows, a height of 49 leaves 9 < 10 after two
        // rows and gives 40; a height of 50 leaves 10, so a third row is kept and gives 60.
        UNIT realHeight = UNIT.ZERO;
        for (int i = 0; ; i++) {
            FU rowHeight = this.getRowHeight(i);
            if (bounds.height.toFU() - realHeight.toFU()< rowHeight.toFU() / 2) {
                // This changes the stored rectangle in place, so any block that shares it through
                // copyTo sees the change too.
                bounds.setHeight(realHeight);
                break;
            }
            realHeight = realHeight.add(rowHeight);
        }
        UNIT realWidth = UNIT.ZERO;
        // Columns are snapped with the same half-width rule as rows.
        for (int i = 0; ; i++) {
            FU colWidth = this.getColumnWidth(i);
            if (bounds.width.toFU() - realWidth.toFU() < colWidth.toFU() / 2) {
                bounds.setWidth(realWidth);
                break;
            }

            realWidth = realWidth.add(colWidth);
        }
        // setBounds then raises the snapped size back to at least the grid totals and notifies
        // listeners.
        this.setBounds(bounds);
    }

    /**
     * 根据尺寸获取实际要显示的元素编辑对象
     *
     * @return 实际用于显示的元素编辑对象。
     */
    private AbstractPolyECBlock getAbstractPolyECBlock2Show() throws CloneNotSupportedException {
        // Works on a clone so the template's own row heights and column widths stay unchanged.
        AbstractPolyECBlock clone = (AbstractPolyECBlock) clone();
        int i = 0;
        UNIT realWidth = UNIT.ZERO;
        if (clone.bounds != null) {
            // Same half-width rule as reCalculateBlockSize: i ends at the first column that does
            // not fit, and every column from there to getColumnCount gets width 0 in the clone.
            // With null bounds, i stays 0 and all columns are zeroed.
            for (FU colWidth = this.getColumnWidth(i);
                 clone.bounds.width.toFU() - realWidth.toFU() >= colWidth.toFU() / 2;
                 realWidth = realWidth.add(colWidth), i++, colWidth = this.getColumnWidth(i)
            );
        }
        //剩余的行列都是不显示的。
        //反正不会提供单元格的编辑，这样做就为了加快显示
        for (; i < clone.getColumnCount(); i++) {
            // Zeroing goes through the overriding setColumnWidth, so the clone's bounds are
            // adjusted as each width drops.
            clone.setColumnWidth(i, UNIT.ZERO);
        }
        int j = 0;
        UNIT realHeight = UNIT.ZERO;
        if (bounds != null) {
            // The row search reads this block's bounds, which the column zeroing on the clone does
            // not touch. Rows from j onward then get height 0 in the clone.
            for (FU rowHeight = this.getRowHeight(j);
                 bounds.height.toFU() - realHeight.toFU() >= rowHeight.toFU() / 2;
                 realHeight = realHeight.add(rowHeight), j++, rowHeight = this.getRowHeight(j)
            );
        }
        for (; j < clone.getRowCount(); j++) {
            clone.setRowHeight(j, UNIT.ZERO);
        }
        return clone;
    }

    /**
     * 创建各个非数据BLOCK的sheet计算规格。
     *
     * @param tplReport     模板报表
     * @param parameterMap  重新设置的参数值.
     * @param polySrcExecuter 多维报表源执行器
     * @return 各个非数据BLOCK的sheet计算规格
     */
    public DataSourceCalculator createExecuter(TemplateReport tplReport, java.util.Map parameterMap, PolySheetExecuter polySrcExecuter) {
        AbstractPolyECBlock templateECBlock2Show;
        try {
            // A clone failure is rethrown unchecked.
            templateECBlock2Show = this.getAbstractPolyECBlock2Show();
        } catch (CloneNotSupportedException e) {
            throw new RuntimeException(e);
        }

        if (parameterMap == null) {
            // A null map is replaced with the immutable empty map, so createSheetExecuter never
            // receives null.
            parameterMap = Collections.EMPTY_MAP;
        }
        return createSheetExecuter(tplReport, templateECBlock2Show, parameterMap, polySrcExecuter);
    }

    /**
     * 创建sheet计算规格.
     *
     * @param tplReport     模板报表
     * @param templateECBlock 通过getAbstractPolyECBlock2Show得到的用于显示的block
     * @param parameterMap    重新设置的参数值.
     * @param polySrcExecuter 多维报表源执行器
     * @return 各个非数据BLOCK的sheet计算规格
     */
    protected abstract DataSourceCalculator createSheetExecuter(TemplateReport tplReport, AbstractPolyECBlock templateECBlock, java.util.Map parameterMap, PolySheetExecuter polySrcExecuter);


    //----------------------------------------------------------------
    //TemplateECase接口
    //----------------------------------------------------------------

    public void addCellElement(TemplateCellElement element) {
        super.addCellElement(element);
    }

    public void addCellElement(TemplateCellElement element, boolean useCloner) {
        super.addCellElement(element, useCloner);
    }

    public boolean removeCellElement(TemplateCellElement element) {
        return super.removeCellElement(element);
    }

    public TemplateCellElement getTemplateCellElement(int col, int row) {
        // The cast relies on every stored cell being a TemplateCellElement.
        return (TemplateCellElement) super.getCellElement(col, row);
    }

    public TemplateCellElement removeTemplateCellElement(int col, int row) {
        return (TemplateCellElement) super.removeCellElement(col, row);
    }

    protected CellElement createDefaultCellElementCase() {
        // Empty grid positions of a template block use DefaultTemplateCellElement.
        return new DefaultTemplateCellElement();
    }

    //----------------------------------------------------------------
    //属性监听器
    //----------------------------------------------------------------

    public void firePropertyChange() {
        // Calls listeners from the last registered to the first.
        for (int i = this.createListeners.size() - 1; i >= 0; i--) {
            PropertyChangeListener l = (PropertyChangeListener) this.createListeners.get(i);
            l.propertyChange();
        }
    }

    public void addPropertyListener(PropertyChangeListener l) {
        // A listener equal to one already held replaces it at the same position, so it is held
        // once and keeps its place in the call order.
        int index = this.createListeners.indexOf(l);
        if (index == -1) {
            this.createListeners.add(l);
        } else {
            this.createListeners.set(index, l);
        }
    }
    //----------------------------------------------------------------
    //接口XMLable
    //----------------------------------------------------------------

    public void readXML(XMLableReader reader) {
        // Called for each element the reader visits. super handles the cell-grid content, then
        // this class picks up its own two child tags.
        super.readXML(reader);
        if (reader.isChildNode()) {
            String tagName = reader.getTagName();
            if ("PECBAttr".equals(tagName)) {
                this.setBlockName(reader.getAttrAsString("blockName", ""));
                // Missing coordinates default to 0 FU. setBounds then widens or heightens the
                // rectangle to at least the grid totals at that moment.
                this.setBounds(new UnitRectangle(
                        FU.getInstance(reader.getAttrAsLong("x", 0)),
                        FU.getInstance(reader.getAttrAsLong("y", 0)),
                        FU.getInstance(reader.getAttrAsLong("width", 0)),
                        FU.getInstance(reader.getAttrAsLong("height", 0))
                ));
            } else if ("PolyBlockAttr".equals(tagName)) {
                this.setBlockAttr((PolyBlockAttr) GeneralXMLTools.readXMLable(reader));
            }
        }
    }

    public void writeXML(XMLPrintWriter writer) {
        super.writeXML(writer);
        // PECBAttr is written even when it has no attributes. Coordinates are written as FU
        // values, which readXML turns back with FU.getInstance.
        writer.startTAG("PECBAttr");
        if (StringUtils.isNotEmpty(blockName)) {
            writer.attr("blockName", blockName);
        }
        if (null != bounds) {
            writer.attr("x", bounds.x.toFU()).
                    attr("y", bounds.y.toFU()).
                    attr("width", bounds.width.toFU()).
                    attr("height", bounds.height.toFU());
        }
        writer.end();
        if (blockAttr != null) {
            GeneralXMLTools.writeXMLable(writer, blockAttr, "PolyBlockAttr");
        }
    }

    /**
     * 复制报表模块，除去elementcase部分，即除去long[] rowHeightList; long[] columnWidthList; CellCaseLoader  cellcase;
     * 因为这三个东西，子类可以经typecast强制转型后从原模块直接传递(注：超类不行，因为超类不能强制类型转型为父类!!)
     *
     * @param targetBlock 目标模块
     */
    public void cloneWithoutCellCase(ResultECBlock targetBlock) throws CloneNotSupportedException {
        // A null target is ignored. Name, bounds and attributes are copied deeply as in clone,
        // while the cell grid is left to super's cloneWithoutCellCase. Listeners are not copied.
        if (targetBlock == null) {
            return;
        }
        super.cloneWithoutCellCase(targetBlock);
        targetBlock.blockName = this.blockName;
        targetBlock.bounds = (UnitRectangle) this.bounds.clone();
        if (this.blockAttr != null) {
            targetBlock.blockAttr = (PolyBlockAttr) this.blockAttr.clone();
        }
    }
    //----------------------------------------------------------------
    //接口CloneTemplateECase
    //----------------------------------------------------------------

    /**
     * 为了提高效率,不进行更深层次的拷贝,只针对有可能变化的值.
     */
    public void copyTo(AbstractPolyECBlock targetBlock) {
        if (targetBlock == null) {
            return;
        }
        // These are shared references, not copies: name, attributes, bounds, cell store and size
        // lists. Later in-place edits through either block therefore show in both. A null target
        // is ignored.
        targetBlock.blockName = this.blockName;
        targetBlock.blockAttr = this.blockAttr;
        targetBlock.bounds = this.bounds;
        targetBlock.cellcase = this.cellcase;
        //浅拷贝行高、列宽的动态取值列表
        targetBlock.setRowHeightList_DEC(this.getRowHeightList_DEC());
        targetBlock.setColumnWidthList_DEC(this.getColumnWidthList_DEC());
    }
    //----------------------------------------------------------------
    //接口Cloneable
    //----------------------------------------------------------------

    public Object clone() throws CloneNotSupportedException {
        // super.clone is shallow, so the copy gets a fresh empty listener list and its own clones
        // of bounds and attributes. A null or empty name is left as the shallow copy has it.
        AbstractPolyECBlock ret = (AbstractPolyECBlock) super.clone();
        ret.createListeners = new java.util.ArrayList();
        if (this.bounds != null) {
            ret.bounds = (UnitRectangle) this.bounds.clone();
        }
        if (StringUtils.isNotEmpty(blockName)) {
            ret.blockName = this.blockName;
        }
        if (this.blockAttr != null) {
            ret.blockAttr = (PolyBlockAttr) this.blockAttr.clone();
        }
        return ret;
    }

    public boolean equals(Object obj) {
        // Equality covers inherited state, attributes, name, bounds and the listener lists.
        return super.equals(obj) && obj instanceof AbstractPolyECBlock
                && ComparatorUtils.equals(this.blockAttr, ((AbstractPolyECBlock) obj).blockAttr)
                && ComparatorUtils.equals(this.blockName, ((AbstractPolyECBlock) obj).blockName)
                && ComparatorUtils.equals(this.bounds, ((AbstractPolyECBlock) obj).bounds)
                && ComparatorUtils.equals(this.createListeners.iterator(), ((AbstractPolyECBlock) obj).createListeners.iterator());
    }
}
