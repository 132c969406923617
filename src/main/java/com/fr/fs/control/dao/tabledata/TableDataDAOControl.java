/*
 * Keeps the platform's role, privilege, favorite, ad hoc report, BI report and task records in
 * memory as EmbeddedTableData tables, and saves most of them to XML and loads them back through
 * readXML and writeXML. It also keeps the settings for syncing users from a named data source:
 * column indexes and a password validator, stored as one JSON string in the "dsSetting" attribute.
 * Each table getter creates its table on first use with a fixed column layout, while the write*
 * methods rebuild a table from an iterator of map entries. Per-plate role tables live in two maps
 * keyed by plate name. DAO getters hand out the TableData* DAO singletons, and getInstance
 * supplies the one shared control.
 */
package com.fr.fs.control.dao.tabledata;

import com.fr.base.FRContext;
import com.fr.bi.fs.TableDataBIReportNode;
import com.fr.bi.fs.TableDataBISharedReportNode;
import com.fr.bi.fs.control.dao.BIReportDAO;
import com.fr.bi.fs.control.dao.BISharedReportDAO;
import com.fr.bi.fs.control.dao.tabledata.TableDataBIReportDAO;
import com.fr.bi.fs.control.dao.tabledata.TableDataBISharedReportDAO;
import com.fr.data.impl.EmbeddedTableData;
import com.fr.file.DatasourceManager;
import com.fr.fs.FSConfig;
import com.fr.fs.PlateFactory;
import com.fr.fs.base.entity.CustomRole;
import com.fr.fs.base.entity.RoleEntryPrivilege;
import com.fr.fs.cache.tabledata.TableDataADHOCReportNode;
import com.fr.fs.cache.tabledata.TableDataFavoriteNode;
import com.fr.fs.cache.tabledata.TableDataJRole;
import com.fr.fs.cache.tabledata.TableDataSRole_User;
import com.fr.fs.cache.tabledata.TableDataSyncDB;
import com.fr.fs.cache.tabledata.TableDataTask;
import com.fr.fs.control.Control;
import com.fr.fs.control.dao.ADHOCReportDAO;
import com.fr.fs.control.dao.CompanyRoleDAO;
import com.fr.fs.control.dao.CustomRoleDAO;
import com.fr.fs.control.dao.DepartmentDAO;
import com.fr.fs.control.dao.FavoriteNodeDAO;
import com.fr.fs.control.dao.PostDAO;
import com.fr.fs.control.dao.TaskInfoUserDAO;
import com.fr.fs.control.dao.UserDAO;
import com.fr.fs.web.FSConstants;
import com.fr.function.DATE;
import com.fr.general.ComparatorUtils;
import com.fr.json.JSONObject;
import com.fr.privilege.providers.dao.ClassPasswordValidator;
import com.fr.privilege.providers.dao.MessageDigestPasswordValidator;
import com.fr.privilege.providers.dao.PasswordValidator;
import com.fr.stable.xml.XMLPrintWriter;
import com.fr.stable.xml.XMLReadable;
import com.fr.stable.xml.XMLableReader;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

/**
 * Control implementation that keeps everything in embedded tables. Each table field stays null
 * until its getter or write* method creates it, and writeXML uses that null check to leave out
 * tables that were never touched.
 */
public class TableDataDAOControl implements Control {

	private static final long serialVersionUID = 1192378177381723817L;
	
	/**
	 * Shared instance, created on the first getInstance call and returned by every later call.
	 */
	private static TableDataDAOControl tc = null;

	
	
    /**
     * Company-role table with columns id, department, post and description.
     */
    private EmbeddedTableData jRoleTableData;
    
    private EmbeddedTableData jRolePrivilegeTableData;
    
    private EmbeddedTableData jRole_ModuleTableData;
    
    /**
     * Company-role tables keyed by plate name. Entries are added by
     * getCompanyRoleTableDataByPlateName and writeJRole_PlatePrivilegeTableData. The map itself is
     * never null, so writeXML always emits its wrapper tag, even when it is empty.
     */
    private Map companyRole_PlateTableData = new HashMap();
    
    /**
     * Custom-role table with columns id, rolename and description.
     */
    private EmbeddedTableData sRoleTableData;
    
    private EmbeddedTableData sRolePrivilegeTableData;
    
    private EmbeddedTableData sRole_ModuleTableData;
    
    /**
     * Links custom roles to users: id, sroleid, username.
     */
    private EmbeddedTableData sRole_UserTableData;
    
    /**
     * Custom-role tables keyed by plate name. They are filled and serialized the same way as
     * companyRole_PlateTableData.
     */
    private Map customRole_PlateTableData = new HashMap();
    
    private EmbeddedTableData favorateNodeTableData;
    

    private EmbeddedTableData ADHOCReportTableData;

    private EmbeddedTableData BIReportTableData;

    private EmbeddedTableData BISharedReportTableData;

    /**
     * Has no tag in readXML or writeXML, so it is filled only by writeTaskMap or created empty by
     * getTaskTabledata.
     */
    private EmbeddedTableData taskTableData;

