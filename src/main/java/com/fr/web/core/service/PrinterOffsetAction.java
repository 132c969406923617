/*
 * Acts both as the record type and as the data access for printer offset settings. Each instance
 * is one row of SET_PRINTER_OFFSET holding a client IP, a template name, X and Y offsets as text,
 * and a sign value, mapped to columns by OBJECT_MAPPER. Queries and deletes go through a DAO
 * session from SetPrinterOffsetService. Lookups first try rows matching the exact IP, template and
 * sign, then fall back to rows linked to that IP through OffsetIPRelativeAction records whose
 * mother ids name rows of this table. The Type argument acts as an out parameter that receives the
 * matched row's IP.
 */
package com.fr.web.core.service;

import com.fr.data.core.db.dml.Table;
import com.fr.data.core.db.tableObject.ColumnSize;
import com.fr.data.dao.CommonFieldColumnMapper;
import com.fr.data.dao.FieldColumnMapper;
import com.fr.data.dao.ObjectTableMapper;
import com.fr.data.dao.PrimaryKeyFCMapper;

import java.sql.Types;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

/**
 * 设置打印机偏移
 */
public class PrinterOffsetAction {
    public static final String TABLE_NAME = "SET_PRINTER_OFFSET";
    /**
     * -1 marks a row without a database id; the id-taking constructor or setId replaces it.
     */
    private long id = -1;

    //setting页面的IP
    private String IP = "IP";
    /**
     * Each field starts out holding its own column name as text, which is what the getters of a
     * no-argument instance report.
     */
    private String CPTNAME = "CPTNAME";
    private String OFFSET_X = "OFFSET_X";
    private String OFFSET_Y = "OFFSET_Y";
    private String I_SIGN = "I_SIGN";

    /**
     * Maps fields to columns. id is an INTEGER primary key with ColumnSize 20; the rest are
     * VARCHAR columns with ColumnSize 20 for IP, 50 for template name and both offsets, and 10 for
     * the sign.
     */
    public static final ObjectTableMapper OBJECT_MAPPER =
        new ObjectTableMapper(
            PrinterOffsetAction.class,
            new Table(TABLE_NAME),
            new FieldColumnMapper[]{
                new PrimaryKeyFCMapper("id", Types.INTEGER, new ColumnSize(20), false, true),
                new CommonFieldColumnMapper("IP", Types.VARCHAR, "IP", new ColumnSize(20), true),
                new CommonFieldColumnMapper("CPTNAME", Types.VARCHAR, "CPTNAME", new ColumnSize(50), true),
                new CommonFieldColumnMapper("OFFSET_X", Types.VARCHAR, "OFFSET_X", new ColumnSize(50), true),
                new CommonFieldColumnMapper("OFFSET_Y", Types.VARCHAR, "OFFSET_Y", new ColumnSize(50), true),
                new CommonFieldColumnMapper("I_SIGN", Types.VARCHAR, "I_SIGN", new ColumnSize(10), true),
            }
        );

    public PrinterOffsetAction() {
    }


    /**
     * offset must have at least two entries. Index 0 becomes OFFSET_X and index 1 becomes
     * OFFSET_Y, each stored as its float text, so 1.5f gives "1.5"; id stays -1.
     */
    public PrinterOffsetAction(String ip, float[] offset, String cptName, String i_sign) {
        this.IP = ip;
        this.CPTNAME = cptName;
        this.OFFSET_X = String.valueOf(offset[0]);
        this.OFFSET_Y = String.valueOf(offset[1]);
        this.I_SIGN = i_sign;
    }

    /**
     * Delegates first and sets id afterwards, so the instance carries the given id instead of -1.
     */
    public PrinterOffsetAction(long id, String ip, float[] offset, String cptName, String i_sign) {
        this(ip, offset, cptName, i_sign);
        this.id = id;
    }

    public List listByFieldValue(String fieldName, String value) {
        return SetPrinterOffsetService.createDAOSession().listByFieldValue(PrinterOffsetAction.class, fieldName, value);
    }

    /**
     * Loads every row and filters in memory, keeping rows whose sign equals i_sign and whose IP
     * differs from ip.
     */
    public List listDistinctIP(String ip, String i_sign) {
        List all = SetPrinterOffsetService.createDAOSession().list(PrinterOffsetAction.class);
        List result = new ArrayList();

        Iterator iterator = all.iterator();
        while (iterator.hasNext()) {
            PrinterOffsetAction action = (PrinterOffsetAction) iterator.next();

            //i_sign相同且IP不同
            if (action.getI_Sign().equals(i_sign) && !action.getIP().equals(ip)) {
                result.add(action);
            }
        }
        return result;
    }

