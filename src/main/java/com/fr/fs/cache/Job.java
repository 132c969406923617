/*
 * Value pair of department id and post id, equal when both match, usable as a set or map key.
 * Example: Job(2, 3) hashes to 31 * 2 + 3 = 65.
 */
package com.fr.fs.cache;

/**
 * 用户的一个岗位: 部门与职位的id
 */
public class Job {
	private long departmentid;
	private long postid;

	public Job(long departmentid, long postid) {
		this.departmentid = departmentid;
		this.postid = postid;
	}

	public long getDepartmentid() {
		return departmentid;
	}

	public long getPostid() {
		return postid;
	}

	public boolean equals(Object obj) {
		return obj instanceof Job && ((Job) obj).departmentid == departmentid && ((Job) obj).postid == postid;
	}

	public int hashCode() {
		return 31 * (int) (departmentid ^ (departmentid >>> 32)) + (int) (postid ^ (postid >>> 32));
	}
}
