/*
 * Declares a Block that reports its used width and height before output and writes the XML common
 * to such blocks.
 */
package com.fr.report.block;

import com.fr.report.stable.Block;
import com.fr.stable.unit.UNIT;
import com.fr.stable.xml.XMLPrintWriter;

public interface ResultBlock extends Block {

    /* 获得输出前,真正有效的宽度,一般情况下,是最大用过的列的宽度之和 */
    UNIT getEffectiveWidth();

    /* 获得输出前,真正有效的高度,一般情况下,是最大用过的行的高度之和 */
    UNIT getEffectiveHeight();

    /* 公共的XML输出,不包括Object的内容 */
    void writeCommonXML(XMLPrintWriter writer);

}
