/*
 * Maps TaskInfoUser objects to a database table: the constructor sets the object class, then a
 * table named after that class, then three column mappers. Each Class reference is looked up by
 * name on first use and kept in a static field, so later calls reuse it.
 */
package com.fr.fs.dao;

import com.fr.data.core.db.dml.Table;
import com.fr.data.core.db.tableObject.ColumnSize;
import com.fr.data.dao.DAOUtils;
import com.fr.data.dao.FieldColumnMapper;
import com.fr.data.dao.MToOForeignFCMapper;
import com.fr.data.dao.ObjectTableMapper;
import com.fr.data.dao.PrimaryKeyFCMapper;

import java.sql.Types;

/**
 * 对象和表格映射器。
 */
public class TaskInfoUserTableMapper extends ObjectTableMapper {
    public TaskInfoUserTableMapper () {
        super();
        // Called from the constructor, so the mapper is fully configured before any caller can use
        // it.
        initProperties();
    }

    private void initProperties() {
        setObjectClass(taskInfoUserClass == null ? taskInfoUserClass = classForName("com.fr.fs.dao.TaskInfoUser") : taskInfoUserClass);
        setTable(createTable());
        this.setFieldColumnMappers(generateFieldColumnMapper());
    }
    private Table createTable() {
        // The table name is "FR_T_" followed by whatever DAOUtils.getClassNameWithOutPath returns
        // for the TaskInfoUser class.
        return new Table("FR_T_" + DAOUtils.getClassNameWithOutPath(taskInfoUserClass == null ? taskInfoUserClass = classForName("com.fr.fs.dao.TaskInfoUser") : taskInfoUserClass));
    }
    private FieldColumnMapper[] generateFieldColumnMapper() {
        FieldColumnMapper[] fieldColumnMappers = new FieldColumnMapper[3];
        // Column "id" is the BIGINT primary key with size 20. The two foreign key columns below
        // are BIGINT with size 10, and each is linked many-to-one to the class passed as its sixth
        // argument.
        fieldColumnMappers[0] = new PrimaryKeyFCMapper("id", Types.BIGINT, new ColumnSize(20), false, true);
        fieldColumnMappers[1] = new MToOForeignFCMapper("taskInfoID" , Types.BIGINT, "taskInfoID", new ColumnSize(10) , false, taskInfoClass == null ? taskInfoClass = classForName("com.fr.fs.dao.TaskInfo") : taskInfoClass, true);
        fieldColumnMappers[2] = new MToOForeignFCMapper("userID" , Types.BIGINT, "userID", new ColumnSize(10), false, userClass == null ? userClass = classForName("com.fr.fs.base.entity.User") : userClass, true);
        return fieldColumnMappers;
    }

	 static Class taskInfoUserClass;
	 static Class taskInfoClass;
	 static Class userClass;
	 static Class classForName(String className) {
		try {
			// A missing class is rethrown as NoClassDefFoundError with the ClassNotFoundException
			// as its cause, so callers get an Error instead of a checked exception.
			return Class.forName(className);
		}catch (ClassNotFoundException e) {
			throw (NoClassDefFoundError) new NoClassDefFoundError().initCause(e);
		}
	}

}
