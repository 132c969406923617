/*
 * Adds filtering, a present value and box-element links to the dynamic cell elements used in
 * analysis reports. flState holds the filter state: zero or negative means the cell exists, and
 * bit 0x2000 marks filtering by the cell itself. getShowValue prefers the present value whenever a
 * present setting is set. writeXML and readXML add FLSTATE, PV and legacy EAttribute nodes to the
 * base format, and the attribute getters make the inherited optional-attribute code store values
 * under analysis-specific keys.
 */
package com.fr.report.cell;

import com.fr.base.BaseXMLUtils;
import com.fr.base.Formula;
import com.fr.base.ResultFormula;
import com.fr.report.cell.cellattr.core.attribute.AnalyCellElementAttribute;
import com.fr.report.cell.cellattr.core.attribute.CellElementAttribute;
import com.fr.report.cell.cellattr.core.attribute.CompatibelCellElementAttribute;
import com.fr.stable.FCloneable;
import com.fr.stable.xml.XMLPrintWriter;
import com.fr.stable.xml.XMLReadable;
import com.fr.stable.xml.XMLableReader;

/**
 * Summary表中使用的缩扩单元格，如层级复杂汇总表
 */
public abstract class AbstractAnalyCellElement extends AbstractDynamicCellElement implements AnalyCellElement {

    /**
     * Any positive value makes isExist false; setting the self-filter bit alone gives 8192, so a
     * self-filtered cell with no other bits no longer exists.
     */
    private int flState = 0;/* 过滤状态 */
    private Object presentValue = null;/* 单元格的当前值 */

    private static final String FLSTATE = "FLSTATE";
    private static final String PV_XML_TAG = "PV";
    private static final int SELF_FL = 0x2000;

    public int getFlState() {
        return flState;
    }

    public void setFlState(int flState) {
        this.flState = flState;
    }

    /**
     * 获取单元格的当前值
     */
    private Object getPresentValue() {
        return presentValue;
    }

    /* 设置单元格的当前值 */
    public void setPresentValue(Object presentValue) {
        this.presentValue = presentValue;
    }

    /**
     * 获取单元格显示的值
     * 有形态设置时返回当前值，否则返回单元格值
     */
    public Object getShowValue() {
        // When a present setting exists, the present value is returned even if it is null; the raw
        // value is used only when there is no present setting.
        if (getPresent() != null) {
            return getPresentValue();
        } else {
            return getValue();
        }
    }

    /**
     * 判断单元格是否存在
     * @return 存在则返回true
     */
    public boolean isExist() {
        return this.getFlState() <= 0;
    }

    /**
     * 判断数据是否被自身过滤
     * @return 自身过滤则为true
     */
    public boolean isSelfFilter() {
        // Tests only bit 0x2000; setSelfFilter sets or clears that same bit and leaves the other
        // bits of flState untouched.
        return (this.flState & SELF_FL) != 0;
    }

    public void setSelfFilter(boolean selfFilter) {
        if (selfFilter) {
            this.flState |= SELF_FL;
        } else {
            this.flState &= ~SELF_FL;
        }
    }

    public void addSonBoxCE(AbstractAnalyCellElement absBox) {
    }

    public int getAnalysisType() {
        // Without a box element, both this method and getSortType report 0.
        if (getBoxElement() == null) {
            return 0;
        }
        return getBoxElement().getAnalysisType();
    }

    public int getSortType() {
        if (getBoxElement() == null) {
            return 0;
        }
        return getBoxElement().getSortType();
    }

    public void writeXML(XMLPrintWriter writer) {
        super.writeXML(writer);

        // The default zero is not written, so on reading a fresh cell simply keeps its initial 0.
        if (flState != 0) {
            writer.startTAG(FLSTATE).textNode(flState + "").end();
        }

        Object pv = this.getPresentValue();
        if (pv != null) {
            writer.startTAG(PV_XML_TAG);
            BaseXMLUtils.writeObject(writer, pv);
            writer.end();
        }

        if (getBoxElement() != null) {
            // Records the box element by the column and row from getBEB and the index from
            // getBEIndex.
            writer.startTAG("BE")
                    .attr("col", getBoxElement().getBEB().getColumnIndex())
                    .attr("row", getBoxElement().getBEB().getRowIndex())
                    .attr("idx", getBoxElement().getBEIndex())
                    .end();
        }

    }


    protected Object dealWithSaveValue4Compatible(Object saveValue) {
        /* 处理未加Result的函数 */
        if (saveValue instanceof Formula && !((Formula) saveValue).isResult()) {
            saveValue = new ResultFormula((Formula) saveValue);
        }
        return saveValue;
    }

