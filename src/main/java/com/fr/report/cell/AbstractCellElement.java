/*
 * Base cell element holding a style, a value and a map of optional attributes such as hyperlinks,
 * GUI settings and page settings. Subclasses choose the keys those attributes are stored under
 * through abstract getters, and adjust legacy values through dealWithSaveValue4Compatible. The
 * shared EMPTY_ATTR map stands in until an attribute is set and is restored once the last one is
 * removed. The cell moves through XML with readXML and writeXML, and through Java serialization
 * with custom hooks for the transient value; deriveCellElement makes light copies at new
 * positions, while clone copies the value and the attributes.
 */
package com.fr.report.cell;

import com.fr.base.BaseUtils;
import com.fr.base.BaseXMLUtils;
import com.fr.base.Style;
import com.fr.base.background.ImageSerializable;
import com.fr.form.ui.EBaseXMLUtils;
import com.fr.form.ui.Widget;
import com.fr.general.ComparatorUtils;
import com.fr.js.NameJavaScriptGroup;
import com.fr.report.cell.cellattr.CellGUIAttr;
import com.fr.report.cell.cellattr.CellPageAttr;
import com.fr.report.cell.cellattr.core.attribute.CellElementAttribute;
import com.fr.report.cell.cellattr.core.attribute.OptionalAttribute;
import com.fr.stable.Primitive;
import com.fr.stable.xml.XMLObject;
import com.fr.stable.xml.XMLPrintWriter;
import com.fr.stable.xml.XMLableReader;
import com.fr.xml.SynchronizedStyleList;

import java.awt.Image;
import java.io.IOException;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;

public abstract class AbstractCellElement implements CellElement {
    /**
     * 单元格风格
     * 不能为空
     */
    protected Style style = Style.DEFAULT_STYLE;
    /**
     * 容纳单元格各种小属性的属性列表
     */
    protected OptionalAttribute optionalAttributes = OptionalAttribute.EMPTY_ATTR;
    /**
     * 单元格值，可空
     */
    protected transient Object value = Primitive.NULL;

    /**
     * 获得单元格值
     *
     * @return 如果值为空，则返回空
     */
    public Object getValue() {
        return value;
    }

    /**
     * 设置单元格的值
     *
     * @param value 单元格值
     */
    public void setValue(Object value) {
        this.value = value;
    }

    /**
     * 获取单元格显示的值
     */
    public Object getShowValue() {
        // Returns the raw value here; AbstractAnalyCellElement may return its present value
        // instead.
        return value;
    }

    /**
     * Base cells always exist; AbstractAnalyCellElement derives this from its filter state.
     */
    public boolean isExist() {
        return true;
    }

    /**
     * 获取单元格风格
     * 只要不为null即可
     *
     * @return 单元格风格
     */
    public Style getStyle() {
        // Restores the default if null was stored, for example through setStyle, so callers never
        // receive null.
        if (style == null) {
            style = Style.DEFAULT_STYLE;
        }
        return style;
    }

    /**
     * 设置单元格风格
     *
     * @param style 单元格风格
     */
    public void setStyle(Style style) {
        this.style = style;
    }

    protected abstract CellElementAttribute getNameHyperLinkGroupAttr();


    public NameJavaScriptGroup getNameHyperlinkGroup() {
        return (NameJavaScriptGroup) this.optionalAttributes.get(getNameHyperLinkGroupAttr());
    }

    /**
     * 设置连接组
     *
     * @param group 链接组
     */
    public void setNameHyperlinkGroup(NameJavaScriptGroup group) {
        // Removing the last attribute swaps back to EMPTY_ATTR; adding first replaces EMPTY_ATTR
        // with a fresh OptionalAttribute, so put never writes into the shared empty instance.
        // setCellGUIAttr and setCellPageAttr follow the same steps.
        if (group == null) {
            this.optionalAttributes.remove(getNameHyperLinkGroupAttr());
            if (optionalAttributes.size() == 0) {
                optionalAttributes = OptionalAttribute.EMPTY_ATTR;
            }
        } else {
            if (optionalAttributes == OptionalAttribute.EMPTY_ATTR) {
                optionalAttributes = new OptionalAttribute();
            }
            optionalAttributes.put(getNameHyperLinkGroupAttr(), group);
        }
    }

