/*
 * Models a stored-procedure parameter with a name, a schema code, a SQL type code and a value
 * whose form follows the type. setValue turns string input into a typed default through sqlType,
 * while type 31 marks a formula and wraps the value in a Formula. getType also reports 31 for any
 * string value that starts with '=', so type and value must be read together. In XML, name, type
 * and schema are attributes of an Attributes element, and the value is written as a separate
 * object element.
 */
package com.fr.base;

import com.fr.stable.xml.XMLPrintWriter;
import com.fr.stable.xml.XMLableReader;

import java.sql.Types;
import java.util.Date;

//增加注读SQL,存储过程中的注读参数
public class StoreProcedureParameter extends Parameter {
    private int schema;
    private int type;

    //defalut
    public StoreProcedureParameter() {
        // The default has an empty name, a plain Object value and type -10, which sqlType also
        // maps to a plain Object.
        this("", new Object(), Integer.MAX_VALUE - 2, -10);//Make it invalid result
    }

    public StoreProcedureParameter(String name, int schema, int type) {
        // The empty string value runs through sqlType, so an INTEGER parameter starts at 1 and a
        // VARCHAR parameter at an empty string.
        this(name, "", schema, type);
    }

    public StoreProcedureParameter(String name, Object value, int schema, int type) {
        this.setName(name);
        this.setSchema(schema);
        // Type must be set before value, because setValue reads the type to pick the conversion.
        this.setType(type);
        this.setValue(value);
    }

    // 使存储过程下初始化默认值以及类型和下拉框中列的类型一致
    private static Object sqlType(int type, String defValue) {
        // An empty default gives a fixed placeholder for each type: an empty string, 1, 1.0, the
        // current date or true. Otherwise the string is parsed, so "12" under INTEGER becomes 12,
        // and non-numeric text makes parseInt throw NumberFormatException. Unknown types yield an
        // empty string.
        switch (type) {
            // varchar
            case Types.VARCHAR:
                return defValue.equals("") ? new String() : String.valueOf(defValue);
            // int
            case Types.INTEGER:
                return defValue.equals("") ? new Integer(1) : new Integer(Integer.parseInt(defValue));
            // double
            case Types.DECIMAL:
                return defValue.equals("") ? new Double(1.0) : new Double(Double.parseDouble(defValue));
            // date
            case Types.DATE:
                return defValue.equals("") ? new Date() : new Date(defValue);
            // boolean
            case Types.BOOLEAN:
                return defValue.equals("") ? new Boolean(true) : Boolean.valueOf(defValue);
            case -10:
                return new Object();
            // 公式
            case 31:
                return new Formula();
            default:
                return new String();

        }
    }

    /**
     * 取得参数值
     *
     * @return 返回参数值
     */
    public Object getValue() {
        // Converts a string value to a Formula lazily and keeps it, so later calls return the same
        // object, and a null value reads as an empty string.
        if (getType() == 31 && value instanceof String) {
            value = new Formula((String) value);

        }
        return value == null ? "" : value;
    }

    /**
     * 设置参数值
     *
     * @param v Object 参数
     */
    public void setValue(Object v) {
        // Under type 31 any value becomes a Formula of its text, and so it skips the string
        // conversion below.
        if (getType() == 31) {
            v = new Formula(v.toString());
        }

        if (v instanceof String) {
            this.value = sqlType(this.type, (String) v);
        } else {
            this.value = v;
        }
    }

    /**
     * 模式
     *
     * @return 返回模式
     */
    public int getSchema() {
        return schema;
    }

    /**
     * 设置模式
     *
     * @param i 模式
     */
    public void setSchema(int i) {
        schema = i;
    }

    /**
     * 取得类型
     *
     * @return 返回类型
     */
    public int getType() {
        // 以"="开头的字符串值视为公式
        if (value instanceof String
                && ((String) value).startsWith("="))
            return 31;
        return type;
    }

    /**
     * 设置类型
     *
     * @param i 类型
     */
    public void setType(int i) {
        type = i;
    }

    /**
     * 转换成字符串
     *
     * @return 返回字符串
     */
    public String toString() {
        StringBuffer temp = new StringBuffer();
        temp.append("[name:" + getName() + "]");
        // Goes through getType and getValue, so a string value beginning with '=' shows type 31,
        // and printing it turns the stored value into a Formula.
        temp.append("[type:" + getType() + "]");
        temp.append("[schema:" + getSchema() + "]");
        temp.append("[value:" + getValue().toString() + "]");
        return temp.toString();
    }

    /**
     * 将StoreProcedureParameter通过XML输出
     *
     * @param writer 输出流
     */
    public void writeXML(XMLPrintWriter writer) {
        // Writes the effective type from getType, so a '='-prefixed string is saved with type 31.
        writer.startTAG("Attributes")
                .attr("name", this.getName())
                .attr("type", this.getType())
                .attr("schema", this.getSchema())
                .end();
        BaseXMLUtils.writeObject(writer, getValue());
    }

    /**
     * 读取器
     *
     * @param reader 读取器
     */
    public void readXML(XMLableReader reader) {
        if (reader.isChildNode()) {
            String tagName = reader.getTagName();
            // The value element may be tagged "Object" or "O". It passes through setValue, so it
            // is converted by whatever type was read before it.
            if ("Object".equals(tagName) || "O".equals(tagName)) {
                setValue(BaseXMLUtils.readObject(reader));
            } else if ("Attributes".equals(tagName)) {
                String nameInside = reader.getAttrAsString("name", null);
                if (nameInside != null) {
                    this.setName(nameInside);
                }
                // Missing schema or type attributes default to 0.
                this.setSchema(reader.getAttrAsInt("schema", 0));
                this.setType(reader.getAttrAsInt("type", 0));
            }
        }
    }

}
