package com.fr.cache;

import java.io.File;

/**
 * 提供cache的设置
 */
public interface CacheProvider {
    /**
     * @return 返回Cache的根目录
     */
    File getCacheDirectory();


    /**
     * 本地内存可以占用最大值的M数
     *
     * @return 最大本地内存M数
     */
    int getMaxMemSize();
}
