/*
 * Reads longs by element index from part files and wraps each mapped part in a LongBuffer; an
 * offset of 3 makes each element eight bytes. Index i is at part i / singlePartSize, slot i %
 * singlePartSize.
 */
package com.fr.bi.cube.engine.io.read;

import java.io.File;
import java.nio.LongBuffer;

public class LongReadMappedList extends AbstractReadMappedList {
    private LongBuffer[] longBuffer;

    public LongReadMappedList(File file, long fileSize, long singlePartSize) {
        super(file, fileSize, singlePartSize);
        int len = mapped_read.length;
        longBuffer = new LongBuffer[len];
        for (int i = 0; i < len; i++) {
            longBuffer[i] = mapped_read[i].asLongBuffer();
        }
    }

    public long get(long i) {
        int shift_num = (int) (i / singlePartSize);
        int sub_index = (int) (i % singlePartSize);
        return longBuffer[shift_num].get(sub_index);
    }

    @Override
    public int getOffSet() {
        return 3;
    }

    @Override
    public void clear() {
        // Drops the typed views before the base class unmaps the buffers they wrap.
        if (longBuffer != null) {
            for (int index = 0, len = longBuffer.length; index < len; index++) {
                longBuffer[index].clear();
                longBuffer[index] = null;
            }
        }
        super.clear();
    }
}
