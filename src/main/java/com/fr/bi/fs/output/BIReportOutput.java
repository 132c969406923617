/*
 * Saves and deletes BI report files and the nodes that record them, with storage chosen by user.
 * The super manager's nodes go to SystemManagerFavoriteAndADHOC, and every other user's go to the
 * BI report DAO from FSConfig. Saving writes the report to a file under the user's BI directory,
 * then saves a node whose path is relative to that directory. Deleting removes the node first and
 * the file only if that succeeds. New file names come from generateUnExsitFile, which combines a
 * timestamp with a random number.
 */
package com.fr.bi.fs.output;

import com.fr.bi.fs.BIDesignReport;
import com.fr.bi.fs.BIReportNode;
import com.fr.fs.FSConfig;
import com.fr.fs.control.UserControl;
import com.fr.fs.control.systemmanager.SystemManagerFavoriteAndADHOC;
import com.fr.general.DateUtils;
import com.fr.stable.CodeUtils;
import com.fr.stable.StableUtils;

import java.io.File;
import java.util.Date;
import java.util.Random;

public class BIReportOutput {

	public static long saveBIReport(BIDesignReport cache, long userId, String name, long id) throws Exception {
		// Negative user ids return -1 unless the id equals the super manager id.
		if (userId < 0 && userId != UserControl.getInstance().getSuperManagerID()) {
			return -1l;
		}
		BIReportNode node = null;
		File file = null;
		File biDirFile = BIFileRepository.getInstance().getBIDirFile(userId);
		// pref is the length of the directory path plus one separator. For example, "/bi/u1" gives
		// 7, and "/bi/u1/x.bi".substring(7) gives "x.bi".
		int pref = biDirFile.getAbsolutePath().length() + 1;
		if (id < 0) {
			file = generateUnExsitFile(userId, cache.getSuffix(), name);
			node = new BIReportNode(userId, name, file.getAbsolutePath().substring(pref));
		} else {
			if (userId == UserControl.getInstance().getSuperManagerID()) {
				node = SystemManagerFavoriteAndADHOC.getInstance().findSysBIReportNodeById(id);
			} else {
				node = FSConfig.getInstance().getControl().getBIReportDAO().findByID(id);
			}
			// If no node exists for the given id, a new file and node are created instead, so a
			// stale id still saves.
			if (node != null) {
				node.updateLastModifyTime();
				file = new File(biDirFile, node.getPath());
			} else {
				file = generateUnExsitFile(userId, cache.getSuffix(), name);
				node = new BIReportNode(userId, name, file.getAbsolutePath().substring(pref));
			}
		}
		// The file is written before the node is saved, and the node's id is read after
		// saveOrUpdate.
		cache.writeFile(file);
		if (userId == UserControl.getInstance().getSuperManagerID()) {
			SystemManagerFavoriteAndADHOC.getInstance().saveOrUpdateBINode(node);
		} else {
			FSConfig.getInstance().getControl().getBIReportDAO().saveOrUpdate(node);
		}
		return node.getId();
	}

	/**
	 * 删除指定id的节点。
	 * 
	 * @param id
	 * @return
	 */
	public static boolean deleteBIReportById(long userId, long id) throws Exception {
		BIReportNode node = null;
		boolean result = false;
		if (userId == UserControl.getInstance().getSuperManagerID()) {
			node = SystemManagerFavoriteAndADHOC.getInstance().findSysBIReportNodeById(id);
			result = SystemManagerFavoriteAndADHOC.getInstance().deleteBIReportById(id);
		} else {
			node = FSConfig.getInstance().getControl().getBIReportDAO().findByID(id);
			// The short-circuit means deleteByID runs only when the node exists and belongs to
			// userId.
			result = node != null && node.getUserId() == userId && FSConfig.getInstance().getControl().getBIReportDAO().deleteByID(id);
		}
		if (node != null && result) {
			String ppath = CodeUtils.decodeText(node.getPath());
			String biUserDirName = BIFileRepository.getInstance().getBIDirName(userId);
			String ignore = "\\" + biUserDirName + "\\";
			int index = ppath.lastIndexOf(ignore);
			if (index > -1) {
				ppath = ppath.substring(index + ("\\" + biUserDirName).length());
			}
			File file = new File(BIFileRepository.getInstance().getBIDirFile(userId), ppath);
			// The boolean returned by delete is ignored, so result reflects only the node removal.
			file.delete();
		}
		return result;
	}

	private static File generateUnExsitFile(long userId, String suffix, String name) throws Exception {
		File file = null;
		File dirFile = BIFileRepository.getInstance().getBIDirFile(userId);
		if (!dirFile.exists()) {
			StableUtils.mkdirs(dirFile);
		}
		String date = DateUtils.getDate2AllIncludeSSS(new Date());
		int random = new Random().nextInt(1000);
		file = new File(dirFile, date + "_" + random + suffix);
		// A new timestamp and random number from 0 to 999 are drawn until no file with that name
		// exists.
		while (file.exists()) {
			date = DateUtils.getDate2AllIncludeSSS(new Date());
			random = new Random().nextInt(1000);
			file = new File(dirFile, date + "_" + random + suffix);
		}
		return file;
	}
}
