/*
 * Resource-read declaration whose content is the localized read head followed by the bracketed
 * name, with type code RESOURCE_READ_DECLARE_TYPE.
 */
package com.fr.general;

/**
 * 资源读日志信息
 *
 */
public class ResourceReadDeclare extends NameDeclare {

    private static final String HEAD = Inter.getLocText("Log_Declare_Head_Res_Read");

    public ResourceReadDeclare(String n) {
        super(n);
    }

    @Override
    public short getDeclareType() {
        return RESOURCE_READ_DECLARE_TYPE;
    }

    protected String getHead() {
        return HEAD;
    }

    public String getDeclareInfo() {
        // Resource reads carry no extracted info, so callers get null here.
        return null;
    }
}
