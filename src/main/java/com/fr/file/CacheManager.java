/*
 * Keeps one process-wide cache of database query results and stored-procedure results, keyed by
 * connection plus query text, together with the cache settings read from and written to XML.
 * getInstance lazily builds the singleton and loads its settings, readInputStream swaps in an
 * instance built from a stream and persists it, and an environment-change listener shuts the
 * current instance down and clears it so the next getInstance rebuilds it. Each instance creates
 * its DB cache from dbConfig in the constructor and registers a JVM shutdown hook. shutdown
 * disposes the cache, deletes the cache directory and removes the hook, and is guarded by status
 * so it runs once per instance.
 */
package com.fr.file;

import com.fr.cache.CacheConfiguration;
import com.fr.cache.CacheEventAdapter;
import com.fr.cache.CacheException;
import com.fr.cache.CacheProvider;
import com.fr.cache.FRCache;
import com.fr.cache.MemoryStore;
import com.fr.cache.Status;
import com.fr.cache.Unity;
import com.fr.data.impl.AbstractDBDataModel;
import com.fr.data.impl.Connection;
import com.fr.data.impl.DBTableData;
import com.fr.data.impl.storeproc.ProcedureDataModel;
import com.fr.data.impl.storeproc.StoreProcedure;
import com.fr.general.ComparatorUtils;
import com.fr.general.FRLogger;
import com.fr.general.GeneralContext;
import com.fr.general.Inter;
import com.fr.script.Calculator;
import com.fr.stable.Consts;
import com.fr.stable.EnvChangedListener;
import com.fr.stable.StableUtils;
import com.fr.stable.xml.XMLPrintWriter;
import com.fr.stable.xml.XMLTools;
import com.fr.stable.xml.XMLableReader;

import java.io.File;
import java.io.InputStream;

public class CacheManager extends XMLFileManager implements CacheProvider {

    /**
     * The singleton; it is replaced by readInputStream and cleared by envChanged. Every write to
     * it happens inside a synchronized static method, so under the class lock.
     */
    private static CacheManager cacheManager = null;
    /**
     * Null until set by the cacheDirectory attribute of the Basic element or resolved lazily by
     * getCacheDirectory.
     */
    private File cacheDirectory = null;
    /**
     * 4 * 1024 * 1024 = 4194304 bytes unless the maxMemSize attribute of Basic overrides it;
     * writeXML writes it back.
     */
    private int maxMemSize = 4 * 1024 * 1024;//最大内存,默认是4M

    /**
     * Passed to the FRCache in createDBCache, which the constructor calls before any XML has been
     * read.
     */
    private CacheConfiguration dbConfig = new CacheConfiguration();
    private CacheConfiguration cptConfig = new CacheConfiguration();

    /**
     * The hook thread currently registered with the runtime, or null once it has been removed or
     * once the hook itself has started shutting down.
     */
    private Thread shutdownHook;

    /**
     * STATUS_ALIVE from construction until shutdown sets STATUS_SHUTDOWN; both the hook and
     * shutdown check it so the shutdown work runs at most once.
     */
    private Status status;
    private FRCache db_cache;

    /**
     * Defaults to true; the AlwaysReloadTpl element overrides it.
     */
    private boolean alwaysReloadTpl = true;


    //当本地的环境都改变的时候，把cacheManager置为null,再次使用getInstance方法的时候重新读取

    static {
        // Runs once, when the class is loaded, so a single listener serves every instance the
        // singleton is later replaced with.
        GeneralContext.addEnvChangedListener(new EnvChangedListener() {
            public void envChanged() {        //envChanged要与getInstance同步
                CacheManager.envChanged();
            }
        });
    }

    //单例模式
    public synchronized static CacheManager getInstance() {
        // Settings are loaded only after construction, so the DB cache and the shutdown hook
        // already exist when readXML fills dbConfig.
        if (cacheManager == null) {
            cacheManager = new CacheManager();
            cacheManager.readXMLFile();
        }
        return cacheManager;
    }


