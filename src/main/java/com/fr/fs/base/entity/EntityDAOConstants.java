/*
 * Holds the static mapping metadata for the entity classes. Each nested class builds an
 * ObjectTableMapper that binds an entity's fields to SQL column types and sizes, or the relation
 * mappers that link users, roles, departments, posts, modules and report nodes. Every mapper is
 * built once, when its nested class is first initialized. A one-to-many relation names a key
 * column, such as "userid" or "roleid", that matches the column of the many-to-one foreign key
 * mapper on the child table, so the two sides must change together. The CustomRole and CompanyRole
 * table mappers take their field lists from FSHelper instead of listing them here.
 */
package com.fr.fs.base.entity;

import com.fr.bi.fs.BIReportNode;
import com.fr.bi.fs.BISharedReportNode;
import com.fr.data.core.db.tableObject.ColumnSize;
import com.fr.data.dao.CommonFieldColumnMapper;
import com.fr.data.dao.FieldColumnMapper;
import com.fr.data.dao.MToMRelationFCMapper;
import com.fr.data.dao.MToMToMRelationFCMapper;
import com.fr.data.dao.MToOForeignFCMapper;
import com.fr.data.dao.OToMRelationFCMapper;
import com.fr.data.dao.ObjectTableMapper;
import com.fr.data.dao.PrimaryKeyFCMapper;
import com.fr.data.dao.RelationFCMapper;
import com.fr.fs.FSHelper;
import com.fr.fs.adhoc.ADHOCReportNode;
import com.fr.fs.datainit.CompanyRoleDataInitJob;
import com.fr.fs.datainit.ModuleDataInitJob;

import java.sql.Types;

/**
 * 各实体类的表映射与关联映射常量。
 */
public class EntityDAOConstants {

    /**
     * Relations of CustomRole: many-to-many to modules and to users, and one-to-many to entry
     * privileges. The entry privileges join on "roleid", the column that CUSTOMROLEENTRYPRIVILEGE
     * declares as its foreign key to CustomRole.
     */
    public static class CUSTOMROLECONSTANTS {
        public final static RelationFCMapper RELATION_MODULE = new MToMRelationFCMapper("modulePrivileges", Module.class);
        public final static RelationFCMapper RELATION_ENTRY = new OToMRelationFCMapper("entryPrivileges", CustomRoleEntryPrivilege.class, "roleid");
        public final static RelationFCMapper RELATION_USER = new MToMRelationFCMapper("users", User.class);
    }

    /**
     * These are the same module and entry-privilege relations as for custom roles. Here the
     * privileges are CompanyRoleEntryPrivilege rows, whose "roleid" foreign key points at
     * CompanyRole.
     */
    public static class COMPANYROLECONSTANTS {
        public final static String FIELD_DEPARTMENT = "departmentId";
        public final static String FIELD_POST = "postId";

        public final static RelationFCMapper RELATION_MODULE = new MToMRelationFCMapper("modulePrivileges", Module.class);
        public final static RelationFCMapper RELATION_ENTRY = new OToMRelationFCMapper("entryPrivileges", CompanyRoleEntryPrivilege.class, "roleid");
    }

    public static class ADHOCREPORTNODE {
        public final static String FIELD_USERID = "userId";
        /**
         * FIELD_USERID is the Java field and COLUMN_USERID the column it maps to. The foreign key
         * mapper below takes both, and USER.RELATION_ADHOCREPORTNODE joins on the same "userid"
         * column.
         */
        public final static String COLUMN_USERID = "userid";
        public final static String FIELD_PARENTID = "parentid";
        public final static String FIELD_PATH = "path";
        public final static String FIELD_REPORTNAME = "reportname";
        public final static String FIELD_CREATETIME = "createtime";
        public final static String FIELD_DESCRIPTION = "description";

        /**
         * Every non-key column passes false, like the User columns marked non-null. parentid is a
         * plain BIGINT, not a foreign key, so no relation to a parent node is declared.
         */
        public final static ObjectTableMapper TABLE_MAPPER = new ObjectTableMapper(ADHOCReportNode.class, new FieldColumnMapper[]{
                new PrimaryKeyFCMapper("id", Types.BIGINT, new ColumnSize(10)),
                new MToOForeignFCMapper(FIELD_USERID, Types.BIGINT, COLUMN_USERID, new ColumnSize(10), false, User.class, true),
                new CommonFieldColumnMapper(FIELD_PARENTID, Types.BIGINT, new ColumnSize(10), false),
                new CommonFieldColumnMapper(FIELD_PATH, Types.VARCHAR, new ColumnSize(255), false),
                new CommonFieldColumnMapper(FIELD_REPORTNAME, Types.VARCHAR, new ColumnSize(63), false),
                new CommonFieldColumnMapper(FIELD_CREATETIME, Types.DATE, new ColumnSize(20), false),
                new CommonFieldColumnMapper(FIELD_DESCRIPTION, Types.VARCHAR, new ColumnSize(1023), false)
        });
    }

