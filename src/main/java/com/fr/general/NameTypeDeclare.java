/*
 * Extends the name-only content with parameter and type sections, so the content reads head, name,
 * parameter, type. getDeclareInfo builds the same three sections without the head.
 */
package com.fr.general;

/**
 * 用于继承Name, Parameter, Type三个属性的记录日志类型
 *
 */
public abstract class NameTypeDeclare extends NameDeclare {

    protected DeclareRecordType type;
    protected String parameterString;

    public NameTypeDeclare(String n, String p, DeclareRecordType t) {
        super(n);

        this.parameterString = p;
        this.type = t;
    }

    @Override
    protected void appendContent(StringBuffer head) {
        super.appendContent(head);

        appendParameter(head);
        appendType(head);
    }

    protected void appendParameter(StringBuffer head) {
        head.append("[Parameter : {");
        head.append(parameterString);
        head.append("}]");
    }

    protected void appendType(StringBuffer head) {
        // type must be non-null, or building the content or the info throws NullPointerException.
        head.append("[Type : ").append(type.getTypeString()).append("] ");
    }

    public String getDeclareInfo() {

        StringBuffer sb = new StringBuffer();

        appendName(sb);
        appendParameter(sb);
        appendType(sb);

        return sb.toString();
    }
}
