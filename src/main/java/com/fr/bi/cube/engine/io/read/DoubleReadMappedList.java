/*
 * Reads doubles by element index from part files and views each mapped part as a DoubleBuffer; an
 * offset of 3 makes each element eight bytes when the base class sizes its mappings.
 */
package com.fr.bi.cube.engine.io.read;

import java.io.File;
import java.nio.DoubleBuffer;

public class DoubleReadMappedList extends AbstractReadMappedList {
    private DoubleBuffer[] doubleBuffer;
    /**
     * range[k] is the first element index of part k, so get subtracts it instead of taking a
     * remainder. For example, with singlePartSize 1000 and i 2500, get reads part 2 at slot 500.
     */
    private long[] range;

    public DoubleReadMappedList(File file, long fileSize, long singlePartSize) {
        super(file, fileSize, singlePartSize);
        range = new long[parts];
        for (int i = 0; i < parts; i++) {
            range[i] = i * singlePartSize;
        }
        int len = mapped_read.length;
        doubleBuffer = new DoubleBuffer[len];
        for (int count = 0; count < len; count++) {
            doubleBuffer[count] = mapped_read[count].asDoubleBuffer();
        }
    }

    public double get(long i) {
        int shift_num = ((int) (i / singlePartSize));
        int sub_index = (int) (i - range[shift_num]);
        return doubleBuffer[shift_num].get(sub_index);
    }

    @Override
    public int getOffSet() {
        return 3;
    }

    @Override
    public void clear() {
        // Drops the typed views before the base class unmaps the buffers they wrap.
        if (doubleBuffer != null) {
            for (int index = 0, len = doubleBuffer.length; index < len; index++) {
                doubleBuffer[index].clear();
                doubleBuffer[index] = null;
            }
        }
        super.clear();
    }
}
