/*
 * Supplies the HSQLDB-backed data-access objects to code that works through the Control interface.
 * Each DAO getter hands back whatever that DAO class's static getInstance returns. The control
 * itself is one lazily created instance with no settings of its own: the JSON and XML methods do
 * nothing, and createJSON yields null. init releases TableDataSyncDB and clears the FSConfig
 * cache, then reports success.
 */
package com.fr.fs.control.dao.hsqldb;

import com.fr.bi.fs.control.dao.BIReportDAO;
import com.fr.bi.fs.control.dao.BISharedReportDAO;
import com.fr.bi.fs.control.dao.hsqldb.HSQLBIReportDAO;
import com.fr.bi.fs.control.dao.hsqldb.HSQLBISharedReportDAO;
import com.fr.fs.FSConfig;
import com.fr.fs.cache.tabledata.TableDataSyncDB;
import com.fr.fs.control.Control;
import com.fr.fs.control.dao.ADHOCReportDAO;
import com.fr.fs.control.dao.CompanyRoleDAO;
import com.fr.fs.control.dao.CustomRoleDAO;
import com.fr.fs.control.dao.DepartmentDAO;
import com.fr.fs.control.dao.FavoriteNodeDAO;
import com.fr.fs.control.dao.PostDAO;
import com.fr.fs.control.dao.TaskInfoUserDAO;
import com.fr.fs.control.dao.UserDAO;
import com.fr.json.JSONObject;
import com.fr.stable.xml.XMLPrintWriter;
import com.fr.stable.xml.XMLableReader;

public class HSQLDBDAOControl implements Control {

	private static final long serialVersionUID = 3789717489139819038L;

	private static HSQLDBDAOControl instance;

	/**
	 * The instance is created on the first call, and every later call returns that same object.
	 */
	public static HSQLDBDAOControl getInstance() {
		if (instance == null)
			instance = new HSQLDBDAOControl();
		return instance;
	}

	@Override
	public int getControlType() {
		// A fixed type code; nothing in the class varies it.
		return 0;
	}

	@Override
	public Object clone() throws CloneNotSupportedException {
		// Cloning is a plain Object clone, because the class has no instance fields to copy.
		return super.clone();
	}

	@Override
	public void parseJSON(JSONObject jo) throws Exception {

	}

	@Override
	public JSONObject createJSON() throws Exception {
		return null;
	}

	@Override
	public void readXML(XMLableReader reader) {

	}

	@Override
	public void writeXML(XMLPrintWriter writer) {

	}

	@Override
	public CompanyRoleDAO getCompanyRoleDAO() {
		return HSQLCompanyRoleDAO.getInstance();
	}

	@Override
	public CustomRoleDAO getCustomRoleDAO() {
		return HSQLCustomRoleDAO.getInstance();
	}

	@Override
	public UserDAO getUserDAO() {
		return HSQLUserDAO.getInstance();
	}

	/**
	 * 初始化
	 * 
	 * @return 是否初始化成功
	 */
	public boolean init() {
		// TableDataSyncDB is released before the FSConfig cache is cleared, so both are emptied by
		// the time init returns.
		TableDataSyncDB.release();
		FSConfig.getInstance().clearCache();
		
		// Nothing here can report failure, so the result is always true.
		return true;
	}

	@Override
	public FavoriteNodeDAO getFavoriteNodeDAO() {
		return HSQLFavoriteNodeDAO.getInstance();
	}

	@Override
	public ADHOCReportDAO getADHOCReportDAO() {
		return HSQLADHOCReportDAO.getInstance();
	}

	@Override
	public DepartmentDAO getDepartmentDAO() {
		return HSQLDepartmentDAO.getInstance();
	}

	@Override
	public PostDAO getPostDAO() {
		return HSQLPostDAO.getInstance();
	}

	@Override
	public TaskInfoUserDAO getTaskInfoUserDAO() {
		// The TaskInfoUserDAO contract is served by HSQLTaskUserInfoDAO, whose name orders the
		// words differently.
		return HSQLTaskUserInfoDAO.getInstance();
	}
	@Override
	public BIReportDAO getBIReportDAO(){
		return HSQLBIReportDAO.getInstance();
	}
	@Override
	public BISharedReportDAO getBISharedReportDAO(){
		return HSQLBISharedReportDAO.getInstance();
	}
}
