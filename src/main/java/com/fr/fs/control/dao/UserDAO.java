package com.fr.fs.control.dao;

import com.fr.data.dao.RelationObject;
import com.fr.fs.base.entity.CustomRole;
import com.fr.fs.base.entity.User;

import java.util.Date;
import java.util.List;
import java.util.Set;

/**
 * 用户的DAO接口
 */
public interface UserDAO {
	/**
	 * 保存用户
	 * 
	 * @param u
	 *            用户对象
	 * @throws Exception
	 *             抛出异常
	 */
	public void save(User u) throws Exception;

	/**
	 * 删除指定用户
	 * 
	 * @param u
	 *            用户对象
	 * @return 删除成功返回true
	 * @throws Exception
	 *             抛出异常
	 */
	public boolean delete(User u) throws Exception;

	/**
	 * 删除指定用户
	 * 
	 * @param id
	 *            用户ID
	 * @return 删除成功返回true
	 * @throws Exception
	 *             抛出异常
	 */
	public boolean deleteByID(long id) throws Exception;

	/**
	 * 通过ID查找用户
	 * 
	 * @param id
	 *            用户ID
	 * @return 用户对象
	 * @throws Exception
	 *             抛出异常
	 */
	public User findByID(long id) throws Exception;

	/**
	 * 查找所有用户
	 * 
	 * @return 用户列表
	 * @throws Exception
	 *             抛出异常
	 */
	public List findAll() throws Exception;

	/**
	 * 查找所有用户,按用户名排序
	 * 
	 * @return 用户列表
	 * @throws Exception
	 *             抛出异常
	 */
	public List findAllSortByUserName() throws Exception;

	/**
	 * 更新用户
	 * 
	 * @param id
	 *            用户ID
	 * @param userName
	 *            用户名称
	 * @param realName
	 *            真实姓名
	 * @param passWord
	 *            用户密码
	 * @return 是否更新成功
	 * @throws Exception
	 *             抛出异常
	 */
	public boolean update(long id, String userName, String realName, String passWord) throws Exception;

	/**
	 * 更新用户
	 * 
	 * @param id
	 *            用户ID
	 * @param enabled
	 *            是否启用用户
	 * @param accountLockedToTime
	 *            若是被锁最后启用时间
	 * @param email
	 *            Email
	 * @param phone
	 *            电话
	 * @return 是否更新成功
	 * @throws Exception
	 *             抛出异常
	 */
	public boolean update(long id, boolean enabled, Date accountLockedToTime, String email, String phone) throws Exception;

	/**
	 * 更新用户密码
	 * 
	 * @param id
	 *            用户ID
	 * @param passWord
	 *            用户密码
	 * @return 是否更新成功
	 * @throws Exception
	 *             抛出异常
	 */
	public boolean updatePassword(long id, String passWord) throws Exception;

	/**
	 * 查找特定用户名的用户
	 * 
	 * @param userName
	 *            用户名称
	 * @return 用户对象
	 * @throws Exception
	 *             抛出异常
	 */
	public User findByUserName(String userName) throws Exception;

	/**
	 * 查找特定用户名和密码的用户
	 * 
	 * @param userName
	 *            用户名称
	 * @param passWord
	 *            用户密码
	 * @return 用户对象
	 * @throws Exception
	 *             抛出异常
	 */
	public User findByUserNameAndPassWord(String userName, String passWord) throws Exception;

	public Set getSRoleSet(long id) throws Exception;

	public Set getJobSet(long userID) throws Exception;

	/**
	 * Looks up users by user id and post id.
	 */
	public Set getUserSet(long uID, long postID) throws Exception;

	/**
	 * Links the user to a job described by the relation object; returns whether the link was
	 * added.
	 */
	public boolean addJob(long id, RelationObject relationObject) throws Exception;

	public boolean removeJob(long id, RelationObject relationObject) throws Exception;

	/**
	 * Removes the user's jobs and returns a count or id as a long, unlike the boolean overload.
	 */
	public long removeJob(long id) throws Exception;

	/**
	 * 更新用户的岗位信息
	 * 
	 * @param uID
	 *            用户id
	 * @param oldjobID
	 *            原岗位id
	 * @param newJobID
	 *            新岗位id
	 */
	public RelationObject updateJob(long uID, long oldjobID, long newJobID) throws Exception;

	/**
	 * Adds the custom role to the user; the removeSRole counterpart below takes the same
	 * arguments.
	 */
	public boolean addSRole(long id, CustomRole srole) throws Exception;

	public boolean removeSRole(long id, CustomRole srole) throws Exception;

}
