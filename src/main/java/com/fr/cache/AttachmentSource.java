package com.fr.cache;

import java.util.Map;

/**
 *  存放所有的附件。
 */
public class AttachmentSource {

    //所有的ATTACHMENT存放在这里
    private static Map attachmentMap = new DiskCacheMap();


    /**
     * 放置ATTACHMENT.
     *
     * @param key        附件的唯一标识
     * @param attachment 附件
     */
    public static void putAttachment(String key, Attachment attachment) {
        // Values go through DiskCacheMap, which serializes them to disk, so an attachment must be
        // Serializable.
        attachmentMap.put(key, attachment);
    }

    /**
     * 返回指定key对应的ATTACHMENT
     *
     * @param key 附件的唯一标识.
     * @return Attachment
     */
    public static Attachment getAttachment(String key) {
        // Returns null for an unknown key or when the stored file cannot be read.
        return (Attachment) attachmentMap.get(key);
    }


    /**
     * 移除ATTACHMENT
     *
     * @param key 附件的唯一标识
     */
    public static void removeAttachment(String key) {
        // Also deletes the file that holds the attachment.
        attachmentMap.remove(key);
    }


}
