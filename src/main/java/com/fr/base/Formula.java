/*
 * Holds formula text without its leading '=' and adds the '=' back when the text is read through
 * getContent. Alongside it are two transient results and two flags that say whether the executed
 * result is kept. readXML and writeXML map the flags and text to an "Attributes" element and the
 * result to an "O" element. Java serialization writes the executed result after the default
 * fields, while the origin result is not stored in either form. Equality uses the '='-prefixed
 * text and both flags, not the results.
 */
package com.fr.base;

import com.fr.general.ComparatorUtils;
import com.fr.stable.ColumnRow;
import com.fr.stable.ColumnRowRelated;
import com.fr.stable.FormulaProvider;
import com.fr.stable.StringUtils;
import com.fr.stable.script.CalculatorUtils;
import com.fr.stable.xml.XMLPrintWriter;
import com.fr.stable.xml.XMLable;
import com.fr.stable.xml.XMLableReader;

import java.io.IOException;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;

/**
 * 公式的定义。
 */
public class Formula implements FormulaProvider, XMLable, ColumnRowRelated{
	private String content = "";
    //保留实际执行后的结果
	private transient Object result = null;
	// 用于当前取值的原结果
	private transient Object originResult = null;

    /**
     * 获取原始执行结果
     * @return 原始执行结果
     */
	public Object getOriginResult() {
		return originResult;
	}

    /**
     * 设置原始执行结果
     * @param originResult 原始执行结果
     */
	public void setOriginResult(Object originResult) {
		this.originResult = originResult;
	}
	
	//是否保留公式执行结果的标志
	private boolean reserveInResult = false;
	//填报或分析时是否保留公式执行结果的标志, 在xml中以reserveInWeb保存
	private boolean reserveOnWriteOrAnaly = true;
	
	public Formula(){
		super();
	}

	public Formula(String content){
		super();
		setContent(content);
	}

	/**
	 * 是否能转化为公式.
	 * @param content 内容
	 * @return 能则返回true
	 */
	public static boolean canBeFormula(String content){
		// Throws on null. Leading spaces are ignored here, unlike the Object overload, which
		// checks toString() as it is.
		return content.trim().startsWith("=");
	}
	
	/**
	 * 是否是Formula.
	 * @param value object
	 * @return 能返回true
	 */
	public static boolean canBeFormula(Object value){
		return value != null &&  value.toString().startsWith("=");
	}

    
	/**
	 * 取得公式
	 * @return 公式
	 */
	public String getContent(){
		// Content is normally held without '=', so "SUM(A1)" gives "=SUM(A1)". Content held as
		// "=1" (set from "==1") is returned unchanged.
		if(content.trim().startsWith("=")){
			return content;
		}
		return "=" + content;
	}
	
	
	/**
	 * 纯公式内容
	 * @return 不带开头等号的公式内容
	 */
	public String getPureContent(){
		// For content held as "=1" this gives "1"; any other text is returned unchanged.
		if(content.trim().startsWith("=")){
			return content.substring(1);
		}
		return content;
	}
	public void setContent(String string) {
		this.content = string;
		// Text starting with '=' after spaces is trimmed and loses one '=', so " =SUM(A1) "
		// becomes "SUM(A1)". Other text is kept untrimmed, and null throws.
		if(this.content.trim().startsWith("=")){
			this.content = this.content.trim().substring(1);
		}
	}

	public Object getResult() {
		return result;
	}

	public void setResult(Object result) {
		this.result = result;
	}

	/**
	 * 取得在读模板中做取值复写时的值
	 * @return 原结果不为空时返回原结果, 否则返回执行结果
	 */
    @Override
	public Object getResultForCurrentValue() {
		if(originResult!=null) {
            return originResult;
        } else{
            return result;
        }
	}

	@Override
	public boolean isReserveInResult() {
		return this.reserveInResult;
	}

	@Override
	public void setReserveInResult(boolean isReserveInResult) {
		this.reserveInResult = isReserveInResult;
	}