	/**
	 * Name of the data source that users are synced from. It is null when parseJSON found no
	 * "dsName".
	 */
	private String dsName;
	/**
	 * Column positions in the sync data source, where -1 means not configured. hasSetTableDataSync
	 * checks user name, password, department and post, but not name.
	 */
	private int userNameIndex = -1, passwordIndex = -1, departmentIndex = -1, postIndex = -1, nameIndex = -1;
	/**
	 * Validator chosen by the "encrypt" setting. It may be null until getPv substitutes the empty
	 * validator.
	 */
	private com.fr.privilege.providers.dao.PasswordValidator pv;

	
    /**
     * Creates the instance on the first call and returns the same object afterwards.
     */
    public static TableDataDAOControl getInstance() {		
		if(tc == null){
			tc = new TableDataDAOControl();
		}
		return tc;
	}
    
    
	/**
	 * Returns true only when a data source name is set, DatasourceManager resolves a table data
	 * under that name, and the user name, password, department and post indexes are all 0 or more.
	 * For example, with post still -1 the result is false even if everything else is set.
	 */
	public boolean hasSetTableDataSync() {
		return getDsName() != null && DatasourceManager.getInstance().getTableData(getDsName()) != null && 
			getUserNameIndex() > -1 && getPasswordIndex() > -1 && getDepartmentIndex() > -1 && getPostIndex() > -1;
	}

	
	public int getControlType(){
		return 1;
	}

    /**
     * clone
     * @throws java.lang.CloneNotSupportedException
     */
    public Object clone() throws CloneNotSupportedException{
    	 return super.clone();
    }

    /**
     * 读取XMl
     * @param reader
     */
    public void readXML(XMLableReader reader) {
        // The attribute pass restores the sync settings. A parse error is only logged, and any
        // fields that parseJSON had already set before the failure keep their new values.
        if (reader.isAttr()){
        	String dsSetting = reader.getAttrAsString("dsSetting", null);
        	if(dsSetting != null){
        		try{
        			parseJSON(new JSONObject(dsSetting));
        		}catch(Exception e){
        			FRContext.getLogger().error(e.getMessage(), e);
        		}
        	}
        }
        
        // Each child tag is read into the table its getter returns. The getter first creates an
        // empty table with the right columns, and the XML then fills it.
        if (reader.isChildNode()){
        	String tagName = reader.getTagName();
        	if("JRole".equals(tagName)){
        		reader.readXMLObject(getJRoleTableData());
        	}else if("SRole".equals(tagName)){
        		reader.readXMLObject(getSRoleTableData());
        	}else if("SRole_User".equals(tagName)){
        		reader.readXMLObject(getSRole_UserTableData());
        	}else if("JRolePrivilege".equals(tagName)){
        		reader.readXMLObject(getJRolePrivilegeTableData());
        	}else if("SRolePrivilege".equals(tagName)){
        		reader.readXMLObject(getSRolePrivilegeTableData());
        	}else if("SRoleModule".equals(tagName)){
        		reader.readXMLObject(getSRole_ModuleTableData());
        	}else if("SRoleProcess".equals(tagName)){
        		// "SRoleProcess" and "JRoleProcess" load into the PROCESS plate entry of the plate
        		// maps. writeXML writes plate tables only inside the *RolesWithPlate wrappers.
        		reader.readXMLObject(getCustomRoleTableDataByPlateName(FSConstants.PLATE.PROCESS));
        	}else if("JRoleModule".equals(tagName)){
        		reader.readXMLObject(getJRole_ModuleTableData());
        	}else if("JRoleProcess".equals(tagName)){
        		reader.readXMLObject(getCompanyRoleTableDataByPlateName(FSConstants.PLATE.PROCESS));
        	}else if("CompanyRolesWithPlate".equals(tagName)){
        		// Each CompanyRoleWithPlate entry holds a PlateName followed by an
        		// EmbededTableData element. The reader picks or creates the plate table from the
        		// name and then fills it.
        		reader.readXMLObject(new XMLReadable(){
					public void readXML(XMLableReader reader) {
						if(reader.isChildNode()){
							if(reader.getTagName().equals("CompanyRoleWithPlate")){
								reader.readXMLObject(new XMLReadable(){
									// Holds the table chosen by PlateName so that the following
									// EmbededTableData element can be read into it. This depends
									// on PlateName coming first, which is the order writeXML uses.
									EmbeddedTableData etd = null;
									public void readXML(XMLableReader reader) {
										if(reader.isChildNode()){
											if(ComparatorUtils.equals(reader.getTagName(), "PlateName")){
												etd = getCompanyRoleTableDataByPlateName(reader.getElementValue());
											}else if(ComparatorUtils.equals(reader.getTagName(), "EmbededTableData")){
												reader.readXMLObject(etd);
											}
										}
									}
								});
							}
						}
					}
        		});
        	}else if("CustomRolesWithPlate".equals(tagName)){
        		// Mirrors the company-role branch, filling customRole_PlateTableData.
        		reader.readXMLObject(new XMLReadable(){
					public void readXML(XMLableReader reader) {
						if(reader.isChildNode()){
							if(reader.getTagName().equals("CustomRoleWithPlate")){
								reader.readXMLObject(new XMLReadable(){
									EmbeddedTableData etd = null;
									public void readXML(XMLableReader reader) {
										if(reader.isChildNode()){
											if(ComparatorUtils.equals(reader.getTagName(), "PlateName")){
												etd = getCustomRoleTableDataByPlateName(reader.getElementValue());
											}else if(ComparatorUtils.equals(reader.getTagName(), "EmbededTableData")){
												reader.readXMLObject(etd);
											}
										}
									}
								});
							}
						}
					}
        		});
        	}else if("favorateNode".equals(tagName)){
        		reader.readXMLObject(getFavoriteNodeTableData());
        	}else if("ADHOCReport".equals(tagName)){
        		reader.readXMLObject(getADHOCReportTabledata());
        	}else if("BIReport".equals(tagName)){
                reader.readXMLObject(getBIReportTabledata());
            }else if("BISharedReport".equals(tagName)){
                reader.readXMLObject(getBISharedReportTableData());
            }
        }
    }

