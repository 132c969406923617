package com.fr.cache;

/**
 * 缓存池
 *
 */
public class FRCache {


    /**
     * Status is uninitialised until the end of the constructor and shutdown after dispose. Any
     * status other than alive makes get, remove and isExpired throw IllegalStateException.
     */
    private Status status = Status.STATUS_UNINITIALISED;

    private MemoryStore memoryStore;

    private CacheConfiguration configuration;

    private RegisteredEventListeners registeredEventListeners;

    /**
     * Constructs a cache from the specified configuration. The cache will be fully usable after this method has been called.
     * 构造缓存区间
     *
     * @param configuration the CacheConfiguration to use
     */
    public FRCache(CacheConfiguration configuration) {

        // Must be assigned before MemoryStore.create receives this cache, because
        // getMaxElementsInMemory and getMemoryStoreEvictionPolicy read it.
        this.configuration = configuration;

        memoryStore = MemoryStore.create(this);

        registeredEventListeners = new RegisteredEventListeners(this);

        // Set to alive only after the store and listeners exist.
        status = Status.STATUS_ALIVE;

    }


    /**
     * Puts an object in the cache. Wraps the key and value in an {@link Unity}.
     * <p>
     * If the element already exists in the cache, it will be overwritten.
     *
     * @param key   is used to refer to the element.
     * @param value is the object to cache.
     */
    public final void put(Object key, Object value) {
        put(new Unity(key, value));
    }


    /**
     * Puts an object in the cache.
     *
     * @throws IllegalArgumentException if the element is null
     */
    public final void put(Unity unity) {

        // put does not check status.
        if (unity == null) {
            throw new IllegalArgumentException("Unity can not be null");
        }

        // Statistics are reset before the existing-key check, so a replacing element starts with
        // fresh access counts, and only the update count shows that it replaced one.
        unity.resetAccessStatistics();

        Object objectKey = unity.getObjectKey();

        if (memoryStore.containsKey(objectKey)) {
            unity.updateUpdateStatistics();
        }

        // Config defaults apply only when the element has no lifespan of its own, so an explicit
        // lifespan wins.
        applyDefaultsToElementWithoutLifespanSet(unity);

        backOffIfDiskSpoolFull();
        synchronized (this) {
            // Store reads and writes are serialized on this cache instance.
            memoryStore.put(unity);
        }
    }

    /**
     * Gets the value of an object from the cache. Updates Element Statistics
     *
     * @return the value of the element matching the key, or null if no match is found.
     * @throws IllegalStateException if the cache is not {@link Status#STATUS_ALIVE}
     */
    public final Object getObject(Object key) {
        Unity unity = get(key);
        return unity != null ? unity.getObjectValue() : null;
    }

    /**
     * Gets an ElementValue from the cache. Updates Element Statistics
     * <p/>
     * Client's should call {@link Unity#getObjectValue()} on the returned
     * object, to return the actual object stored in the cache.
     */
    public final Unity get(Object key) throws IllegalStateException, CacheException {
        checkStatus();

        Unity unity;
        synchronized (this) {
            // Passes true, so a get counts as an access.
            unity = searchInMemoryStore(key, true);
        }
        return unity;

    }

    /**
     * Searches the memory store for an element and returns it if found. Expiry is checked
     *
     * @param key         the key to use to lookup the element
     * @param updateStats a flag to indicate if statistics should be updated
     * @return the element, if it exists, else null
     */
    private Unity searchInMemoryStore(Object key, boolean updateStats) {
        Unity unity = null;
        if (updateStats)
            unity = memoryStore.get(key);
        else {
            unity = memoryStore.getQuiet(key);
        }


        // An expired element is removed, which notifies listeners, and then reported as absent.
        // remove locks this again while get holds it, which Java monitors allow.
        if (unity != null) {
            if (isExpired(unity)) {
                remove(key);
                unity = null;
            }
        }

        return unity;
    }