    public synchronized static void readInputStream(InputStream inputStream) throws Exception {
        // The replacement is fully built and read before the swap, and its constructor registers
        // its own shutdown hook.
        CacheManager cm = new CacheManager();
        XMLTools.readInputStreamXML(cm, inputStream);
        CacheManager old = cacheManager;
        cacheManager = cm;
        if (old != null) {
            // The cache folder stays in use by the new instance, so only the cache and the hook go.
            old.db_cache.dispose();
            old.removeShutdownHook();
        }
        // Persists the settings of the new instance through the environment provider.
        GeneralContext.getEnvProvider().writeResource(cacheManager);
    }

    private synchronized static void envChanged() {
        if (cacheManager != null) {
            // The old instance is shut down before the reference is dropped, so its cache is
            // disposed and its directory deleted.
            cacheManager.shutdown();
        }
        cacheManager = null;
    }

    /**
     * The hook is installed before the cache is created; because status is already alive, the hook
     * will shut the instance down at VM exit.
     */
    private CacheManager() {
        status = Status.STATUS_UNINITIALISED;
        status = Status.STATUS_ALIVE;

        addShutdownHookIfRequired();

        db_cache = createDBCache();
    }


    public String fileName() {
        return "cache.xml";
    }

    /**
     * The lookup runs without a lock; only running the query and storing the result are
     * synchronized on this instance. A cached model is reused only when isCheckRowOver returns
     * true; otherwise the query runs again and the new result replaces the entry.
     */
    public AbstractDBDataModel get(Connection conn, String query, long postRowCount) {
        AbstractDBDataModel rs = (AbstractDBDataModel) db_cache.getObject(new DBKey(conn, query));

        if (rs == null || !rs.isCheckRowOver()) {
            synchronized (this) {
                FRLogger.getLogger().info("SQL: " + query);
                rs = DBTableData.createCacheableDBResultSet(conn, query, postRowCount);
                // A fresh DBKey works here because DBKey compares by connection and query, not by
                // identity.
                db_cache.put(new DBKey(conn, query), rs);
            }
        } else {
            FRLogger.getLogger().info(Inter.getLocText("getDataFromCache") + query);
        }

        return rs;
    }

    /**
     * Uses the same connection-plus-query keys as get. A cached array of length zero counts as a
     * miss, so the procedure is run again.
     */
    public synchronized ProcedureDataModel[] getProcedureDataModel(Connection conn, String query, StoreProcedure procedure, Calculator calculator) {
        ProcedureDataModel[] rs = (ProcedureDataModel[]) db_cache.getObject(new DBKey(conn, query));

        if (rs == null || rs.length <= 0) {
            FRLogger.getLogger().info("SQL: " + query);
            rs = procedure.creatCacheableDataModel(calculator);
            db_cache.put(new DBKey(conn, query), rs);
        } else {
            FRLogger.getLogger().info(Inter.getLocText("getDataFromCache") + query);
        }

        return rs;
    }

    /**
     * Resolves to the "cache" folder under the environment home when no directory was configured.
     * A failure to create the folders is rethrown unchecked with the path in the message.
     */
    public File getCacheDirectory() {
        if (cacheDirectory == null) {
            cacheDirectory = getApplicationDefaultCacheFolder();
            try {
                StableUtils.mkdirs(cacheDirectory);
            } catch (Exception e) {
                throw new RuntimeException("Can't create or access the directory: " + cacheDirectory + ", please check your Permissions.", e);
            }
            // File.deleteOnExit removes a directory only if it is empty at exit; shutdown deletes
            // it explicitly.
            cacheDirectory.deleteOnExit();
        }

        return cacheDirectory;
    }

    private void setCacheDirectory(File cacheDirectory) {
        this.cacheDirectory = cacheDirectory;
    }

    public int getMaxMemSize() {
        return maxMemSize;
    }

    public void setMaxMemSize(int maxMemSize) {
        this.maxMemSize = maxMemSize;
    }

    public CacheConfiguration getDbConfig() {
        return dbConfig;
    }

    public void setDbConfig(CacheConfiguration dbConfig) {
        this.dbConfig = dbConfig;
    }

    public CacheConfiguration getCptConfig() {
        return cptConfig;
    }

    public void setAlwaysReloadTpl(boolean alwaysReloadTpl) {
        this.alwaysReloadTpl = alwaysReloadTpl;
    }

    public boolean isAlwaysReloadTpl() {
        return alwaysReloadTpl;
    }


