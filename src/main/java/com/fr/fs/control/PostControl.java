/*
 * Adds, deletes, lists and names posts through the PostDAO that FSConfig supplies, fetched anew on
 * each call. The single instance holds no state of its own; a successful delete clears every
 * user's cache.
 */
package com.fr.fs.control;

import com.fr.base.FRContext;
import com.fr.fs.FSConfig;
import com.fr.fs.base.entity.Post;
import com.fr.fs.cache.UserCache;
import com.fr.fs.control.dao.PostDAO;
import com.fr.json.JSONArray;

import java.util.List;

/**
 * 职位的增删查
 */
public class PostControl {
	private static PostControl instance;

	public static PostControl getInstance() {
		if (instance == null) {
			instance = new PostControl();
		}
		return instance;
	}

	private PostControl() {
	}

	private PostDAO getDAO() {
		return FSConfig.getInstance().getControl().getPostDAO();
	}

	/**
	 * 新增职位, 成功后post的id为库中的id
	 */
	public boolean addPost(Post post) throws Exception {
		if (post == null) {
			return false;
		}
		// The id is reset to -1 so success can be read back: the result is true only when save has
		// written a non-negative id onto the post.
		post.setId(-1L);
		getDAO().save(post);
		return post.getId() >= 0;
	}

	/**
	 * 删除职位; 担任它的岗位与它的公司角色随之删除
	 */
	public boolean deletePost(long postID) throws Exception {
		boolean deleted = getDAO().deleteByID(postID);
		// Every user's cached data is dropped, not just one user's, and only when a row was
		// actually deleted.
		if (deleted) {
			UserCache.removeAllCache();
		}
		return deleted;
	}

	/**
	 * 职位名, 没有时为null
	 */
	public String getPostName(long postID) {
		try {
			// Failures are logged and give null, so callers such as UserControl.getUserDP cannot
			// tell a failed lookup from a missing post.
			Post post = getDAO().findByID(postID);
			return post == null ? null : post.getPostname();
		} catch (Exception e) {
			FRContext.getLogger().error(e.getMessage(), e);
			return null;
		}
	}

	/**
	 * 全部职位. special为true时也列出"全部职位"(公司角色用), 否则不列
	 */
	public JSONArray getAllPostInfo(boolean special) throws Exception {
		JSONArray ja = new JSONArray();
		List posts = getDAO().findAll();
		// With special true the id is -1 and the check below never runs, so every post is listed;
		// otherwise, e.g. if getPostAllID returns 5, post 5 is left out.
		long allID = special ? -1L : CompanyRoleControl.getInstance().getPostAllID();
		for (int i = 0; posts != null && i < posts.size(); i++) {
			Post post = (Post) posts.get(i);
			if (!special && post.getId() == allID) {
				continue;
			}
			ja.put(post.createJSONConfig());
		}
		return ja;
	}
}
