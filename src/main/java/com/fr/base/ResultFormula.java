/*
 * Extends a formula with a second formula string, the transfer content, which is stored without
 * its leading '='. It also carries a one-shot executed flag: callers check isExecuted, run the
 * formula, then call setExecuted so that a substitution pass runs it only once, and resetExecuted
 * clears the flag for another pass. The transfer content travels through XML as an optional TFC
 * child element and takes part in equality.
 */
package com.fr.base;

import com.fr.general.ComparatorUtils;
import com.fr.stable.StringUtils;
import com.fr.stable.xml.XMLPrintWriter;
import com.fr.stable.xml.XMLableReader;

/**
 * 和正常的公式相比，一旦发现了需要修改该公式，需要联系该公式的初始公式，
 * 这部分对应的初始公式的字符串记录为
 * TransferContent在执行公式并存入内存并返回执行结果
 */
public class ResultFormula extends Formula {
    public static final String TFC_XML_TAG = "TFC";

    /**
     * Held without a leading '=' once set through setTransferContent, and empty until then.
     */
    private String transferContent = "";

    // subsititute过程中一个ResultFormula里面的formulaResult只被执行一次
    // 由于ResultFormula没有从公式变回单元格待存公式的操作，故在该公式执行完后，标记下一个状态即可。
    private boolean executed = false;

    public ResultFormula() {

    }

    /**
     * Copies the content, the result and both reserve flags, while the transfer content stays
     * empty and executed stays false.
     */
    public ResultFormula(Formula formula) {
        setContent(formula.getContent());
        setResult(formula.getResult());
        setReserveInResult(formula.isReserveInResult());
        setReserveOnWriteOrAnaly(formula.isReserveOnWriteOrAnaly());
    }

    /**
     * 取得transferContent，返回字符串前会自动在前面加上'='
     *
     * @return String 传递内容
     */
    public String getTransferContent() {
        // Adds '=' only when it is missing, so a stored "A1" is returned as "=A1".
        if (transferContent.trim().startsWith("=")) {
            return transferContent;
        }
        return "=" + transferContent;
    }

    /**
     * 设置transferContent
     *
     * @param content 传递内容
     */
    public void setTransferContent(String content) {
        transferContent = content;
        // Strips one '=' after trimming, so " =A1" becomes "A1", while text without '=', such as "
        // A1", is kept untrimmed.
        if (transferContent.trim().startsWith("=")) {
            transferContent = transferContent.trim().substring(1);
        }
    }

    /**
     * 该ResultFormula是否已经执行过
     *
     * @return 执行过则返回true
     */
    public boolean isExecuted() {
        return executed;
    }

    /**
     * 把某个公式标记为执行状态
     */
    public void setExecuted() {
        executed = true;
    }

    /**
     * 把某个公式标记为未执行状态。
     */
    public void resetExecuted(){
        executed = false;
    }

    /**
     * 判断是否执行结果公式
     * @return  是执行结果公式则返回true
     */
    public boolean isResult(){
        return true;
    }

    /**
     * 读取
     *
     * @param reader 读取器
     */
    public void readXML(XMLableReader reader) {
        super.readXML(reader);
        // The TFC element is read only when the reader is on that child node, and a null text
        // leaves the current value in place.
        if (reader.isChildNode() && TFC_XML_TAG.equals(reader.getTagName())) {
            String text = reader.getElementValue();
            if (text != null) {
                setTransferContent(text);
            }
        }
    }

    /**
     * 写入XML
     */
    public void writeXML(XMLPrintWriter writer) {
        super.writeXML(writer);
        // Blank content writes no TFC element, so reading it back leaves the empty default.
        if (StringUtils.isNotBlank(transferContent)) {
            writer.startTAG(TFC_XML_TAG)
                    .textNode(transferContent)
                    .end();
        }
    }

    /**
     * @param object 对象
     * @return 比较是否相等
     */
    public boolean equals(Object object) {
        // Compares the stored, '='-stripped strings, so "=A1" and "A1" set through the setter
        // count as equal.
        return object instanceof ResultFormula
                && super.equals(object)
                && ComparatorUtils.equals(transferContent, ((ResultFormula) object).transferContent);
    }
}