    /**
     * write XMl
     * @param writer XMLPrintWriter
     */
    public void writeXML(XMLPrintWriter writer) {
        // The settings attribute has to be written before any child tag starts. A failure in
        // createJSON is logged and the tables are still written.
        try {
            writer.attr("dsSetting", createJSON().toString());
        } catch (Exception e) {
            FRContext.getLogger().error(e.getMessage(), e);
        }
    	// Checks the field, not the getter, so that writing never creates empty tables. Tables
    	// that were never created are left out of the XML.
    	if(jRoleTableData != null){
    		writer.startTAG("JRole");
    		getJRoleTableData().writeXML(writer);
    		writer.end();
    	}
    	if(sRoleTableData != null){
    		writer.startTAG("SRole");
    		getSRoleTableData().writeXML(writer);
    		writer.end();
    	}
    	if(sRole_UserTableData != null){
    		writer.startTAG("SRole_User");
    		getSRole_UserTableData().writeXML(writer);
    		writer.end();
    	}
    	if(jRolePrivilegeTableData != null){
    		writer.startTAG("JRolePrivilege");
    		getJRolePrivilegeTableData().writeXML(writer);
    		writer.end();
    	}
    	if(sRolePrivilegeTableData != null){
    		writer.startTAG("SRolePrivilege");
    		getSRolePrivilegeTableData().writeXML(writer);
    		writer.end();
    	}
    	if(sRole_ModuleTableData != null){
    		writer.startTAG("SRoleModule");
    		getSRole_ModuleTableData().writeXML(writer);
    		writer.end();
    	}
    	if(customRole_PlateTableData != null){
    		writer.startTAG("CustomRolesWithPlate");
    		// Every key gets one entry with its plate name and table data. Since both maps are
    		// created at construction, these wrappers are written even when there are no plates.
    		Iterator it = customRole_PlateTableData.keySet().iterator();
    		while(it.hasNext()){
    			String plateName = it.next().toString();
    			writer.startTAG("CustomRoleWithPlate");
    			
    			writer.startTAG("PlateName").textNode(plateName).end();
    			
    			writer.startTAG("EmbededTableData");
    			getCustomRoleTableDataByPlateName(plateName).writeXML(writer);
    			writer.end();
    			
    			writer.end();
    		}
    		writer.end();
    	}
    	if(jRole_ModuleTableData != null){
    		writer.startTAG("JRoleModule");
    		getJRole_ModuleTableData().writeXML(writer);
    		writer.end();
    	}
    	if(companyRole_PlateTableData != null){
    		writer.startTAG("CompanyRolesWithPlate");
    		Iterator it = companyRole_PlateTableData.keySet().iterator();
    		while(it.hasNext()){
    			String plateName = it.next().toString();
    			writer.startTAG("CompanyRoleWithPlate");
    			
    			writer.startTAG("PlateName").textNode(plateName).end();
    			
    			writer.startTAG("EmbededTableData");
    			getCompanyRoleTableDataByPlateName(plateName).writeXML(writer);
    			writer.end();
    			
    			writer.end();
    		}
    		writer.end();
    	}
    	if(favorateNodeTableData != null){
    		writer.startTAG("favorateNode");
    		getFavoriteNodeTableData().writeXML(writer);
    		writer.end();
    	}
    	if(ADHOCReportTableData != null){
    		writer.startTAG("ADHOCReport");
    		getADHOCReportTabledata().writeXML(writer);
    		writer.end();
    	}
    	if(BIReportTableData != null){
    		writer.startTAG("BIReport");
    		getBIReportTabledata().writeXML(writer);
    		writer.end();
    	}
    	if(BISharedReportTableData != null){
    		writer.startTAG("BISharedReport");
    		getBISharedReportTableData().writeXML(writer);
    		writer.end();
    	}
    }

