/*
 * Contract for saving, deleting, loading and listing posts, and for finding a post by its name.
 */
package com.fr.fs.control.dao;

import com.fr.fs.base.entity.Post;

import java.util.List;

/**
 * 职位的DAO
 */
public interface PostDAO {
	public void save(Post post) throws Exception;

	public boolean deleteByID(long id) throws Exception;

	public Post findByID(long id) throws Exception;

	public List findAll() throws Exception;

	public Post findByPostName(String name) throws Exception;
}
