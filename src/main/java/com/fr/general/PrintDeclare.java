/*
 * Print-event declaration whose content is the localized print head followed by the name,
 * parameter and type sections, with type code PRINT_DECLARE_TYPE.
 */
package com.fr.general;

/**
 * 打印日志的通用信息，记录打印日志信息
 *
 */
public class PrintDeclare extends NameTypeDeclare {

    /**
     * Looked up once when the class loads, so a later locale change does not alter the head.
     */
    private static final String HEAD = Inter.getLocText("Log_Declare_Head_Print");

    public PrintDeclare(String name, String parameter, DeclareRecordType type) {
        super(name, parameter, type);
    }

    @Override
    public short getDeclareType() {
        return PRINT_DECLARE_TYPE;
    }

    protected String getHead() {
        return HEAD;
    }

}