	/**
	 * Every key is optional, and a missing key resets its field to null or -1, so a partial JSON
	 * clears settings it does not mention. For example, {"dsName":"ds1","userName":0} leaves
	 * password, department, post and name at -1.
	 */
	public void parseJSON(JSONObject jo) throws Exception{
		if (jo.has("dsName")) {
			setDsName(jo.getString("dsName"));
		}else{
			setDsName(null);
		}

		if (jo.has("userName")) {
			setUserNameIndex(jo.getInt("userName"));
		}else{
			setUserNameIndex(-1);
		}

		if (jo.has("password")) {
			setPasswordIndex(jo.getInt("password"));
		}else{
			setPasswordIndex(-1);
		}

		if (jo.has("department")) {
			setDepartmentIndex(jo.getInt("department"));
		}else{
			setDepartmentIndex(-1);
		}

		if (jo.has("post")) {
			setPostIndex(jo.getInt("post"));
		}else{
			setPostIndex(-1);
		}

		if (jo.has("name")) {
			setNameIndex(jo.getInt("name"));
		}else{
			setNameIndex(-1);
		}

		// An encrypt value of 0 selects the empty validator, 1 selects a class validator named by
		// "myencrypt", and any other number selects MD5. For example, 2 or 7 both give MD5. A
		// missing key also gives the empty validator.
		if (jo.has("encrypt")) {
			int encrypt = jo.getInt("encrypt");
			if(encrypt == 0){
				setPv(PasswordValidator.EMPTY_PASSWORD_VALIDATOR);
			}else if(encrypt == 1){
				ClassPasswordValidator cpv = new ClassPasswordValidator();
				cpv.setClassName(jo.getString("myencrypt"));
				setPv(cpv);
			}else{
				setPv(MessageDigestPasswordValidator.MD5_PASSWORD_VALIDATOR);
			}
		}else{
			setPv(PasswordValidator.EMPTY_PASSWORD_VALIDATOR);
		}
	}
	
	/**
	 * Produces the JSON that parseJSON reads back. An unset validator becomes the empty validator
	 * through getPv and is written as encrypt 0.
	 */
	public JSONObject createJSON() throws Exception{
		JSONObject jo = new JSONObject();
		jo.put("dsName", getDsName());
		jo.put("userName", getUserNameIndex());
		jo.put("password", getPasswordIndex());
		jo.put("department", getDepartmentIndex());
		jo.put("post", getPostIndex());
		jo.put("name", getNameIndex());
		
		PasswordValidator pv = getPv();
		// MessageDigestPasswordValidator is checked first. Any instance of it is written as 2, and
		// parseJSON turns that value back into the MD5 validator.
		if(pv instanceof MessageDigestPasswordValidator){
			jo.put("encrypt", 2);
			jo.put("myencrypt", "");
		}else if(pv instanceof ClassPasswordValidator){
			jo.put("encrypt", 1);
			jo.put("myencrypt", ((ClassPasswordValidator)pv).getClassName());
		}else{
			jo.put("encrypt", 0);
			jo.put("myencrypt", "");
		}

		return jo;
	}
	
	public String getDsName() {
		return dsName;
	}
	/**
	 * The setters are private, so the sync settings change only through parseJSON.
	 */
	private void setDsName(String dsName) {
		this.dsName = dsName;
	}

	public int getUserNameIndex() {
		return userNameIndex;
	}
	private void setUserNameIndex(int userNameIndex) {
		this.userNameIndex = userNameIndex;
	}

	public int getPasswordIndex() {
		return passwordIndex;
	}
	private void setPasswordIndex(int passwordIndex) {
		this.passwordIndex = passwordIndex;
	}

	public int getPostIndex() {
		return postIndex;
	}
	private void setPostIndex(int postIndex) {
		this.postIndex = postIndex;
	}

	public int getNameIndex() {
		return nameIndex;
	}

	private void setNameIndex(int nameIndex) {
		this.nameIndex = nameIndex;
	}
	
	public int getDepartmentIndex() {
		return departmentIndex;
	}
	private void setDepartmentIndex(int departmentIndex) {
		this.departmentIndex = departmentIndex;
	}

    /**
     * This and the following getters create their table on first call, with the column layout of
     * the matching nested class, and then keep returning the same instance.
     */
    public EmbeddedTableData getJRoleTableData() {
        if(jRoleTableData == null){
        	jRoleTableData = initEmbeddedTableData(JRoleTable.COLUMNS); 
        }
        return jRoleTableData;
    }
    
    public EmbeddedTableData getSRoleTableData(){
    	if(sRoleTableData == null){
    		sRoleTableData = initEmbeddedTableData(SRoleTable.COLUMNS); 
        }
        return sRoleTableData;
    }
    
