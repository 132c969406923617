/*
 * Moves the database cache settings and the template reload flag between CacheManager and the form
 * data. Each numeric or policy value is applied on store only when its key gives a non-null
 * string, so an absent key keeps the current setting. The reload flag is applied unconditionally.
 * The CacheManager itself is then persisted, not ConfigManager.
 */
package com.fr.web.platform.dataModel;

import com.fr.base.FRContext;
import com.fr.file.CacheManager;
import com.fr.json.JSONException;

public class CacheSetDataModel extends ServerDataModel {

    protected void loadData(PlatFormData formData) throws JSONException {
        formData.put("maxElementsInMemory", CacheManager.getInstance().getDbConfig().getMaxElementsInMemory());
        formData.put("memoryStoreEvictionPolicy", CacheManager.getInstance().getDbConfig().getMemoryStoreEvictionPolicy());
        formData.put("timeToIdleSeconds", CacheManager.getInstance().getDbConfig().getTimeToIdleSeconds());
        formData.put("timeToLiveSeconds", CacheManager.getInstance().getDbConfig().getTimeToLiveSeconds());
        formData.put("alwaysReloadTpl", CacheManager.getInstance().isAlwaysReloadTpl());
    }

    protected void store(PlatFormData formData) throws Exception {
        // The string lookup only tests for presence. The value is then read as an int here, and as
        // a long for the two time-to-idle and time-to-live settings.
        if (formData.getString("maxElementsInMemory") != null) {
            CacheManager.getInstance().getDbConfig().setMaxElementsInMemory(formData.getInt("maxElementsInMemory"));
        }
        if (formData.getString("memoryStoreEvictionPolicy") != null) {
            CacheManager.getInstance().getDbConfig().setMemoryStoreEvictionPolicy(formData.getString("memoryStoreEvictionPolicy"));
        }
        if (formData.getString("timeToIdleSeconds") != null) {
            CacheManager.getInstance().getDbConfig().setTimeToIdleSeconds(formData.getLong("timeToIdleSeconds"));
        }
        if (formData.getString("timeToLiveSeconds") != null) {
            CacheManager.getInstance().getDbConfig().setTimeToLiveSeconds(formData.getLong("timeToLiveSeconds"));
        }
        // This is applied even when the key was not submitted.
        CacheManager.getInstance().setAlwaysReloadTpl(formData.getBoolean("alwaysReloadTpl"));
        // The write comes after every setter so the persisted cache configuration includes all of
        // them.
        FRContext.getCurrentEnv().writeResource(CacheManager.getInstance());
    }
}
