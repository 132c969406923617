/*
 * Adds reads to the double list, going through the same single open part and its typed view.
 */
package com.fr.bi.cube.engine.io.write;

import java.io.File;

public class DoubleReadWriteMappedList extends DoubleWriteMappedList {
    private long[] range;

    public DoubleReadWriteMappedList(File file, long mappedLength, long singlePartSize) {
        super(file, mappedLength, singlePartSize);
        int length = mapped_read_write.length;
        range = new long[length];
        for (int i = 0; i < length; i++) {
            range[i] = i * singlePartSize;
        }
    }

    public double get(long index) {
        int bufferIndex = (int) (index / singlePartSize);
        initBuffer2(bufferIndex);
        // doubleBuffer is rebuilt by initChild whenever initBuffer2 switches part, so it always
        // belongs to bufferIndex.
        return doubleBuffer.get((int) (index - range[bufferIndex]));
    }
}
