package com.fr.bi.autil;

import com.fr.bi.aconfig.BIBusiPack;
import com.fr.bi.aconfig.BIBusiPackManager;
import com.fr.bi.aconfig.BIBusiTable;
import com.fr.bi.design.session.BIDesignSessionIDInfo;

/**
 * Finds the tables of the business packages that a design session may use.
 */
public class BIBaseDataUtils {

	private BIBaseDataUtils() {
	}

	/**
	 * The table of the package that the session may analyse; null when the session may not use
	 * the package or the package has no such table.
	 */
	public static BIBusiTable getTableByPackageNameAndConnectionNameAndTableName(String packageName, String connectionName,
	                                                                             String schemaName, String tableName, BIDesignSessionIDInfo session) {
		// Access is decided by getAnalysisUsePackByName; this method adds no check of its own.
		BIBusiPack pack = BIBusiPackManager.getInstance().getAnalysisUsePackByName(session, packageName);
		if (pack == null) {
			return null;
		}
		// The schema name is passed on as given, with no mapping of blank or "null".
		return pack.getTableByConnectionNameAndTableName(connectionName, schemaName, tableName);
	}

	/**
	 * A field of a table as the configuration lists it: its name, its display name and its BI
	 * type (BIConstant.COLUMN).
	 */
	public static class Field {
		private String fieldName;
		private String fieldNameText;
		private int fieldDBType;

		/**
		 * Set only here; a Field can't be changed afterwards.
		 */
		public Field(String fieldName, String fieldNameText, int fieldDBType) {
			this.fieldName = fieldName;
			this.fieldNameText = fieldNameText;
			this.fieldDBType = fieldDBType;
		}

		public String getFieldName() {
			return fieldName;
		}

		public String getFieldNameText() {
			return fieldNameText;
		}

		public int getFieldDBType() {
			return fieldDBType;
		}
	}
}
