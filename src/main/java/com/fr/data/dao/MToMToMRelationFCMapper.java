/*
 * Maps a three-way relation by passing both related classes, in the order given, to the
 * many-to-many relation mapper.
 */
package com.fr.data.dao;

/**
 * 三方关联, 例如部门-用户-岗位: 关联表 FR_T_DEPARTMENT_POST_USER 中每行连接三个对象.
 * 读出的RelationObject按构造时两个类的顺序给出对象.
 */
public class MToMToMRelationFCMapper extends MToMRelationFCMapper {

	public MToMToMRelationFCMapper(String fieldName, Class firstClass, Class secondClass) {
		super(fieldName, new Class[]{firstClass, secondClass});
	}
}
