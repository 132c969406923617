package com.fr.web.cache;

import com.fr.stable.StringUtils;

import java.util.HashMap;
import java.util.Map;

/**
 * Keeps the cache of each template by its path.
 */
public class ReportCacheManager {

	/**
	 * There is one manager, made when the class loads.
	 */
	private static ReportCacheManager instance = new ReportCacheManager();

	private Map entryMap = new HashMap();

	private String idPrefix = StringUtils.EMPTY;

	public static ReportCacheManager getInstance() {
		return instance;
	}

	private ReportCacheManager() {
	}

	/**
	 * The prefix of the ids of the caches, so that the servers of a cluster give different ids;
	 * empty on a single server.
	 */
	public String getIdPrefix() {
		return idPrefix;
	}

	/**
	 * Synchronized so that two requests for the same path get the same entry. Entries are never
	 * removed from the map.
	 */
	public synchronized ReportEntry getReportEntry(String bookPath) {
		ReportEntry entry = (ReportEntry) entryMap.get(bookPath);
		if (entry == null) {
			entry = new ReportEntry(bookPath);
			entryMap.put(bookPath, entry);
		}
		return entry;
	}
}
