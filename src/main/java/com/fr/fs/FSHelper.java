/*
 * Keeps three lazily built static arrays: the object-table mappers that must be registered, and
 * the field-column mapper sets for company roles and for custom roles. Each getter builds its
 * default array on first call and returns that same array afterwards. The append methods first
 * call the matching getter, so the defaults are always in place, then build a longer array and
 * swap it into the static field. A reference taken before an append still points at the old,
 * shorter array, so extra mappers should be added before consumers read the list.
 */
package com.fr.fs;

import java.sql.Types;

import com.fr.data.core.db.tableObject.ColumnSize;
import com.fr.data.dao.CommonFieldColumnMapper;
import com.fr.data.dao.FieldColumnMapper;
import com.fr.data.dao.OToOForeignFCMapper;
import com.fr.data.dao.ObjectTableMapper;
import com.fr.data.dao.PrimaryKeyFCMapper;
import com.fr.fs.base.entity.Department;
import com.fr.fs.base.entity.EntityDAOConstants;
import com.fr.fs.base.entity.Post;
import com.fr.fs.schedule.entry.FolderEntry;
import com.fr.fs.schedule.entry.ReportletEntry;
import com.fr.stable.ArrayUtils;
import com.fr.web.platform.entry.AnalysisEntry;
import com.fr.web.platform.entry.BIReportEntry;
import com.fr.web.platform.entry.FastQueryEntry;
import com.fr.web.platform.entry.FileEntry;
import com.fr.web.platform.entry.ProcessEntry;
import com.fr.web.platform.entry.URLEntry;

public class FSHelper {

    /**
     * API 注册必须的DAOMapper, 直接写OO模型，举例见getNecessaryMapper
     * */
	private static ObjectTableMapper[] necessaryMapper = null;

	/**
	 * Both stay null until their getter runs, and are replaced wholesale by the append methods
	 * rather than grown in place.
	 */
	private static FieldColumnMapper[] companyFieldColumnMapper = null;
	private static FieldColumnMapper[] customFieldColumnMapper = null;

	/**
	 * The default list has 18 table mappers: six entity tables, eight entry tables, then four
	 * privilege and favourite tables.
	 */
	public static ObjectTableMapper[] getNecessaryMapper() {
		if (necessaryMapper == null) {
			necessaryMapper = new ObjectTableMapper[]{
				EntityDAOConstants.USER.TABLE_MAPPER,
				EntityDAOConstants.CUSTOMROLE.TABLE_MAPPER,
				EntityDAOConstants.POST.TABLE_MAPPER,
				EntityDAOConstants.MODULE.TABLE_MAPPER,
				EntityDAOConstants.DEPARTMENT.TABLE_MAPPER,
				EntityDAOConstants.COMPANYROLE.TABLE_MAPPER,

				//在导入优先级表的时候，优先级表要在这3张表之后
				FolderEntry.TABLE_MAPPER,
				ReportletEntry.TABLE_MAPPER,
				FileEntry.TABLE_MAPPER,
				URLEntry.TABLE_MAPPER,
				ProcessEntry.TABLE_MAPPER,
				FastQueryEntry.TABLE_MAPPER,
				AnalysisEntry.TABLE_MAPPER,
				// 增加BI模块节点权限表
				BIReportEntry.TABLE_MAPPER,
				EntityDAOConstants.COMPANYROLEENTRYPRIVILEGE.TABLE_MAPPER,
				EntityDAOConstants.CUSTOMROLEENTRYPRIVILEGE.TABLE_MAPPER,
				EntityDAOConstants.FAVORITENODE.TABLE_MAPPER,
				// 增加即时查询的收藏节点列表
				EntityDAOConstants.ADHOCREPORTNODE.TABLE_MAPPER

				//这里增加新的ID类型的权限控制新表的操作

			};
		}
		return necessaryMapper;
	}

	public static FieldColumnMapper[] getCompanyFieldColumnMapper() {
		if (companyFieldColumnMapper == null) {
			// Six defaults: a BIGINT primary key id, one-to-one foreign keys postId and
			// departmentId to Post and Department, a 255-character description, and the module and
			// entry relation mappers.
			companyFieldColumnMapper = new FieldColumnMapper[]{
				new PrimaryKeyFCMapper("id", Types.BIGINT, new ColumnSize(10)),
				new OToOForeignFCMapper("postId", Types.BIGINT, "postid", new ColumnSize(10), false, Post.class, true),
				new OToOForeignFCMapper("departmentId", Types.BIGINT, "departmentid", new ColumnSize(10), false, Department.class, true),
				new CommonFieldColumnMapper("description", Types.VARCHAR, new ColumnSize(255)),
				EntityDAOConstants.COMPANYROLECONSTANTS.RELATION_MODULE,
				EntityDAOConstants.COMPANYROLECONSTANTS.RELATION_ENTRY
			};
		}
		return companyFieldColumnMapper;
	}