    /**
     * Builds an FRCache from the current dbConfig and attaches a listener that destroys
     * AbstractDBDataModel values when they are removed or expire and when the cache is disposed.
     * Other values, such as procedure result arrays, are left as they are. Any failure from
     * tryDestroy is rethrown as a CacheException.
     */
    public FRCache createDBCache() {
        FRCache db_cache = new FRCache(this.dbConfig);
        db_cache.getCacheEventNotificationService().registerListener(new CacheEventAdapter() {
            public void notifyElementRemoved(FRCache cache, Unity element) throws CacheException {
                Object obj = element.getObjectValue();
                if (obj instanceof AbstractDBDataModel) {
                    AbstractDBDataModel row_set = (AbstractDBDataModel) obj;
                    try {
                        row_set.tryDestroy();
                    } catch (Exception exp) {
                        throw new CacheException(exp.getMessage(), exp);
                    }
                }
            }

            public void notifyElementExpired(FRCache cache, Unity element) {
                Object obj = element.getObjectValue();
                if (obj instanceof AbstractDBDataModel) {
                    AbstractDBDataModel row_set = (AbstractDBDataModel) obj;
                    try {
                        row_set.tryDestroy();
                    } catch (Exception exp) {
                        throw new CacheException(exp.getMessage(), exp);
                    }
                }
            }

            public void dispose() {
                // Refers to the local cache built above, which the method returns and the
                // constructor stores in the field.
                MemoryStore store = db_cache.getStore();
                Object[] key_array = store.getKeyArray();
                for (int i = 0; i < key_array.length; i++) {
                    Unity el = store.get(key_array[i]);
                    Object obj = el.getObjectValue();
                    if (obj instanceof AbstractDBDataModel) {
                        AbstractDBDataModel row_set = (AbstractDBDataModel) obj;
                        try {
                            row_set.tryDestroy();
                        } catch (Exception exp) {
                            throw new CacheException(exp.getMessage(), exp);
                        }
                    }
                }
            }
        });

        return db_cache;
    }

    /**
     * Called once for each child element. Attributes missing from Basic keep their current values,
     * and a maxMemSize value that is not a number makes Integer.parseInt throw
     * NumberFormatException.
     */
    public void readXML(XMLableReader reader) {
        if (reader.isChildNode()) {
            String tagName = reader.getTagName();

            if (tagName.equals("XMLVersion")) {
                String xmlVersion = reader.getElementValue();
                if (xmlVersion != null) {
                    reader.setXmlVersionByString(xmlVersion);
                }
            } else if ("Basic".equals(tagName)) {
                String cacheDir = reader.getAttrAsString("cacheDirectory", null);
                if (cacheDir != null) {
                    setCacheDirectory(new File(cacheDir));
                }

                String maxMemSize = reader.getAttrAsString("maxMemSize", null);
                if (maxMemSize != null) {
                    setMaxMemSize(Integer.parseInt(maxMemSize));
                }
            } else if ("DBConfig".equals(tagName)) {
                // dbConfig starts out non-null, so the usual path reads into the existing object
                // that the cache was built with.
                if (dbConfig == null) {
                    CacheConfiguration ce = new CacheConfiguration();
                    reader.readXMLObject(ce);
                    setDbConfig(ce);
                } else {
                    reader.readXMLObject(getDbConfig());
                }
            } else if ("AlwaysReloadTpl".equals(tagName)) {
                // Boolean.valueOf gives true only for "true" in any letter case; any other text,
                // or no text, gives false.
                setAlwaysReloadTpl(Boolean.valueOf(reader.getElementValue()));
            } else if ("CPTConfig".equals(tagName)) {
                if (getCptConfig() == null) {
                    CacheConfiguration ce = new CacheConfiguration();
                    reader.readXMLObject(ce);
                    setDbConfig(ce);
                } else {
                    // Fills the existing cptConfig in place.
                    reader.readXMLObject(getCptConfig());
                }
            }
        }
    }

    private File getApplicationDefaultCacheFolder() {
        return new File(Consts.getEnvHome(), "cache");
    }

