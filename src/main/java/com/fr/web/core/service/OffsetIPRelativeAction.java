/*
 * Persistent record linking a parent id (MOTHERID) to a child IP address, mapped to the
 * OFFSET_IP_RELATIVE table by OBJECT_MAPPER. getRelativeList loads rows through a DAO session from
 * SetPrinterOffsetService and filters them in memory.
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
import java.util.List;

public class OffsetIPRelativeAction
{
	public static final String TABLE_NAME = "OFFSET_IP_RELATIVE";
	/**
	 * Fields start at -1 and the literal CHILDIP until the constructor or setters assign them.
	 */
	private long id = -1;
	private long MOTHERID = -1;
	private String CHILDIP = "CHILDIP";
	/**
	 * Maps field id to the primary key column, and MOTHERID and CHILDIP to same-named INTEGER and
	 * VARCHAR columns, each sized 20.
	 */
	public static final ObjectTableMapper OBJECT_MAPPER = new ObjectTableMapper(OffsetIPRelativeAction.class, new Table(
			TABLE_NAME), new FieldColumnMapper[] { new PrimaryKeyFCMapper("id", 4, new ColumnSize(20), false, true),
			new CommonFieldColumnMapper("MOTHERID", Types.INTEGER, "MOTHERID", new ColumnSize(20), true),
			new CommonFieldColumnMapper("CHILDIP", Types.VARCHAR, "CHILDIP", new ColumnSize(20), true) });

	public OffsetIPRelativeAction()
	{
	}

	public OffsetIPRelativeAction(long id, long motherid, String childip)
	{
		this.id = id;
		this.MOTHERID = motherid;
		this.CHILDIP = childip;
	}

	/**
	 * Queries by MOTHERID only, then keeps rows whose child IP equals childip exactly; for
	 * example, rows for mother 1 with child IPs A and B, queried with B, yield just the B row.
	 * This instance's own fields are not read, and a stored null child IP throws
	 * NullPointerException at equals.
	 */
	public List getRelativeList(long motherid, String childip)
	{
		List temp = SetPrinterOffsetService.createDAOSession().listByFieldValue(OffsetIPRelativeAction.class, "MOTHERID", String
				.valueOf(motherid));
		List result = new ArrayList();
		OffsetIPRelativeAction relative = null;
		for (int par = 0; par < temp.size(); par++)
		{
			relative = (OffsetIPRelativeAction) temp.get(par);
			if (relative.getChildIP().equals(childip))
			{
				result.add(relative);
			}
		}
		return result;
	}

	public long getId()
	{
		return id;
	}

	public long getMotherId()
	{
		return MOTHERID;
	}

	public String getChildIP()
	{
		return CHILDIP;
	}

	public void setId(long id)
	{
		this.id = id;
	}

	public void setMotherId(long motherid)
	{
		this.MOTHERID = motherid;
	}

	public void setChildIP(String childip)
	{
		this.CHILDIP = childip;
	}
}