    /**
     * The company and custom privilege tables share the RolePrivilegeTable layout.
     */
    public EmbeddedTableData getJRolePrivilegeTableData(){
    	if(jRolePrivilegeTableData == null){
    		jRolePrivilegeTableData = initEmbeddedTableData(RolePrivilegeTable.COLUMNS); 
        }
        return jRolePrivilegeTableData;
    }
    
    public EmbeddedTableData getSRolePrivilegeTableData(){
    	if(sRolePrivilegeTableData == null){
    		sRolePrivilegeTableData = initEmbeddedTableData(RolePrivilegeTable.COLUMNS); 
        }
        return sRolePrivilegeTableData;
    }
    
    public EmbeddedTableData getSRole_UserTableData(){
    	if(sRole_UserTableData == null){
    		sRole_UserTableData = initEmbeddedTableData(SRole_UserTable.COLUMNS); 
        }
        return sRole_UserTableData;
    }
    
    /**
     * The module tables for both role kinds share the Role_ModuleTable layout.
     */
    public EmbeddedTableData getSRole_ModuleTableData(){
    	if(sRole_ModuleTableData == null){
    		sRole_ModuleTableData = initEmbeddedTableData(Role_ModuleTable.COLUMNS); 
        }
        return sRole_ModuleTableData;
    }
    
    /**
     * A missing or null entry is replaced by a new table whose columns come from PlateFactory for
     * that plate, and the new table is stored. Calling this with any new name therefore adds a
     * plate that writeXML will then write.
     */
    public EmbeddedTableData getCustomRoleTableDataByPlateName(String name){
    	if(customRole_PlateTableData.get(name) != null){
    		return (EmbeddedTableData)customRole_PlateTableData.get(name);
    	}else{
    		EmbeddedTableData tableData = initEmbeddedTableData(PlateFactory.getTableDataColumnsWithPlateName(name)); 
    		customRole_PlateTableData.put(name, tableData);
    		return tableData;
    	}
    }
    
    public EmbeddedTableData getJRole_ModuleTableData(){
    	if(jRole_ModuleTableData == null){
    		jRole_ModuleTableData = initEmbeddedTableData(Role_ModuleTable.COLUMNS); 
        }
        return jRole_ModuleTableData;
    }
    
    /**
     * Works the same way as getCustomRoleTableDataByPlateName, on the company-role map.
     */
    public EmbeddedTableData getCompanyRoleTableDataByPlateName(String name){
    	if(companyRole_PlateTableData.get(name) != null){
    		return (EmbeddedTableData)companyRole_PlateTableData.get(name);
    	}else{
    		EmbeddedTableData tableData = initEmbeddedTableData(PlateFactory.getTableDataColumnsWithPlateName(name)); 
        	companyRole_PlateTableData.put(name, tableData);
            return tableData;
    	}
    }
    
    public EmbeddedTableData getFavoriteNodeTableData() {
        if(favorateNodeTableData == null){
        	favorateNodeTableData = initEmbeddedTableData(FavoriteNodeTable.COLUMNS); 
        }
        return favorateNodeTableData;
    }
    
    public EmbeddedTableData getADHOCReportTabledata() {
        if(ADHOCReportTableData == null){
        	ADHOCReportTableData = initEmbeddedTableData(ADHOCReportTable.COLUMNS); 
        }
        return ADHOCReportTableData;
    }

    public EmbeddedTableData getBIReportTabledata() {
        if(BIReportTableData == null){
        	BIReportTableData = initEmbeddedTableData(BIReportTable.COLUMNS); 
        }
        return BIReportTableData;
    }
    public EmbeddedTableData getBISharedReportTableData() {
        if(BISharedReportTableData == null){
            BISharedReportTableData = initEmbeddedTableData(BISharedReportTable.COLUMNS);
        }
        return BISharedReportTableData;
    }
	public EmbeddedTableData getTaskTabledata() {
		if(taskTableData == null){
			taskTableData = initEmbeddedTableData(TaskTable.COLUMNS);
        }
        return taskTableData;
	}

	/**
	 * The DAO getters return each DAO's own singleton and keep no state here.
	 */
	public CompanyRoleDAO getCompanyRoleDAO() {
		return TableDataCompanyRoleDAO.getInstance();
	}

	public CustomRoleDAO getCustomRoleDAO() {
		return TableDataCustomRoleDAO.getInstance();
	}

	public UserDAO getUserDAO() {
		return TableDataUserDAO.getInstance();
	}

	public FavoriteNodeDAO getFavoriteNodeDAO() {
		return TableDataFavoriteNodeDAO.getInstance();
	}

	public TaskInfoUserDAO getTaskInfoUserDAO() {
		return TableDataTaskInfoUserDAO.getInstance();
	}

	public ADHOCReportDAO getADHOCReportDAO(){
		return TableDataADHOCReportDAO.getInstance();
	}

	public BIReportDAO getBIReportDAO() {
		return TableDataBIReportDAO.getInstance();
	}

	public BISharedReportDAO getBISharedReportDAO() {
		return TableDataBISharedReportDAO.getInstance();
	}
	