    public static class FAVORITENODE {
        public final static String COLUMN_USERID = "userid";

        public final static String FIELD_USERID = "userId";
        public final static String FIELD_TYPE = "type";
        public final static String FIELD_ENTRYID = "entryid";

        /**
         * The entryid mapper spells out its column name, which equals the field name. The comma
         * after the last mapper is allowed in a Java array initializer and adds no element.
         */
        public final static ObjectTableMapper TABLE_MAPPER = new ObjectTableMapper(FavoriteNode.class, new FieldColumnMapper[]{
                new PrimaryKeyFCMapper("id", Types.BIGINT, new ColumnSize(10)),
                new MToOForeignFCMapper(FIELD_USERID, Types.BIGINT, COLUMN_USERID, new ColumnSize(10), false, User.class, true),
                new CommonFieldColumnMapper(FIELD_TYPE, Types.INTEGER, new ColumnSize(4), false),
                new CommonFieldColumnMapper(FIELD_ENTRYID, Types.BIGINT, "entryid", new ColumnSize(10), false),
        });
    }

    public static class POST {
        /**
         * description uses the constructor without the trailing false that postname carries. The
         * String[][] argument holds a single column group containing only postname.
         */
        public final static ObjectTableMapper TABLE_MAPPER = new ObjectTableMapper(Post.class, new FieldColumnMapper[]{
                new PrimaryKeyFCMapper("id", Types.BIGINT, new ColumnSize(10)),
                new CommonFieldColumnMapper("postname", Types.VARCHAR, new ColumnSize(63), false),
                new CommonFieldColumnMapper("description", Types.VARCHAR, new ColumnSize(255))
        }, new String[][]{
                {"postname"}
        });
    }

    public static class DEPARTMENT {
        /**
         * This must come before TABLE_MAPPER, because static fields initialize in textual order;
         * placed below it, the field would still be null when the array is filled. It links
         * departments to user-post pairs, the counterpart of USER.RELATION_JOB.
         */
        public final static MToMToMRelationFCMapper USER_POST_RELATION_MAPPER = new MToMToMRelationFCMapper("userAndPosts", User.class, Post.class);

        public final static String FIELD_NAME_PID = "pid";
        public final static String FIELD_NAME_NAME = "name";


        public final static ObjectTableMapper TABLE_MAPPER = new ObjectTableMapper(Department.class, new FieldColumnMapper[]{
                new PrimaryKeyFCMapper("id", Types.BIGINT, new ColumnSize(10)),
                new CommonFieldColumnMapper(FIELD_NAME_PID, Types.BIGINT, "pid", new ColumnSize(10), false),
                new CommonFieldColumnMapper(FIELD_NAME_NAME, Types.VARCHAR, new ColumnSize(63), false),
                new CommonFieldColumnMapper("description", Types.VARCHAR, new ColumnSize(255)),
                USER_POST_RELATION_MAPPER
        }, new String[][]{
                {"name"}
        });
    }

    /**
     * The relation mappers are public fields and are also listed in TABLE_MAPPER, so they must be
     * declared above it to be non-null there. Each one-to-many relation names the user column of
     * its child table.
     */
    public static class USER {
        public final static RelationFCMapper RELATION_ROLE = new MToMRelationFCMapper("roles", CustomRole.class);
        public final static RelationFCMapper RELATION_JOB = new MToMToMRelationFCMapper("jobs", Department.class, Post.class);
        public final static RelationFCMapper RELATION_FAVORITENODE = new OToMRelationFCMapper("favoriteNodeSet", FavoriteNode.class, "userid");
        public final static RelationFCMapper RELATION_ADHOCREPORTNODE = new OToMRelationFCMapper("adhocReportNoedeSet", ADHOCReportNode.class, "userid");
        public final static RelationFCMapper RELATION_BIPORTNODE = new OToMRelationFCMapper("biReportNoedeSet", BIReportNode.class, "userid");
        public final static RelationFCMapper RELATION_BISHAREDREPORTNODE = new OToMRelationFCMapper("biSharedReportNoedeSet", BISharedReportNode.class, "userId");