    public void writeXML(XMLPrintWriter writer) {
        writer.startTAG("CacheParameters");   //<CacheParameters>

        writer.startTAG("Basic");//<Basic cacheDirectory="" maxMemSize="">
        // With no configured directory the field is null and the comparison fails, so
        // getCacheDirectory resolves the default folder, creates it and writes its absolute path.
        if (!getApplicationDefaultCacheFolder().equals(cacheDirectory)) {
            writer.attr("cacheDirectory", getCacheDirectory().getAbsolutePath());
        }
        writer.attr("maxMemSize", getMaxMemSize());
        writer.end();

        if (dbConfig != null) {
            writer.startTAG("DBConfig");
            dbConfig.writeXML(writer);
            writer.end();
        }

        if (cptConfig != null) {
            writer.startTAG("CPTConfig");
            cptConfig.writeXML(writer);
            writer.end();
        }

        // Written last, after both configurations, and the final end() closes CacheParameters.
        writer.startTAG("AlwaysReloadTpl").textNode(String.valueOf(isAlwaysReloadTpl())).end();
        writer.end();   //</CacheParameters>
    }

    private void addShutdownHookIfRequired() {
        // never true: the shutdown hook is always installed
        if (1 == 0) {
            return;
        }

        // synchronized (this) locks the hook thread object, not the manager; shutdown takes the
        // class lock itself.
        Thread hook = new Thread() {
            /**
             * When it is time for the VM to exit, this hook will make sure CacheManager's shutdown is invoked.
             */
            public void run() {
                // Shutdown this local CacheManager instance
                synchronized (this) {

                    if (ComparatorUtils.equals(status, Status.STATUS_ALIVE)) {
                        // Clear the hook first so shutdown() does not try to remove it while the VM is exiting
                        shutdownHook = null;
                        // With shutdownHook already null, removeShutdownHook does nothing, so it
                        // never calls removeShutdownHook on a VM that is already exiting.
                        CacheManager.this.shutdown();
                    }

                }
            }
        };

        // Registered with the runtime before it is stored, so the field holds only a hook that was
        // actually added.
        Runtime.getRuntime().addShutdownHook(hook);
        shutdownHook = hook;
    }

    private void removeShutdownHook() {
        if (shutdownHook != null) {
            try {
                // Runtime.removeShutdownHook throws IllegalStateException once the VM has begun
                // shutting down.
                Runtime.getRuntime().removeShutdownHook(shutdownHook);
            } catch (IllegalStateException e) {
                //this will occur if we are called by the shutdown hook in order to do an orderly shutdown.
                //that is, the JVM is already shutting down, so there is no need to remove anything.
                FRLogger.getLogger().error("IllegalStateException due to attempt to remove a shutdownhook while the VM is actually shutting down.", e);
            }
            // Cleared whether or not the removal succeeded, so a second call does nothing.
            shutdownHook = null;
        }
    }

    /**
     * Shuts down the CacheManager: disposes the DB cache, deletes the cache directory
     * and removes the shutdown hook.
     */
    public void shutdown() {
        // Uses the same class lock as getInstance, readInputStream and envChanged, so a shutdown
        // cannot interleave with a swap of the singleton.
        synchronized (CacheManager.class) {
            if (ComparatorUtils.equals(status, Status.STATUS_SHUTDOWN)) {
                return;
            }

            if (db_cache != null) {
                db_cache.dispose();
            }
            StableUtils.deleteFile(cacheDirectory);
            // Set after disposal and directory deletion but before the hook is removed; a repeated
            // call returns at the status check.
            status = Status.STATUS_SHUTDOWN;
            removeShutdownHook();
        }
    }

    /**
     * Marker interface with no members.
     */
    private interface PoolKey {
    }

    /**
     * Cache key pairing a connection with query text. hashCode calls hashCode on both fields, so
     * both must be non-null; equals compares them with ComparatorUtils.equals.
     */
    private static class DBKey implements PoolKey {
        private Connection database;
        private String query;

        public DBKey(Connection database, String query) {
            this.database = database;
            this.query = query;
        }

        public int hashCode() {
            return database.hashCode() + query.hashCode();
        }

        public boolean equals(Object oth) {
            return oth instanceof DBKey &&
                    ComparatorUtils.equals(((DBKey) oth).database, this.database) &&
                    ComparatorUtils.equals(((DBKey) oth).query, this.query);
        }
    }

}