	public DepartmentDAO getDepartmentDAO() {
		return TableDataDepartmentDAO.getInstance();
	}
	
	public PostDAO getPostDAO() {
		return TableDataPostDAO.getInstance();
	}

	/**
	 * Reinitializes the table-data sync database and then clears the FSConfig cache. It returns
	 * false, with the error logged, if either step throws.
	 */
	public boolean init() {
		try{
			TableDataSyncDB.getInstance().reinit();
			FSConfig.getInstance().clearCache();
			return true;
		}catch(Exception e){
			FRContext.getLogger().error(e.getMessage(), e);
			return false;
		}
	}
	
	/**
	 * Adds the columns in array order. That order fixes the position of every value that the
	 * write* methods add to a row, and an empty array gives a table with no columns.
	 */
	private EmbeddedTableData initEmbeddedTableData(ColumnColumn[] columns){
    	EmbeddedTableData etd = new EmbeddedTableData();
    	for(int i=0; i<columns.length;i++){
    		etd.addColumn(columns[i].getName(), columns[i].getClazz());
    	}
    	return etd;
    }
    
    /**
     * Throws away the existing table and rebuilds it. The iterator must yield Map.Entry objects
     * whose values are CustomRole, and the keys are ignored. An empty iterator leaves an empty
     * table with columns.
     */
    public void writeSRoleTableData(Iterator it){
    	sRoleTableData = initEmbeddedTableData(SRoleTable.COLUMNS);
		while(it.hasNext()){
			Map.Entry temp = (Map.Entry)it.next();
			CustomRole tdRole = (CustomRole)temp.getValue();
			
			List data = new ArrayList();
			// Ids are stored as strings to match the String id column. For example, id 12 becomes
			// "12".
			data.add(String.valueOf(tdRole.getId()));
			data.add(tdRole.getRolename());
			data.add(tdRole.getDescription());

			sRoleTableData.addRow(data);
		}
    }
    
    /**
     * Rebuilds the role-user table. Each TableDataSRole_User value becomes a row of id, role id
     * and user name, with both ids stored as strings.
     */
    public void writeSRole_UserTableData(Iterator it){
    	sRole_UserTableData = initEmbeddedTableData(SRole_UserTable.COLUMNS);
		while(it.hasNext()){
			Map.Entry temp = (Map.Entry)it.next();
			TableDataSRole_User tdRole_User = (TableDataSRole_User)temp.getValue();
			
			List data = new ArrayList();
			data.add(String.valueOf(tdRole_User.getId()));
			data.add(String.valueOf(tdRole_User.getsRoleId()));
			data.add(tdRole_User.getUserName());

			sRole_UserTableData.addRow(data);
		}
    }

    /**
     * Rebuilds the task table from TableDataTask values. Each row holds id, user name and task
     * info id, with the id as a string and the task info id as a Long.
     */
    public void writeTaskMap(Iterator it){
        taskTableData = initEmbeddedTableData(TaskTable.COLUMNS);
        while(it.hasNext()){
            Map.Entry temp = (Map.Entry)it.next();
            TableDataTask tdRole_User = (TableDataTask)temp.getValue();

            List data = new ArrayList();
            data.add(String.valueOf(tdRole_User.getId()));
            data.add(tdRole_User.getUserName());
            data.add(new Long(tdRole_User.getTaskInfoId()));

            taskTableData.addRow(data);
        }
    }
    /**
     * Rebuilds the favorite table. The type goes in as an Integer to match the Integer column, and
     * the id and entry id go in as strings.
     */
    public void writeTableDataFavoriteMap(Iterator it){
    	favorateNodeTableData = initEmbeddedTableData(FavoriteNodeTable.COLUMNS);
		while(it.hasNext()){
			Map.Entry temp = (Map.Entry)it.next();
			TableDataFavoriteNode tdf = (TableDataFavoriteNode)temp.getValue();
			
			List data = new ArrayList();
			data.add(String.valueOf(tdf.getId()));
			data.add(tdf.getUserName());
			data.add(new Integer(tdf.getType()));
			data.add(String.valueOf(tdf.getEntryid()));
			
			favorateNodeTableData.addRow(data);
		}
    }
    
    /**
     * Rebuilds the ad hoc report table from TableDataADHOCReportNode values. Each node must have a
     * non-null create time.
     */
    public void writeTableDataADHOCReportMap(Iterator it){
    	ADHOCReportTableData = initEmbeddedTableData(ADHOCReportTable.COLUMNS);
		while(it.hasNext()){
			Map.Entry temp = (Map.Entry)it.next();
			TableDataADHOCReportNode tdr = (TableDataADHOCReportNode)temp.getValue();
			
			List data = new ArrayList();
			data.add(String.valueOf(tdr.getId()));
			data.add(tdr.getUserName());
			data.add(tdr.getPath());
			data.add(tdr.getDisplayName());
			// The create time is stored as its epoch-millisecond count in text form. For example,
			// a date one second after the epoch becomes "1000".
			data.add(String.valueOf(tdr.getCreateTime().getTime()));
			data.add(tdr.getDescription());

			ADHOCReportTableData.addRow(data);
		}
    }