    protected abstract CellElementAttribute getCellGUIAttrAttr();

    /**
     * 获取可选属性GUI
     *
     * @return GUI属性
     */
    public CellGUIAttr getCellGUIAttr() {
        return (CellGUIAttr) this.optionalAttributes.get(getCellGUIAttrAttr());
    }

    /**
     * 设置单元格GUI属性
     *
     * @param guiAttr GUI属性
     */
    public void setCellGUIAttr(CellGUIAttr guiAttr) {
        if (guiAttr == null) {
            this.optionalAttributes.remove(getCellGUIAttrAttr());
            if (optionalAttributes.size() == 0) {
                optionalAttributes = OptionalAttribute.EMPTY_ATTR;
            }
        } else {
            if (optionalAttributes == OptionalAttribute.EMPTY_ATTR) {
                optionalAttributes = new OptionalAttribute();
            }
            optionalAttributes.put(getCellGUIAttrAttr(), guiAttr);
        }
    }

    protected abstract CellElementAttribute getPageAttr();

    /**
     * 获取单元格分页属性
     *
     * @return 分页属性
     */
    public CellPageAttr getCellPageAttr() {
        return (CellPageAttr) this.optionalAttributes.get(getPageAttr());
    }

    /**
     * 设置单元格分页属性
     *
     * @param pageAttr 分页属性
     */
    public void setCellPageAttr(CellPageAttr pageAttr) {
        if (pageAttr == null) {
            this.optionalAttributes.remove(getPageAttr());
            if (optionalAttributes.size() == 0) {
                optionalAttributes = OptionalAttribute.EMPTY_ATTR;
            }
        } else {
            if (optionalAttributes == OptionalAttribute.EMPTY_ATTR) {
                optionalAttributes = new OptionalAttribute();
            }
            optionalAttributes.put(getPageAttr(), pageAttr);
        }
    }

    /**
     * 获取单元格可选属性
     *
     * @return 可选属性
     */
    public OptionalAttribute getOptionalAttributes() {
        return optionalAttributes;
    }

    /**
     * 设置单元格属性集合
     *
     * @param optionalAttributes 属性集合
     */
    public void setOptionalAttributes(OptionalAttribute optionalAttributes) {
        // The given map is stored as is, without copying.
        this.optionalAttributes = optionalAttributes;
    }

    /**
     * @param col 列
     * @param row 行
     * @return 伸展单元格
     */
    public CellElement deriveCellElement(int col, int row) {
        try {
            // lightClone is a shallow copy, so the derived cell shares its value, style and
            // attribute map with this one; only the position changes.
            AbstractCellElement ce = (AbstractCellElement) this.lightClone();
            ce.setRow(row);
            ce.setColumn(col);
            return ce;
        } catch (CloneNotSupportedException e) {
            throw new RuntimeException(e);
        }
    }

    /**
     * @param col       列
     * @param row       行
     * @param colSpan   列合并个数
     * @param rowSpanan 行合并个数
     * @return 派生的单元格
     */
    public CellElement deriveCellElement(int col, int row, int colSpan, int rowSpanan) {
        try {
            // Same shallow copy as above, with the spans also set from the arguments.
            AbstractCellElement ce = (AbstractCellElement) this.lightClone();
            ce.setRow(row);
            ce.setRowSpan(rowSpanan);
            ce.setColumn(col);
            ce.setColumnSpan(colSpan);
            return ce;
        } catch (CloneNotSupportedException e) {
            throw new RuntimeException(e);
        }
    }

