/*
 * Holds one user's table data values (user name, password, department, post and real name) plus a
 * set of Job objects. getUser builds a User entity from the id, user name, password and real name.
 * addJob looks up a department and a post by name through TableDataSyncDB and stores a Job made
 * from their IDs.
 */
package com.fr.fs.cache.tabledata;

import com.fr.fs.base.entity.User;
import com.fr.fs.cache.Job;

import java.util.HashSet;
import java.util.Iterator;
import java.util.Set;

public class TableDataUser extends TableDataDAOBean implements Cloneable {
    private String userName;
    private String password;
    private String department;
    private String post;
    private String name;
	
	/**
	 * Filled only by addJob. Because it is a HashSet, Jobs that Job's own equality treats as equal
	 * are kept once.
	 */
	private Set jobs = new HashSet();
	
	public TableDataUser(long id,  String userName, String password, String department, String post, String name) {
		super();
		setId(id);
		setUserName(userName);
		setPassword(password);
		setDepartmentValue(department);
		setPostValue(post);
		setName(name);
	}
    
	public TableDataUser(long id,  String userName, String password, String department, String post) {
		// The real name is left null.
		this(id, userName, password, department, post, null);
	}
	
    public User getUser(){
		// Department and post are not copied onto the User.
		User user = new User(this.id);
		user.setUsername(userName);
		user.setPassword(password);
		user.setRealname(name);
		return user;
    }

	public String getUserName() {
		return userName;
	}
	private void setUserName(String userName) {
		this.userName = userName;
	}
	public String getPassword() {
		return password;
	}
	private void setPassword(String password) {
		this.password = password;
	}
	
	public String getName() {
		return name;
	}
	public void setName(String realname) {
		this.name = realname;
	}
	
	public Object clone() throws CloneNotSupportedException {
		// Object.clone makes a shallow copy, so the copy shares the same jobs set.
		return super.clone();
	}

	public String getPostValue() {
		return post;
	}

	public void setPostValue(String post) {
		this.post = post;
	}

	public String getDepartmentValue() {
		return department;
	}

	public void setDepartmentValue(String department) {
		this.department = department;
	}
	
	public void addJob(String department, String post) throws CloneNotSupportedException {
		// getId is called directly on both lookup results, so the department name and the post
		// name must each resolve to a record.
		Job job = new Job(TableDataSyncDB.getInstance().findDepartmentByDpName(department).getId(),
				TableDataSyncDB.getInstance().findPostByPostName(post).getId());
		jobs.add(job);
	}
	
	public Iterator getJobIterator(){
		return jobs.iterator();
	}
	
	
}
