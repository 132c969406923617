package com.fr.bi;

import com.fr.bi.cube.engine.CubeManager;
import com.fr.bi.fs.BIReportNode;
import com.fr.bi.fs.BISharedReportNode;
import com.fr.bi.web.services.BIReportService;
import com.fr.bi.web.services.BIService;
import com.fr.bi.web.services.conf.Service4BIConfigure;
import com.fr.bi.web.services.dezi.Service4BIDezi;
import com.fr.data.core.db.tableObject.ColumnSize;
import com.fr.data.dao.CommonFieldColumnMapper;
import com.fr.data.dao.FieldColumnMapper;
import com.fr.data.dao.MToOForeignFCMapper;
import com.fr.data.dao.ObjectTableMapper;
import com.fr.data.dao.PrimaryKeyFCMapper;
import com.fr.data.dao.RelationFCMapper;
import com.fr.fs.AbstractFSPlate;
import com.fr.fs.base.entity.Module;
import com.fr.fs.base.entity.User;
import com.fr.fs.control.dao.tabledata.TableDataDAOControl;
import com.fr.fs.dao.DaoAccess;
import com.fr.general.VT4FR;
import com.fr.stable.web.core.Service;

import java.sql.Types;
import java.util.List;

/**
 * Registers BI with the platform: the services of the BI reports (fr_bi), their design
 * (fr_bi_design, fr_bi_dezi) and the BI configuration (fr_bi_configure), and the tables of the
 * saved and shared BI reports. Supported only where the licence has the BI function.
 */
public class BIPlate extends AbstractFSPlate {

	/**
	 * The saved BI reports; "userid" is the column the users' report relation joins on.
	 */
	private static final ObjectTableMapper BI_REPORT_MAPPER = new ObjectTableMapper(BIReportNode.class, new FieldColumnMapper[]{
			new PrimaryKeyFCMapper("id", Types.BIGINT, new ColumnSize(10)),
			new MToOForeignFCMapper("userId", Types.BIGINT, "userid", new ColumnSize(10), false, User.class, true),
			new CommonFieldColumnMapper("parentid", Types.BIGINT, new ColumnSize(10), false),
			new CommonFieldColumnMapper("path", Types.VARCHAR, new ColumnSize(255), false),
			new CommonFieldColumnMapper("reportname", Types.VARCHAR, new ColumnSize(63), false),
			new CommonFieldColumnMapper("createtime", Types.DATE, new ColumnSize(20), false),
			new CommonFieldColumnMapper("description", Types.VARCHAR, new ColumnSize(1023), false),
			new CommonFieldColumnMapper("lastModifyTime", Types.TIMESTAMP, new ColumnSize(20), true)
	});

	/**
	 * The BI reports shared to users; "userId" is the column the users' relation joins on.
	 */
	private static final ObjectTableMapper BI_SHARED_REPORT_MAPPER = new ObjectTableMapper(BISharedReportNode.class, new FieldColumnMapper[]{
			new PrimaryKeyFCMapper("id", Types.BIGINT, new ColumnSize(10)),
			new CommonFieldColumnMapper("bid", Types.BIGINT, new ColumnSize(10), false),
			new CommonFieldColumnMapper("userId", Types.BIGINT, new ColumnSize(10), false)
	});

	/**
	 * Opens the current cube for analysis and brings it up to date with the business packages.
	 */
	public void initData() {
		CubeManager.getInstance().generateCubes();
	}

	public Service[] service4Register() {
		// New service instances are built on every call.
		return new Service[]{
				new BIReportService(),
				new BIService(),
				new Service4BIConfigure(),
				new Service4BIDezi()
		};
	}

	public ObjectTableMapper[] mappers4Register() {
		// Only these two tables are registered for BI.
		return new ObjectTableMapper[]{BI_REPORT_MAPPER, BI_SHARED_REPORT_MAPPER};
	}

	/**
	 * BI privileges are kept by package, not by platform privilege relations.
	 */
	public Class getRelationClass() {
		return null;
	}

	public TableDataDAOControl.ColumnColumn[] getTableDataColumns() {
		// An empty array rather than null: BI adds no table data columns.
		return new TableDataDAOControl.ColumnColumn[0];
	}

	public FieldColumnMapper[] columnMappers4Company() {
		// Like getRelationClass, the company and custom privilege hooks below give null, since BI
		// has none of them.
		return null;
	}

	public FieldColumnMapper[] columnMappers4Custom() {
		return null;
	}

	public RelationFCMapper getRelationFCMapper4Custom() {
		return null;
	}

	public RelationFCMapper getRelationFCMapper4Company() {
		return null;
	}

	public Object createPrivilegeObject(long id) {
		return null;
	}

	public List getAllPrivilegesID() {
		return null;
	}

	/**
	 * The same module that PlateFactory deletes when the plate is not supported.
	 */
	public Module plate2EntityModule(long id) {
		// The id passed in is handed to the module as given; the other arguments are fixed for BI.
		return new Module("BI", "emb:bidatasettings", "", 15L, id);
	}

	public DaoAccess getDaoAccess() {
		return null;
	}

	/**
	 * The plate holds no state besides its static mappers, so there is nothing to refresh or
	 * release.
	 */
	public void refreshManager() {
	}

	public void release() {
	}

	public boolean isSupport() {
		// Asked on every call; nothing is cached here.
		return VT4FR.FS_BI.support();
	}
}
