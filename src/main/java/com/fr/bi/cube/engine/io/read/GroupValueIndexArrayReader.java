/*
 * Reads serialized GroupValueIndex objects by position from three files that share a prefix.
 * "<prefix>_index.fcube" holds each entry's starting byte as a long, "<prefix>_size.fcube" holds
 * its length as an int, and the prefix file itself holds the concatenated bytes. get looks up the
 * start and length, copies the bytes one at a time through ByteReadMappedArrayList, and
 * deserializes them with Java object serialization. clear releases all three readers.
 */
package com.fr.bi.cube.engine.io.read;

import com.fr.base.FRContext;
import com.fr.bi.cube.engine.index.GroupValueIndex;

import java.io.ByteArrayInputStream;
import java.io.File;
import java.io.IOException;
import java.io.ObjectInputStream;

public class GroupValueIndexArrayReader {
    private LongReadMappedList index_array;
    private IntReadMappedList size_array;
    private ByteReadMappedArrayList byteList;
    private long size;

    /**
     * size is the entry count and is the element count for both lookup lists; hxFileSize is the
     * number of elements per part.
     */
    public GroupValueIndexArrayReader(String postfix, long size, long hxFileSize) {
        index_array = new LongReadMappedList(new File(new StringBuffer().append(postfix).append("_index").append(".fcube").toString()), size, hxFileSize);
        size_array = new IntReadMappedList(new File(new StringBuffer().append(postfix).append("_size").append(".fcube").toString()), size, hxFileSize);
        byteList = new ByteReadMappedArrayList(new File(postfix));
        this.size = size;
    }

    /**
     * Narrows the long entry count to int.
     */
    public int size() {
        return (int) size;
    }

    public GroupValueIndex get(long index) {
        long arrayIndex = index_array.get(index);
        int bsize = size_array.get(index);
        // A length of zero marks an empty entry, which returns null without reading the byte file.
        if (bsize == 0) {
            return null;
        }
        byte[] bs = new byte[bsize];
        // Consecutive bytes mostly lie in one mapped page, so the byte reader remaps only when it
        // crosses a page boundary.
        for (int i = 0; i < bsize; i++) {
            bs[i] = byteList.get(arrayIndex + i);
        }
        ByteArrayInputStream bis = null;
        ObjectInputStream ois = null;
        try {
            bis = new ByteArrayInputStream(bs);
            ois = new ObjectInputStream(bis);
            return (GroupValueIndex) ois.readObject();

        } catch (IOException e) {
            FRContext.getLogger().error(e.getMessage(), e);
        } catch (ClassNotFoundException e) {
            FRContext.getLogger().error(e.getMessage(), e);
        } finally {
            if (ois != null) {
                try {
                    ois.close();
                } catch (IOException e) {

                }
            }
            if (bis != null) {
                try {
                    bis.close();
                } catch (IOException e) {

                }
            }
        }
        return null;
    }

    public void clear() {
        index_array.clear();
        size_array.clear();
        byteList.clear();
    }
}