	public static FieldColumnMapper[] getCustomFieldColumnMapper() {
		if (customFieldColumnMapper == null) {
			// Six defaults as well: the id key, a 63-character rolename, a 255-character
			// description, and the user, module and entry relations.
			customFieldColumnMapper = new FieldColumnMapper[]{
				new PrimaryKeyFCMapper("id", Types.BIGINT, new ColumnSize(10)),
				new CommonFieldColumnMapper("rolename", Types.VARCHAR, new ColumnSize(63), false),
				new CommonFieldColumnMapper("description", Types.VARCHAR, new ColumnSize(255)),
				EntityDAOConstants.CUSTOMROLECONSTANTS.RELATION_USER,
				EntityDAOConstants.CUSTOMROLECONSTANTS.RELATION_MODULE,
				EntityDAOConstants.CUSTOMROLECONSTANTS.RELATION_ENTRY,
			};
		}
		return customFieldColumnMapper;
	}

	//在公司级别增加Column Field Mapper
	public static void addColumnFieldMappers4Company(FieldColumnMapper[] fieldMappers){
		// A null or empty argument leaves the current list untouched.
		if(ArrayUtils.isEmpty(fieldMappers)){
			return;
		}

		FieldColumnMapper[] originalFieldMappers = getCompanyFieldColumnMapper();
		int originalMappersLength = originalFieldMappers.length;
		int fieldMappersLength = fieldMappers.length;

		// For example, the 6 defaults plus 2 extras give an 8-slot array: defaults at 0 to 5,
		// extras at 6 and 7.
		FieldColumnMapper[] fieldMappers4Company = new FieldColumnMapper[originalMappersLength + fieldMappersLength];

		System.arraycopy(originalFieldMappers, 0, fieldMappers4Company, 0, originalMappersLength);

		// No duplicate check is made, so passing a mapper that is already present adds it a second
		// time.
		for(int i = 0; i < fieldMappersLength; i++){
			fieldMappers4Company[originalMappersLength + i] = fieldMappers[i];
		}

		// Only later getter calls see the longer list.
		companyFieldColumnMapper = fieldMappers4Company;
	}

	//在用户级别增加Column Field Mapper
	public static void putColumnFieldMappers4Custom(FieldColumnMapper[] fieldMappers){
		if(ArrayUtils.isEmpty(fieldMappers)){
			return;
		}

		// The defaults come first and the caller's mappers follow in their given order, as in the
		// company case.
		FieldColumnMapper[] originalFieldMappers = getCustomFieldColumnMapper();
		int originalMappersLength = originalFieldMappers.length;
		int fieldMappersLength = fieldMappers.length;

		FieldColumnMapper[] fieldMappers4Custom = new FieldColumnMapper[originalMappersLength + fieldMappersLength];

		System.arraycopy(originalFieldMappers, 0, fieldMappers4Custom, 0, originalMappersLength);

		for(int i = 0; i < fieldMappersLength; i++){
			fieldMappers4Custom[originalMappersLength + i] = fieldMappers[i];
		}

		customFieldColumnMapper = fieldMappers4Custom;
	}
	//添加必须的DAOMapper
	public static void registerNecessaryMappers(ObjectTableMapper[] objectTableMappers){
		if(ArrayUtils.isEmpty(objectTableMappers)){
			return;
		}

		ObjectTableMapper[] originalObjectTableMappers = getNecessaryMapper();
		int originalMappersLength = originalObjectTableMappers.length;
		int fieldMappersLength = objectTableMappers.length;

		// With the 18 defaults and 3 new mappers, the result holds 21 entries, and the new ones
		// sit at indexes 18 to 20.
		ObjectTableMapper[] fieldObjectTableMappers = new ObjectTableMapper[originalMappersLength + fieldMappersLength];

		System.arraycopy(originalObjectTableMappers, 0, fieldObjectTableMappers, 0, originalMappersLength);

		for(int i = 0; i < fieldMappersLength; i++){
			fieldObjectTableMappers[originalMappersLength + i] = objectTableMappers[i];
		}

		necessaryMapper = fieldObjectTableMappers;
	}
}
