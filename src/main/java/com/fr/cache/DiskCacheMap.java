/*
 * Map that keeps only keys in memory and serializes each value to its own file under a
 * per-instance directory below the provider's cache root. key_file_map links keys to files, and
 * put, get and remove go through SerializationUtils. The entry view wraps the same key-to-file
 * entries, so values are read from disk on demand. Values must be Serializable because put casts
 * them.
 */
package com.fr.cache;

import com.fr.general.FRLogger;
import com.fr.general.Inter;
import com.fr.stable.StableUtils;
import com.fr.stable.serialize.SerializationUtils;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.Serializable;
import java.util.AbstractMap;
import java.util.AbstractSet;
import java.util.Hashtable;
import java.util.Iterator;
import java.util.Map;
import java.util.Set;

public class DiskCacheMap
        extends AbstractMap {

    /**
     * Replaced by getCacheDirectory whenever the folder is missing on disk.
     */
    private
    File cacheDirectory = null;

    private
    String prefix = "MapCache";

    /**
     * Key to backing File; compound read-then-write steps additionally lock on this map.
     */
    private Map key_file_map = new Hashtable();

    public DiskCacheMap() {
        super();
        this.cacheDirectory = getCacheDirectory();
    }

    public boolean containsKey(Object key) {
        return key_file_map.containsKey(key);
    }

    public Object put(Object key, Object value) {
        File file = null;
        Object ob = null;

        // An existing key reuses its file: the old value is read first so it can be returned, then
        // the file is overwritten.
        if (key_file_map.containsKey(key)) {
            synchronized (key_file_map) {
                file = (File) key_file_map.get(key);
                if (file != null) {
                    try {
                        ob = SerializationUtils.deserializable(file);
                        SerializationUtils.serializable((Serializable) value, file);
                    } catch (Exception e) {
                        FRLogger.getLogger().error(e.getMessage(), e);
                    }
                    return ob;
                }
            }
        }
        // 文件名带上时间戳和随机数，避免重名
        file = new File(getCacheDirectory(),
                getPrefix() + "_" + System.currentTimeMillis() + "_"
                        + ((int) (Math.random() * 1000)));
        // The path came from getCacheDirectory, which recreates the folder after clear or release
        // deleted it; FileNotFoundException is logged as a directory permission error.
        try {
            SerializationUtils.serializable((Serializable) value, file);
        } catch (FileNotFoundException e) {
            FRLogger.getLogger().errorWithServerLevel(
                    "\n" + Inter.getLocText("Cache_Dir_File_Permission_Error") + "\n"
                            + e.getMessage(), e);
        } catch (IOException e) {

        }

        key_file_map.put(key, file);
        return null;
    }

    public Object remove(Object key) {
        synchronized (key_file_map) {
            Object o = null;
            // The mapping goes first, then the value is read back for the return and the file is
            // deleted; a failed read still deletes the file and returns null.
            File f = (File) key_file_map.remove(key);
            if (f != null) {
                try {
                    o = SerializationUtils.deserializable(f);
                } catch (Exception e) {

                }
                StableUtils.deleteFile(f);
                return o;
            }
            return null;
        }
    }

    public Object get(Object key) {
        synchronized (key_file_map) {
            // A missing key and an unreadable file both give null, so use containsKey to test
            // presence.
            File file = (File) key_file_map.get(key);
            if (file != null) {
                try {
                    return SerializationUtils.deserializable(file);
                } catch (FileNotFoundException e) {
                    FRLogger.getLogger().errorWithServerLevel(
                            "\n" + Inter.getLocText("Cache_Dir_File_Permission_Error") + "\n"
                                    + e.getMessage(), e);
                } catch (Exception e) {
                    return null;
                }
            }
            return null;
        }
    }

    public int size() {
        return key_file_map.size();
    }

    /**
     * AbstractMap builds keySet, values and containsValue on this set; values and containsValue
     * deserialize every file through CacheEntry.getValue.
     */
    public Set entrySet() {
        return (Set) new CacheEntrySet();
    }

    /**
     * Deletes the folder with all value files; the next put recreates a directory through
     * getCacheDirectory.
     */
    public void clear() {
        key_file_map.clear();
        if (cacheDirectory != null) {
            StableUtils.deleteFile(cacheDirectory);
        }
    }

    private String getPrefix() {
        return prefix;
    }

    private File getCacheDirectory() {
        // Names are DATA_<millis>_<random 0..999>; on a clash the retry appends a counter, so
        // random 42 with counter 0 gives a name ending _420.
        if (cacheDirectory == null || !cacheDirectory.exists()) {
            cacheDirectory = new File(
                    CacheFactory.getInstance().getProvider().getCacheDirectory(),
                    "DATA_" + System.currentTimeMillis() + "_" + ((int) (Math.random() * 1000)));
            //若是随机到了已存在的目录，在后面加上个数
            int i = 0;
            while (cacheDirectory.exists()) {
                cacheDirectory = new File(
                        CacheFactory.getInstance().getProvider().getCacheDirectory(),
                        "DATA_" + System.currentTimeMillis() + "_" + ((int) (Math.random() * 1000)) + i);
                i++;
            }
            StableUtils.mkdirs(cacheDirectory);
            // deleteOnExit removes the folder at JVM exit only if it is empty by then.
            cacheDirectory.deleteOnExit();
        }
        return cacheDirectory;
    }

    /**
     * 删除缓存目录
     */
    public void release() {
        if (cacheDirectory != null) {
            StableUtils.deleteFile(cacheDirectory);
        }
    }

    /**
     * release runs once the map is garbage collected, deleting its folder with all value files.
     */
    protected void finalize() throws Throwable {
        super.finalize();
        release();
    }

    /**
     * Entry view over a key-to-file entry; getValue and setValue hit the disk on each call.
     */
    static class CacheEntry
            implements Map.Entry {
        Map.Entry key_file_entry = null;

        CacheEntry(Map.Entry entry) {
            this.key_file_entry = entry;
        }

        public Object getKey() {
            return key_file_entry.getKey();
        }

        public Object getValue() {
            File file = (File) key_file_entry.getValue();
            if (file != null) {
                try {
                    return SerializationUtils.deserializable(file);
                } catch (Exception e) {
                    FRLogger.getLogger().error(e.getMessage(), e);
                }
            }
            return null;
        }

        /**
         * Returns the old value after rewriting the same file, or logs and returns null when
         * reading or writing throws.
         */
        public Object setValue(Object value) {
            File file = (File) key_file_entry.getValue();
            if (file != null) {
                Object tmpObj = null;
                try {
                    tmpObj = SerializationUtils.deserializable(file);
                    SerializationUtils.serializable((Serializable) value, file);
                } catch (Exception e) {
                    FRLogger.getLogger().error(e.getMessage(), e);
                    return null;
                }
                return tmpObj;
            }
            return null;
        }


        public boolean equals(Object o) {
            if (!(o instanceof CacheEntry)) {
                return false;
            }

            CacheEntry other = (CacheEntry) o;
            return (key_file_entry.equals(other.key_file_entry));
        }

        /**
         * equals compares only the wrapped entries, so adding one keeps equal CacheEntry objects
         * hashing alike.
         */
        public int hashCode() {
            return key_file_entry.hashCode() + 1;
        }

        public String toString() {
            return "CacheEntry" + key_file_entry.toString();
        }
    }


    private class CacheEntryIterator
            implements Iterator {
        Iterator key_file_iterator = null;
        private transient Map.Entry entry = null;

        public CacheEntryIterator() {
            key_file_iterator = key_file_map.entrySet().iterator();
        }

        public boolean hasNext() {
            return key_file_iterator.hasNext();
        }

        public Object next() {
            entry = (Map.Entry) key_file_iterator.next();
            return new CacheEntry(entry);
        }

        public void remove() {
            key_file_iterator.remove();
            if (entry != null) {
                DiskCacheMap.this.remove(entry.getKey());
            }
        }
    }

    private class CacheEntrySet
            extends AbstractSet {

        public Iterator iterator() {
            return new CacheEntryIterator();
        }

        /**
         * Unsupported here, so inherited set operations that call contains or remove, such as
         * containsAll, throw UnsupportedOperationException.
         */
        public boolean contains(Object o) {
            throw new UnsupportedOperationException();
        }

        public boolean remove(Object o) {
            throw new UnsupportedOperationException();
        }

        public int size() {
            return DiskCacheMap.this.size();
        }

        public void clear() {
            DiskCacheMap.this.clear();
        }
    }


}
