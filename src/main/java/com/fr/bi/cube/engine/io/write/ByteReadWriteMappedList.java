/*
 * Adds random reads to the byte list, using the same single open part that writes use, so a read
 * from another part switches the mapping.
 */
package com.fr.bi.cube.engine.io.write;

import java.io.File;

public class ByteReadWriteMappedList extends ByteWriteMappedList {
    private long[] range;

    public ByteReadWriteMappedList(File file, long mappedLength, long singlePartSize) {
        super(file, mappedLength, singlePartSize);
        int length = mapped_read_write.length;
        range = new long[length];
        for (int i = 0; i < length; i++) {
            // Holds the first element index of part i, so index - range[bufferIndex] gives the
            // same offset that add gets from index % singlePartSize.
            range[i] = i * singlePartSize;
        }
    }

    public byte get(long index) {
        int bufferIndex = (int) (index / singlePartSize);
        initBuffer2(bufferIndex);
        return mapped_read_write[bufferIndex].get((int) (index - range[bufferIndex]));
    }
}