    public void readXML(XMLableReader reader) {
        super.readXML(reader);
        if (reader.isChildNode()) {
            String tagName = reader.getTagName();
            if (FLSTATE.equals(tagName)) {
                String text = reader.getElementValue();
                if (text != null) {
                    // Non-numeric text makes parseInt throw NumberFormatException.
                    this.flState = Integer.parseInt(text);
                }
            } else if (PV_XML_TAG.equals(tagName)) {
                reader.readXMLObject(new XMLReadable() {
                    public void readXML(XMLableReader reader) {
                        // Only an O child holds the value; other children of PV are skipped.
                        if (reader.isChildNode() && reader.getTagName().equals("O")) {
                            setPresentValue(BaseXMLUtils.readObject(reader));
                        }
                    }
                });
            } else if ("EAttribute".equals(tagName)) {
                /* 读取前几个版本的Attr属性的值 */
                ExtraXMLReader objectReader = new ExtraXMLReader();
                reader.readXMLObject(objectReader);
                CellElementAttribute attr = objectReader.getKey();
                Object attrValue = objectReader.getValue();
                // A missing key or value drops the legacy attribute; the return only ends the
                // handling of this node.
                if (attr == null || attrValue == null) {
                    return;
                }
                if (attr == CompatibelCellElementAttribute.ANALY_FILTERED) {
                    // Legacy filter counts are added rather than assigned, so they combine with
                    // any flState already set, e.g. a self-filter bit of 8192 plus a count of 1
                    // gives 8193.
                    flState += ((Integer) attrValue).intValue();
                } else if (attr == CompatibelCellElementAttribute.ANALY_SELF_FILTERED) {
                    setSelfFilter(((Boolean) attrValue).booleanValue());
                }

            }
        }
    }

    /**
     * Collects the key from a CEA child and the value from an O child of a legacy EAttribute node;
     * either stays null if its child is absent.
     */
    private static class ExtraXMLReader implements XMLReadable {

        /*key*/
        private CellElementAttribute key;
        /*value*/
        private Object value;

        public void readXML(XMLableReader reader) {
            if (reader.isChildNode()) {
                String tagName = reader.getTagName();
                if ("CEA".equals(tagName)) {
                    key = CompatibelCellElementAttribute.readXMLToAttr(reader);
                } else if ("O".equals(tagName)) {
                    value = BaseXMLUtils.readObject(reader);
                }
            }
        }

        public CellElementAttribute getKey() {
            return this.key;
        }

        public Object getValue() {
            return this.value;
        }


    }

    /**
     * 获取高亮属性
     * @return 高亮属性
     */
    @Override
    protected CellElementAttribute getHighLightGroupAttr(){
        // These getters supply the keys under which AbstractCellElement stores and looks up the
        // optional attributes.
        return AnalyCellElementAttribute.HIGHLIGHTGROUP;
    }

    /**
     * 获取形态属性
     * @return 形态属性
     */
    @Override
    protected CellElementAttribute getPresentAttr(){
        return AnalyCellElementAttribute.PRESENT;
    }

    /**
     * 获取控件属性
     * @return 控件属性
     */
    @Override
    protected CellElementAttribute getWidgetAttr(){
        return AnalyCellElementAttribute.WIDGET;
    }

    /**
     * 获取单元格GUI属性
     * @return GUI属性
     */
    @Override
    protected CellElementAttribute getCellGUIAttrAttr(){
        return AnalyCellElementAttribute.CELLGUIATTR;
    }

    /**
     * 获取超级链接属性
     * @return 超级链接属性
     */
    @Override
    protected CellElementAttribute getNameHyperLinkGroupAttr(){
        return AnalyCellElementAttribute.NAMEHYPERLINKGROUP;
    }

    /**
     * 获取分页打印属性
     * @return 分页打印属性
     */
    @Override
    protected CellElementAttribute getPageAttr(){
        return AnalyCellElementAttribute.PAGE;
    }

    public Object clone() throws CloneNotSupportedException {
        AbstractAnalyCellElement ce = (AbstractAnalyCellElement) super.clone();
        // Only FCloneable present values are copied; any other present value is shared between the
        // clone and the source.
        if (this.getPresentValue() != null && (this.getPresentValue() instanceof FCloneable)) {
            ce.setPresentValue(((FCloneable) this.getPresentValue()).clone());
        }
        return ce;
    }

}