        /**
         * username, password and realname are VARCHAR(20), so longer values exceed the declared
         * size. The only column group holds username.
         */
        public final static ObjectTableMapper TABLE_MAPPER = new ObjectTableMapper(User.class, new FieldColumnMapper[]{
                new PrimaryKeyFCMapper("id", Types.BIGINT, new ColumnSize(10)),
                new CommonFieldColumnMapper("username", Types.VARCHAR, new ColumnSize(20), false), // 非空
                new CommonFieldColumnMapper("password", Types.VARCHAR, new ColumnSize(20), false), // 非空
                new CommonFieldColumnMapper("realname", Types.VARCHAR, new ColumnSize(20), false), // 非空
                new CommonFieldColumnMapper("birthday", Types.DATE, new ColumnSize(10)),
                new CommonFieldColumnMapper("male", Types.BIT, new ColumnSize(1)),
                new CommonFieldColumnMapper("mobile", Types.VARCHAR, new ColumnSize(20)),
                new CommonFieldColumnMapper("workphone", Types.VARCHAR, new ColumnSize(20)),
                new CommonFieldColumnMapper("email", Types.VARCHAR, new ColumnSize(127)),
                RELATION_ROLE,
                RELATION_JOB,
                RELATION_FAVORITENODE,
                RELATION_ADHOCREPORTNODE,
                RELATION_BIPORTNODE,
                RELATION_BISHAREDREPORTNODE,
        }, new String[][]{
                {"username"}
        });
    }

    public static class CUSTOMROLE {
        /**
         * CustomRole's columns come from FSHelper; only the rolename column group is set here.
         */
        public final static ObjectTableMapper TABLE_MAPPER = new ObjectTableMapper(CustomRole.class, FSHelper.getCustomFieldColumnMapper(), new String[][]{
                {"rolename"}
        });
    }

    public static class CUSTOMROLEENTRYPRIVILEGE {
        /**
         * One column group spans the foreign key and both privilege columns: roleid, type and
         * entryid. The layout matches COMPANYROLEENTRYPRIVILEGE except that the foreign key
         * targets CustomRole.
         */
        public final static ObjectTableMapper TABLE_MAPPER = new ObjectTableMapper(CustomRoleEntryPrivilege.class, new FieldColumnMapper[]{
                new PrimaryKeyFCMapper("id", Types.BIGINT, new ColumnSize(10)),
                new MToOForeignFCMapper("roleId", Types.BIGINT, "roleid", new ColumnSize(10), false, CustomRole.class, true),
                new CommonFieldColumnMapper("type", Types.INTEGER, new ColumnSize(4), false),
                new CommonFieldColumnMapper("entryid", Types.BIGINT, "entryid", new ColumnSize(10), false)
        }, new String[][]{
                {"roleid", "type", "entryid"}
        });
    }

    public static class COMPANYROLEENTRYPRIVILEGE {
        public final static ObjectTableMapper TABLE_MAPPER = new ObjectTableMapper(CompanyRoleEntryPrivilege.class, new FieldColumnMapper[]{
                new PrimaryKeyFCMapper("id", Types.BIGINT, new ColumnSize(10)),
                new MToOForeignFCMapper("roleId", Types.BIGINT, "roleid", new ColumnSize(10), false, CompanyRole.class, true),
                new CommonFieldColumnMapper("type", Types.INTEGER, new ColumnSize(4), false),
                new CommonFieldColumnMapper("entryid", Types.BIGINT, "entryid", new ColumnSize(10), false)
        }, new String[][]{
                {"roleid", "type", "entryid"}
        });
    }

    public static class COMPANYROLE {
        /**
         * The fields come from FSHelper, and the column group pairs postid with departmentid. The
         * CompanyRoleDataInitJob singleton is passed as the last constructor argument, as MODULE
         * does with its own job.
         */
        public final static ObjectTableMapper TABLE_MAPPER = new ObjectTableMapper(CompanyRole.class, FSHelper.getCompanyFieldColumnMapper(), new String[][]{
                {"postid", "departmentid"}
        }, CompanyRoleDataInitJob.getInstance());
    }

    public static class MODULE {
        /**
         * This names the parentId field, whose default of -1 is set in Module itself. Below it is
         * mapped as a non-null BIGINT.
         */
        public final static String FIELD_NAME_PID = "parentId";

        public final static ObjectTableMapper TABLE_MAPPER = new ObjectTableMapper(Module.class, new FieldColumnMapper[]{
                new PrimaryKeyFCMapper("id", Types.BIGINT, new ColumnSize(10)),
                new CommonFieldColumnMapper(FIELD_NAME_PID, Types.BIGINT, new ColumnSize(10), false),
                new CommonFieldColumnMapper("name", Types.VARCHAR, new ColumnSize(63), false),
                new CommonFieldColumnMapper("action", Types.VARCHAR, new ColumnSize(255)),
                new CommonFieldColumnMapper("description", Types.VARCHAR, new ColumnSize(255))
        }, new String[][]{
                {"name"}
        }, ModuleDataInitJob.getInstance());
    }

}
