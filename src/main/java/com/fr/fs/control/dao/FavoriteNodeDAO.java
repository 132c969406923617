/*
 * Contract for saving and deleting users' favourite nodes and listing them per user or all
 * together.
 */
package com.fr.fs.control.dao;

import com.fr.fs.base.entity.FavoriteNode;

import java.util.List;

/**
 * 用户收藏节点的DAO
 */
public interface FavoriteNodeDAO {
	public void save(FavoriteNode node) throws Exception;

	public boolean deleteByID(long id) throws Exception;

	public List findByUserID(long userID) throws Exception;

	public List findAll() throws Exception;
}
