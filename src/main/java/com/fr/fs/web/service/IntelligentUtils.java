/*
 * Guesses which column of a header row holds the user name, password, department, post or display
 * name. Each public method hands the names to findIndex with its own keyword list. findIndex
 * returns the position of the name that contains the most keywords.
 */
package com.fr.fs.web.service;

/**
 * 智能识别
 */
public class IntelligentUtils {

    /**
     * Matching is by case-sensitive substring, so a keyword listed twice, such as 用户名 here, counts
     * twice; 部门 appears in both the department and post lists.
     */
    private static final String[] usernameNames = new String[]{"username", "usernames", "用户名", "user", "users", "用户", "用户名", "名称", "name", "names", "名字", "un"};
    private static final String[] passwordNames = new String[]{"password", "passwords", "pass", "密码", "密", "pw", "pws"};
    private static final String[] departmentNames = new String[]{"dp", "department", "departments", "dps", "部门", "科室", "depart", "科系", "院系"};
    private static final String[] postNames = new String[]{"post", "posts", "postname", "postnames", "job", "work", "部门", "职业", "职", "职务", "职业"};
    private static final String[] nameNames = new String[]{"name", "names", "descrip", "des", "名字", "名称", "描述", "displayname", "显示名"};

    public static int getUserNameIntelligentIndex(String[] names) {
        return findIndex(names, usernameNames);
    }

    public static int getPasswordIntelligentNameIndex(String[] names) {
        return findIndex(names, passwordNames);
    }

    public static int getDepartmentIntelligentNameIndex(String[] names) {
        return findIndex(names, departmentNames);
    }

    public static int getPostIntelligentNameIndex(String[] names) {
        return findIndex(names, postNames);
    }

    public static int getNameIntelligentNameIndex(String[] names) {
        return findIndex(names, nameNames);
    }

    /**
     * Returns -1 only for a null array; otherwise ties go to the first name, and no match or an
     * empty array yields 0. With usernameNames, {"id", "username", "pw"} scores 0, 3 (username,
     * user, name) and 0, giving 1.
     */
    private static int findIndex(String[] names, String[] keyWordss) {
        int returnIndex = -1;
        if (names == null) {
            return returnIndex;
        }
        int[] sameCount = new int[names.length];
        for (int i = 0; i < names.length; i++) {
            sameCount[i] = 0;
            for (int j = 0; j < keyWordss.length; j++) {
                if (names[i].indexOf(keyWordss[j]) > -1) {
                    sameCount[i]++;
                }
            }
        }

        int maxCount = -1;
        int maxIndex = 0;
        for (int k = 0; k < sameCount.length; k++) {
            if (sameCount[k] > maxCount) {
                maxCount = sameCount[k];
                maxIndex = k;
            }
        }

        return maxIndex;
    }

}
