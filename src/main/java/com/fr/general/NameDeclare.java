/*
 * Base for declarations identified by a single name. getDeclareContent joins the subclass head
 * with appended content, which by default is just the bracketed name. Subclasses override
 * appendContent to add more sections after the name.
 */
package com.fr.general;

/**
 * 用于含有单一Name的类型，且不涉及类的属性
 *
 */
public abstract class NameDeclare implements LogDeclare {

    protected String name;

    public NameDeclare(String n) {
        this.name = n;
    }

    protected abstract String getHead();

    // 日志内容
    public String getDeclareContent() {
        StringBuffer sb = new StringBuffer();
        sb.append(getHead());
        appendContent(sb);
        return sb.toString();
    }

    protected void appendContent(StringBuffer head) {
        appendName(head);
    }

    protected void appendName(StringBuffer head) {
        // For example, name "a.cpt" appends "[Name : a.cpt] ", and a null name appends the text
        // "null".
        head.append("[Name : ").append(name).append("] ");
    }
}