	/**
	 * @return the reserveOnWriteOrAnaly
	 */
	public boolean isReserveOnWriteOrAnaly() {
		return reserveOnWriteOrAnaly;
	}

	/**
	 * @param reserveOnWriteOrAnaly the reserveOnWriteOrAnaly to set
	 */
	public void setReserveOnWriteOrAnaly(boolean reserveOnWriteOrAnaly) {
		this.reserveOnWriteOrAnaly = reserveOnWriteOrAnaly;
	}
	
	/**
	 * 判断是否为空
	 */
	@Override
	public boolean isEmpty(){
		// Empty means the stored content is "", since getContent then returns just "=";
		// setContent("=") gives exactly that.
		return ComparatorUtils.equals("=", this.getContent());
	}

	/*
	 * 判断是否为结果
	 */
	@Override
	public boolean isResult(){
		return false;
	}
	
	@Override
	public void modColumnRow(MOD_COLUMN_ROW mcr) {
		// Blank content is left as it is. Otherwise the shifted statement goes back through
		// setContent, so a leading '=' in it is stripped again.
		if (StringUtils.isNotBlank(content)) {
			setContent(mcr.mod_fm_statement(content));
		}
	}
	
	@Override
	public ColumnRow[] getRelatedColumnRows() {
		// Starts as an empty array, so blank content or a failed parse (which is logged) yields no
		// references rather than null.
		ColumnRow[] columnrows = new ColumnRow[0];

		if (StringUtils.isNotBlank(content)) {
			try {
				columnrows = CalculatorUtils.relatedColumnRowArray(content);
			} catch (Exception e) {
				FRContext.getLogger().error(e.getMessage(), e);
			}
		}

		return columnrows;
	}

	//由于result是transient的, 需要单独序列化
	private void readObject(ObjectInputStream s) throws ClassNotFoundException,
			IOException {
		// Must read in the same order writeObject writes: the default fields first, then the
		// result.
		s.defaultReadObject();
		this.result = s.readObject();
	}

	private void writeObject(ObjectOutputStream s) throws IOException {
		s.defaultWriteObject();
		s.writeObject(this.result);
	}

    @Override
	public void readXML(XMLableReader reader) {
		if(reader.isChildNode()){
			String tagName = reader.getTagName();
			if("Attributes".equals(tagName)){
				// Missing attributes fall back to false and true, the same defaults that writeXML
				// leaves out.
				this.setReserveInResult(reader.getAttrAsBoolean("reserveExecute", false));  
				this.setReserveOnWriteOrAnaly(reader.getAttrAsBoolean("reserveInWeb", true));
				String content = null;
				if((content=reader.getElementValue())!=null){
					setContent(content);
				}
			} else if("O".equals(tagName)){
				setResult(BaseXMLUtils.readObject(reader));
			}
		}
	}


    @Override
	public void writeXML(XMLPrintWriter writer) {
    	writer.startTAG("Attributes");
    	if(this.isReserveInResult()) {
            writer.attr("reserveExecute", this.isReserveInResult());  
        }
    	if(!this.isReserveOnWriteOrAnaly()) {
            writer.attr("reserveInWeb", this.isReserveOnWriteOrAnaly());    
        }
    	// The text is written with its '=', which setContent strips again on reading.
    	writer.textNode(getContent());
    	writer.end();
    	// A null result writes no "O" element, so reading it back leaves the result unset.
    	if(result != null){
    		BaseXMLUtils.writeObject(writer, result);
    	}
	}

    @Override
    public boolean equals(Object obj){
        return obj instanceof Formula
    		&& this.isReserveInResult() == ((Formula)obj).isReserveInResult()
    		&& this.isReserveOnWriteOrAnaly() == ((Formula)obj).isReserveOnWriteOrAnaly()
    		&& ComparatorUtils.equals(this.getContent(), ((Formula) obj).getContent());
    }
	
	@Override
	public String toString(){
		return getContent();
	}

    @Override
    public Object clone() throws CloneNotSupportedException {   
        return super.clone();
    }
}