    public void deleteByMap(Map map) {
        SetPrinterOffsetService.createDAOSession().deleteByFields(PrinterOffsetAction.class, map);
    }

    /**
     * Rows for this IP are loaded and filtered by template name and sign; when none match, the
     * lookup falls back to getRelativeList. type must not be null whenever a direct match exists,
     * since each match writes its IP into it.
     */
    public List getList(String ip, String cptName, String i_sign, Type type) {
        List settingList = this.listByFieldValue("IP", ip);
        List list = new ArrayList();

        Iterator iterator = settingList.iterator();
        while (iterator.hasNext()) {
            PrinterOffsetAction poa = (PrinterOffsetAction) iterator.next();

            if (cptName.equals(poa.getCptName()) && i_sign.equals(poa.getI_Sign())) {
                list.add(poa);
                type.IP = poa.getIP();
            }
        }

        if (!list.isEmpty()) {
            return list;
        }

        return getRelativeList(ip, cptName, i_sign, type);
    }

    public boolean insertOrUpdate(Object o) {
        return SetPrinterOffsetService.createDAOSession().saveOrUpdate(o);
    }

    //关联的ip对应的offset能影响当前值
    public List getRelativeList(String ip, String cptName, String i_sign, Type type) {
        // Mother ids of the links whose child is this IP, held as strings. Rows for the template
        // are kept when their id is among them and their sign matches. type may be null here, as
        // removeLinkSetting passes it.
        List relativeIdList = getRelativeIdList(ip);
        List propertyList = listByFieldValue("CPTNAME", cptName);
        List list = new ArrayList();

        Iterator iterator = propertyList.iterator();
        while (iterator.hasNext()) {
            PrinterOffsetAction poa = (PrinterOffsetAction) iterator.next();

            // Both sides are compared as strings, so a row with id 7 matches a link whose mother
            // id is 7.
            if (relativeIdList.contains(String.valueOf(poa.getId())) && i_sign.equals(poa.getI_Sign())) {
                list.add(poa);

                if (type != null) {
                    type.IP = poa.getIP();
                }
            }
        }

        return list;
    }

    /**
     * 删除偏移设置及其关联设置
     *
     * @param map 修正打印数据实体
     */
    public void removeSetting(Map map) {
        // Rows whose columns match the map's entries are deleted first, and the link records tying
        // this IP to related rows are removed afterwards.
        deleteByMap(map);

        //删除关联设置
        removeLinkSetting(map);
    }

    public void removeLinkSetting(Map map) {
        // The map must hold IP, CPTNAME and I_SIGN as strings. For each related row, the link
        // records between that row's id and this IP are deleted by primary key, and the related
        // offset rows themselves are kept.
        List relativeList = this.getRelativeList((String)map.get("IP"), (String)map.get("CPTNAME"), (String)map.get("I_SIGN"), null);

        //需要先删除关联表中该设置的记录
        PrinterOffsetAction poa = new PrinterOffsetAction();
        Iterator baseConfigIterator = relativeList.iterator();
        while (baseConfigIterator.hasNext()) {
            PrinterOffsetAction baseConfig = (PrinterOffsetAction) baseConfigIterator.next();
            List list = new OffsetIPRelativeAction().getRelativeList(baseConfig.getId(), (String)map.get("IP"));
            Iterator iterator2 = list.iterator();
            while (iterator2.hasNext()) {
                OffsetIPRelativeAction relativeAction = (OffsetIPRelativeAction) iterator2.next();
                SetPrinterOffsetService.createDAOSession().deleteByPrimaryKey(
                    OffsetIPRelativeAction.class, relativeAction.getId());
            }
        }
    }

    private List getRelativeIdList(String ip) {
        // Link records whose CHILDIP equals ip are turned into a list of their mother ids as
        // strings, the form getRelativeList compares against.
        List list = getRelativeIPClassList(ip);

        ArrayList ipList = new ArrayList();
        Iterator iterator = list.iterator();
        while (iterator.hasNext()) {
            OffsetIPRelativeAction configAction = (OffsetIPRelativeAction) iterator.next();
            ipList.add(String.valueOf(configAction.getMotherId()));
        }
        return ipList;
    }

    private List getRelativeIPClassList(String ip) {
        return SetPrinterOffsetService.createDAOSession().listByFieldValue(OffsetIPRelativeAction.class, "CHILDIP", ip);
    }

    public long getId() {
        return id;
    }

    public String getIP() {
        return IP;
    }

    public String getCptName() {
        return CPTNAME;
    }

    public String getOffset_X() {
        return OFFSET_X;
    }

    public String getOffset_Y() {
        return OFFSET_Y;
    }

    public String getI_Sign() {
        return I_SIGN;
    }

    public void setId(long id) {
        this.id = id;
    }
}