    /**
     * 克隆单元格并设置位置和合并数
     *
     * @param col       列
     * @param row       行
     * @param colSpan   合并列数
     * @param rowSpanan 合并行数
     * @return 单元格克隆体
     * @throws CloneNotSupportedException 不支持克隆异常
     */
    public CellElement clone(int col, int row, int colSpan, int rowSpanan) throws CloneNotSupportedException {
        // Unlike deriveCellElement, this uses the deep clone, so the value and the attributes are
        // copied before the position and spans are set.
        AbstractCellElement ce = (AbstractCellElement) this.clone();
        ce.setColumn(col);
        ce.setRow(row);
        ce.setColumnSpan(colSpan);
        ce.setRowSpan(rowSpanan);
        return ce;
    }

    public Object lightClone() throws CloneNotSupportedException {
        // Plain field copy from Object.clone, with no deep copying of the value or the attributes.
        return super.clone();
    }

    public Object clone() throws CloneNotSupportedException {
        AbstractCellElement ce = (AbstractCellElement) super.clone();

        // The value is copied through BaseUtils.cloneObject and the attribute map through its own
        // clone, while the style reference is kept and shared with the source.
        if (this.getValue() != null) {
            ce.setValue(BaseUtils.cloneObject(this.getValue()));
        }
        ce.optionalAttributes = (OptionalAttribute) optionalAttributes.clone();
        //这里对style没有clone
        if (this.getStyle() != null) {
            ce.setStyle(this.getStyle());
        }
        return ce;
    }

    /**
     * 读取
     *
     * @param in 输入流
     * @throws ClassNotFoundException 异常
     * @throws IOException            异常
     */
    private void readObject(ObjectInputStream in) throws ClassNotFoundException, IOException {
        // value is transient, so default serialization skips it and it is read here as a separate
        // object; an ImageSerializable is unwrapped back to its Image, and a null leaves the field
        // as it stands.
        in.defaultReadObject();
        Object imageHolder = in.readObject();
        if (imageHolder != null) {
            if (imageHolder instanceof ImageSerializable) {
                this.value = ((ImageSerializable) imageHolder).getImage();
            } else {
                this.value = imageHolder;
            }
        }
    }

    /**
     * 写出
     *
     * @param out 输出流
     * @throws IOException 异常
     */
    private void writeObject(ObjectOutputStream out) throws IOException {
        out.defaultWriteObject();
        // java.awt.Image is not Serializable, so images are wrapped in ImageSerializable; every
        // other value, null included, is written directly.
        if (value != null && value instanceof Image) {
            out.writeObject(new ImageSerializable((Image) value));
        } else {
            out.writeObject(value);
        }

    }

    /**
     * 写出显示值及属性XML
     *
     * @param writer 操作xml文件的对象
     */
    public void writeCommonResultAttrXML(XMLPrintWriter writer) {
        // Writes the show value, which subclasses may redirect to a present value, whereas
        // writeXML writes the raw value.
        Object rvalue = this.getShowValue();
        if (rvalue != null) {
            BaseXMLUtils.writeObject(writer, rvalue);
        }
        writerAttrXML(writer);
    }

    /**
     * 写出属性XML
     *
     * @param writer 操作xml文件的对象
     */
    private void writerAttrXML(XMLPrintWriter writer) {
        // Attributes are written in a fixed order, hyperlinks, then GUI, then page, and each is
        // skipped when absent.
        NameJavaScriptGroup hg = getNameHyperlinkGroup();
        if (hg != null) {
            hg.writeXML(writer);
        }
        CellGUIAttr gui = getCellGUIAttr();
        if (gui != null) {
            gui.writeXML(writer);
        }
        CellPageAttr page = getCellPageAttr();
        if (page != null) {
            page.writeXML(writer);
        }
    }

    /**
     * 写XML
     *
     * @param writer 操作xml文件的对象
     */
    public void writeXML(XMLPrintWriter writer) {
        Object ovalue = this.getValue();
        if (ovalue != null) {
            BaseXMLUtils.writeObject(writer, ovalue);
        }
        writerAttrXML(writer);
    }

    /**
     * 用于父类兼容
     *
     * @param widget 控件
     */
    protected void setCompatibleWidget(Widget widget) {

    }

    /**
     * Called by readXML on each value read from an Object or O node, before the value is stored.
     */
    protected abstract Object dealWithSaveValue4Compatible(Object saveValue);

    /**
     * 读XML
     *
     * @param reader xml阅读器
     */