    /**
     * Rebuilds the BI report table. The eight values match the eight BIReportTable columns in
     * order, and both the create time and the modify time must be non-null.
     */
    public void writeTableDataBIReportMap(Iterator it){
    	BIReportTableData = initEmbeddedTableData(BIReportTable.COLUMNS);
		while(it.hasNext()){
			Map.Entry temp = (Map.Entry)it.next();
			TableDataBIReportNode tdr = (TableDataBIReportNode)temp.getValue();
			
			List data = new ArrayList();
			data.add(String.valueOf(tdr.getId()));
			data.add(tdr.getUserName());
			data.add(tdr.getPath());
			data.add(tdr.getDisplayName());
			data.add(String.valueOf(tdr.getCreateTime().getTime()));
			data.add(String.valueOf(tdr.getModifyTime().getTime()));
			data.add(String.valueOf(-1));//type 列固定写 -1
			data.add(tdr.getDescription());

			BIReportTableData.addRow(data);
		}
    }
    /**
     * Rebuilds the BI shared report table. The template id goes into the "bid" column and the user
     * id into "userId", both as strings.
     */
    public void writeTableDataBISharedReportMap(Iterator it){
    	BISharedReportTableData = initEmbeddedTableData(BISharedReportTable.COLUMNS);
		while(it.hasNext()){
			Map.Entry temp = (Map.Entry)it.next();
			TableDataBISharedReportNode tdr = (TableDataBISharedReportNode)temp.getValue();
			
			List data = new ArrayList();
			data.add(String.valueOf(tdr.getId()));
			data.add(String.valueOf(tdr.getTemplateId()));
			data.add(String.valueOf(tdr.getUserId()));
			BISharedReportTableData.addRow(data);
		}
    }

    /**
     * Rebuilds the company-role table. The department name and post name fill the department and
     * post columns.
     */
    public void writeJRoleTableData(Iterator it){
    	jRoleTableData = initEmbeddedTableData(JRoleTable.COLUMNS);
		while(it.hasNext()){
			Map.Entry temp = (Map.Entry)it.next();
			TableDataJRole tdRole = (TableDataJRole)temp.getValue();
			
			List data = new ArrayList();
			data.add(String.valueOf(tdRole.getId()));
			data.add(tdRole.getDpName());
			data.add(tdRole.getPostName());
			data.add(tdRole.getDescription());

			jRoleTableData.addRow(data);
		}
    }
    
    /**
     * This and the next three methods replace their whole table with one rebuilt by
     * writeRolePrivilegeTableData.
     */
    public void writeJRoleEnrtyPrivilegeTableData(Iterator it){
		jRolePrivilegeTableData = writeRolePrivilegeTableData(it, RolePrivilegeTable.COLUMNS);
    }
    
    public void writeSRoleEnrtyPrivilegeTableData(Iterator it){
    	sRolePrivilegeTableData = writeRolePrivilegeTableData(it, RolePrivilegeTable.COLUMNS);
    }
    
    public void writeJRole_ModulePrivilegeTableData(Iterator it){
    	jRole_ModuleTableData = writeRolePrivilegeTableData(it, Role_ModuleTable.COLUMNS);
    }
    
    public void writeSRole_ModulePrivilegeTableData(Iterator it){
    	sRole_ModuleTableData = writeRolePrivilegeTableData(it, Role_ModuleTable.COLUMNS);
    }
    
    /**
     * Replaces this plate's entry in the company-role map. The columns come from PlateFactory, but
     * the rows are still filled with the same four values by position.
     */
    public void writeJRole_PlatePrivilegeTableData(Iterator it, String plateName){
    	companyRole_PlateTableData.put(plateName, 
    			writeRolePrivilegeTableData(it, PlateFactory.getTableDataColumnsWithPlateName(plateName)));
    }
    
    /**
     * Does the same for the custom-role map.
     */
    public void writeSRole_PlatePrivilegeTableData(Iterator it, String plateName){
    	customRole_PlateTableData.put(plateName,
    			writeRolePrivilegeTableData(it, PlateFactory.getTableDataColumnsWithPlateName(plateName)));
    }
   
    /**
     * Builds a new table with the given columns. Each RoleEntryPrivilege value becomes a row of
     * id, role id, Integer type and entry id, and the keys are ignored.
     */
    private EmbeddedTableData writeRolePrivilegeTableData(Iterator it, ColumnColumn[] cs){
    	EmbeddedTableData etd_jRolePrivilege = initEmbeddedTableData(cs);
		while(it.hasNext()){
			Map.Entry temp = (Map.Entry)it.next();
			RoleEntryPrivilege tdREP = (RoleEntryPrivilege)temp.getValue();
			
			List data = new ArrayList();
			data.add(String.valueOf(tdREP.getId()));
			data.add(String.valueOf(tdREP.getRoleId()));
			data.add(new Integer(tdREP.getType()));
			data.add(String.valueOf(tdREP.getEntryid()));
			
			etd_jRolePrivilege.addRow(data);
		}
		return etd_jRolePrivilege;		
    }