    /**
     * Check if the {@link Unity} has expired according to the current time.
     * This does not change any state.
     *
     * @param unity a non-null reference to an element
     * @return true if the TTI or TTL has been exceeded
     * @throws IllegalStateException if the cache is not {@link Status#STATUS_ALIVE},
     * @throws NullPointerException  if the element is null
     */
    public final boolean isExpired(Unity unity) throws IllegalStateException,
            NullPointerException {
        checkStatus();
        boolean answer;

        // Locks the element, not the cache.
        synchronized (unity) {
            answer = unity.isExpired();
        }
        return answer;
    }

    /**
     * Gets the memory store of this cache.
     */
    public MemoryStore getStore() {
        return memoryStore;
    }


    /**
     * Removes a cached unity based on the key and fires events to listeners
     *
     * @param key an Object value
     * @return true if the element was removed, false if it was not found in the cache
     * @throws IllegalStateException if the cache is not {@link Status#STATUS_ALIVE},
     */
    public boolean remove(Object key) throws IllegalStateException {
        checkStatus();
        Unity unity;
        synchronized (this) {
            unity = memoryStore.remove(key);
        }
        // Listeners are notified outside the cache lock.
        registeredEventListeners.notifyElementExpiry(unity);
        registeredEventListeners.notifyElementRemoved(unity);
        return unity != null;
    }


    /**
     * Applies defaults to an {@link Unity} if lifespan attributes have not been set.
     * <p>
     * A default TimeToLive and TimeToIdle is applied,
     * from the cache configuration.
     */
    private void applyDefaultsToElementWithoutLifespanSet(Unity unity) {
        if (!unity.isLifespanSet()) {
            // Seconds are narrowed from long to int. Values above Integer.MAX_VALUE wrap, e.g.
            // 3000000000 becomes -1294967296.
            unity.setTimeToLive((int) configuration.getTimeToLiveSeconds());
            unity.setTimeToIdle((int) configuration.getTimeToIdleSeconds());
        }
    }

    /**
     * A convenience method to get the cache's RegisteredEventListeners so that
     * it is possible to register and unregister listeners.
     *
     * @return a {@link RegisteredEventListeners} instance
     */
    public final RegisteredEventListeners getCacheEventNotificationService() {
        return registeredEventListeners;
    }

    /**
     * Back off if the disk spool is full. Currently does nothing.
     */
    private void backOffIfDiskSpoolFull() {
    }

    /**
     * 缓存能够存在的最大 Unity 的个数
     */
    public final int getMaxElementsInMemory() {
        return configuration.getMaxElementsInMemory();
    }

    /**
     * 缓存内存溢出置换策略
     */
    public final MemoryStoreEvictionPolicy getMemoryStoreEvictionPolicy() {
        return configuration.getMemoryStoreEvictionPolicy();
    }

    private void changeStatus(Status status) {
        this.status = status;
    }

    /**
     * Returns the current cache status.
     */
    public final Status getStatus() {
        return status;
    }

    /**
     * Check if the Cache is alive.
     * <p>
     * To be alive the cache should have status {@link Status#STATUS_ALIVE}.
     *
     * @throws IllegalStateException if the cache is not alive
     */
    private void checkStatus() throws IllegalStateException {
        // Any status other than alive throws here, including uninitialised.
        if (!status.equals(Status.STATUS_ALIVE)) {
            throw new IllegalStateException("The "
                    + configuration.getName()
                    + " Cache is not alive.");
        }
    }

    private void checkStatusNotDisposed() throws IllegalStateException {
        // Only shutdown throws here, so dispose is allowed from any other status.
        if (status.equals(Status.STATUS_SHUTDOWN)) {
            throw new IllegalStateException("The "
                    + configuration.getName()
                    + " Cache is disposed.");
        }
    }


    /**
     * Shuts down the MemoryStore and the event listeners.
     * <p>
     * The cache status will change to STATUS_SHUTDOWN. The cache cannot be used after that.
     *
     * @throws IllegalStateException if the cache is already disposed
     */
    public synchronized void dispose() throws IllegalStateException {
        // Calling dispose a second time throws IllegalStateException.
        checkStatusNotDisposed();

        registeredEventListeners.dispose();
        if (memoryStore != null) {
            memoryStore.dispose();
        }
        // From here on getStore returns null.
        memoryStore = null;
        changeStatus(Status.STATUS_SHUTDOWN);
    }
}