    public void readXML(XMLableReader reader) {
        if (reader.isAttr()) {
            // Coordinates are clamped to at least 0 and spans to at least 1, e.g. r=-3 reads as
            // row 0 and cs=0 as a span of 1.
            this.setColumn(Math.max(reader.getAttrAsInt("c", 0), 0));
            this.setRow(Math.max(reader.getAttrAsInt("r", 0), 0));
            this.setColumnSpan(Math.max(reader.getAttrAsInt("cs", 1), 1));
            this.setRowSpan(Math.max(reader.getAttrAsInt("rs", 1), 1));
            String styleIndex = reader.getAttrAsString("s", null);
            // A style index is handed with this cell to the shared SynchronizedStyleList instead
            // of setting the style here; non-numeric text throws NumberFormatException.
            if (styleIndex != null) {
                SynchronizedStyleList.getSynchronizedStyleList().put(Integer.parseInt(styleIndex), this);
            }
        }
        if (reader.isChildNode()) {
            String tagName = reader.getTagName();
            if ("Object".equals(tagName) || tagName.equals("O")) {
                Object v;
                //一定要设置true，要不然类似"   "这种单元格数据读进来之后，就会变成null。
                try {
                    // The flag is reset in finally so it does not carry over to later reads, even
                    // when readObject throws.
                    reader.ckeckBlankContent = true;
                    v = BaseXMLUtils.readObject(reader, true);
                } finally {
                    reader.ckeckBlankContent = false;
                }
                // saveAs6，为了兼容6.0.x和7，处理单元格的值
                v = this.dealWithSaveValue4Compatible(v);
                // setValue receives the value only after the subclass hook has adjusted it.
                this.setValue(v);
            } else if ("NameJavaScriptGroup".equals(tagName) || "NameHyperlinkGroup".equals(tagName) || "NameHyperlinks".equals(tagName) || "HyperlinkMap".equals(tagName)) {
                // Four tag names, older ones included, all load into a NameJavaScriptGroup.
                NameJavaScriptGroup group = new NameJavaScriptGroup();
                reader.readXMLObject(group);
                this.setNameHyperlinkGroup(group);
            } else if ("CellGUIAttr".equals(tagName)) {
                // Wraps CellGUIAttr so that Widget and CellEditorDef children go to readCellWidget
                // and then setCompatibleWidget, which does nothing at this level, while attributes
                // and all other children are read by CellGUIAttr itself.
                XMLObject readXMLObject = new XMLObject(new CellGUIAttr()) {

                    public void readXML(XMLableReader reader) {
                        if (reader.isAttr()) {
                            ((CellGUIAttr) obj).readXML(reader);
                        } else if (reader.isChildNode()) {
                            String tagName = reader.getTagName();
                            if ("Widget".equals(tagName) || "CellEditorDef".equals(tagName)) {
                                // 兼容
                                Widget widget = EBaseXMLUtils.readCellWidget(reader);
                                setCompatibleWidget(widget);
                            } else {
                                ((CellGUIAttr) obj).readXML(reader);
                            }
                        }
                    }
                };
                reader.readXMLObject(readXMLObject);
                this.setCellGUIAttr((CellGUIAttr) readXMLObject.getObject());
            } else if ("CellPageAttr".equals(tagName) || "CellAttr".equals(tagName)) {
                // CellAttr is read exactly like CellPageAttr.
                CellPageAttr attr = new CellPageAttr();
                reader.readXMLObject(attr);
                this.setCellPageAttr(attr);
            }
        }
    }

    public boolean equals(Object obj) {
        // Compares style, optional attributes and value with ComparatorUtils; position and spans
        // are ignored, so cells at different coordinates with the same content count as equal.
        return obj instanceof AbstractCellElement
                && ComparatorUtils.equals(this.style, ((AbstractCellElement) obj).style)
                && ComparatorUtils.equals(this.optionalAttributes, ((AbstractCellElement) obj).optionalAttributes)
                && ComparatorUtils.equals(this.value, ((AbstractCellElement) obj).value);
    }

}