	/**
	 * Never returns null. An unset validator, including one cleared by setPv(null), becomes the
	 * empty validator and is stored.
	 */
	public PasswordValidator getPv() {
		if(pv == null){
			pv = PasswordValidator.EMPTY_PASSWORD_VALIDATOR;
		}
		return pv;
	}

	public void setPv(PasswordValidator pv) {
		this.pv = pv;
	}



	/**
	 * 表数据列：列名与类型
	 */
	public static class ColumnColumn{

		/**
		 * Column name passed to EmbeddedTableData.addColumn.
		 */
		private String name;//列名
		private Class clazz;//属性类

		/**
		 * Pairs a column name with its value class. initEmbeddedTableData turns an array of these
		 * into table columns.
		 */
		public ColumnColumn(String name, Class clazz) {
			this.setName(name);
			this.setClazz(clazz);
		}

		public String getName() {
			return name;
		}
		public void setName(String n) {
			this.name = n;
		}
		public Class getClazz() {
			return clazz;
		}
		public void setClazz(Class c) {
			this.clazz = c;
		}
	}
	
	/**
	 * The column layouts below fix the value order that each write* method uses when it builds a
	 * row.
	 */
	private static final class JRoleTable{
    	private static final ColumnColumn[] COLUMNS = new ColumnColumn[]{
			new ColumnColumn("id", String.class),
			new ColumnColumn("department", String.class),
			new ColumnColumn("post", String.class),
			new ColumnColumn("description", String.class)
		};
	}
	
	private static final class SRoleTable{
    	private static final ColumnColumn[] COLUMNS = new ColumnColumn[]{
			new ColumnColumn("id", String.class),
			new ColumnColumn("rolename", String.class),
			new ColumnColumn("description", String.class)
		};
	}
	
	private static final class SRole_UserTable{
    	private static final ColumnColumn[] COLUMNS = new ColumnColumn[]{
			new ColumnColumn("id", String.class),
			new ColumnColumn("sroleid", String.class),
			new ColumnColumn("username", String.class)
		};
	}
	
	private static final class RolePrivilegeTable{
    	private static final ColumnColumn[] COLUMNS = new ColumnColumn[]{
			new ColumnColumn("id", String.class),
			new ColumnColumn("roleid", String.class),
			new ColumnColumn("type", Integer.class),
			new ColumnColumn("entryid", String.class)
		};
	}
	
	private static final class Role_ModuleTable{
    	private static final ColumnColumn[] COLUMNS = new ColumnColumn[]{
			new ColumnColumn("id", String.class),
			new ColumnColumn("roleid", String.class),
			new ColumnColumn("type", Integer.class),
			new ColumnColumn("moduleid", String.class)
		};
	}
	
	private static final class FavoriteNodeTable{
    	private static final ColumnColumn[] COLUMNS = new ColumnColumn[]{
			new ColumnColumn("id", String.class),
			new ColumnColumn("userName", String.class),
			new ColumnColumn("type", Integer.class),
			new ColumnColumn("entryid", String.class)
		};
	}
	
	private static final class ADHOCReportTable {
    	private static final ColumnColumn[] COLUMNS = new ColumnColumn[]{
			new ColumnColumn("id", String.class),
			new ColumnColumn("userName", String.class),
			new ColumnColumn("path", String.class),
			new ColumnColumn("reportName", String.class),
			new ColumnColumn("createTime", DATE.class),
			new ColumnColumn("description", String.class)
		};
	}

	/**
	 * The type column is always filled with -1 by writeTableDataBIReportMap.
	 */
	private static final class BIReportTable {
    	private static final ColumnColumn[] COLUMNS = new ColumnColumn[]{
			new ColumnColumn("id", String.class),
			new ColumnColumn("userName", String.class),
			new ColumnColumn("path", String.class),
			new ColumnColumn("reportName", String.class),
			new ColumnColumn("createTime", DATE.class),
			new ColumnColumn("modifyTime", DATE.class),
			new ColumnColumn("type", Integer.class),
			new ColumnColumn("description", String.class)
		};
	}
	/**
	 * The "bid" column holds the template id of the shared report.
	 */
	private static final class BISharedReportTable {
        private static final ColumnColumn[] COLUMNS = new ColumnColumn[]{
            new ColumnColumn("id", String.class),
            new ColumnColumn("bid", String.class),
			new ColumnColumn("userId", String.class)
        };
    }

    /**
     * The task table's column layout. writeTaskMap fills it, and readXML and writeXML never touch
     * it.
     */
    private static final class TaskTable{
        private static final ColumnColumn[] COLUMNS = new ColumnColumn[]{
                new ColumnColumn("id", String.class),
                new ColumnColumn("userName", String.class),
                new ColumnColumn("taskInfoID", String.class)
        };
    }
}
