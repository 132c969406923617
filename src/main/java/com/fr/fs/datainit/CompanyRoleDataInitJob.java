/*
 * Seeds the default company structure inside one transaction. It looks for a department with the
 * all-department name and, if none exists, saves that department and the matching all-post record.
 * The Department class is looked up by name on first use and kept in a static field.
 */
package com.fr.fs.datainit;

import com.fr.base.FRContext;
import com.fr.data.dao.DAOSession;
import com.fr.data.dao.DataInitJob;
import com.fr.fs.base.entity.Department;
import com.fr.fs.base.entity.Post;
import com.fr.fs.web.FSConstants;

import java.util.List;

/**
 * Default company role initialization job.
 */
public class CompanyRoleDataInitJob implements DataInitJob {
    private static CompanyRoleDataInitJob instance = new CompanyRoleDataInitJob();

    private CompanyRoleDataInitJob () {
    }

    public static CompanyRoleDataInitJob getInstance() {
         return instance;
    }

    public String errorInfo() {
        return "Default CompanyRole data inited failed!";
    }

    public void initData(DAOSession session, boolean force) throws Exception {
        try {
            session.beginTransaction();
            //是否已经初始化了。
            List departmentList = session.listByFieldValue(departmentClass == null ? departmentClass = class$("com.fr.fs.base.entity.Department") : departmentClass, "name", FSConstants.COMPANYROLE.DEPARTMENT_ALL_NAME);
            // Only the department is checked; if it exists, both saves are skipped. The early
            // return still runs the finally block, so the transaction is closed.
            if (departmentList.size() > 0) {
                session.commit();
                return;
            }
            Department department = new Department(FSConstants.COMPANYROLE.DEPARTMENT_ALL_NAME, "", -2L);
            session.save(department);

            Post post = new Post(FSConstants.COMPANYROLE.POST_ALL_NAME, "");
            session.save(post);

            session.commit();
        } catch (Exception e) {
            try {
                session.rollback();
            } catch (Exception re) {
                // A rollback failure is logged with the original exception, and that exception is
                // rethrown either way.
                FRContext.getLogger().error("RollBack Failed : " + e.getMessage(), e);
            }
            throw e;
        } finally {
            session.closeTransaction();
        }
    }
	 static Class departmentClass;
	 static Class class$(String className) {
		try {
			return Class.forName(className);
		}catch (ClassNotFoundException e) {
			throw (NoClassDefFoundError) new NoClassDefFoundError().initCause(e);
		}
	}
}
