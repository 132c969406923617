/*
 * Reads ints by element index from part files and wraps each mapped part in an IntBuffer; an
 * offset of 2 makes each element four bytes when the base class sizes its mappings. Index i is at
 * part i / singlePartSize, slot i % singlePartSize, so with singlePartSize 1000 and i 2500 it
 * reads part 2, slot 500.
 */
package com.fr.bi.cube.engine.io.read;

import com.fr.bi.cube.engine.io.BitMapIndexGetter;

import java.io.File;
import java.nio.IntBuffer;

public class IntReadMappedList extends AbstractReadMappedList implements BitMapIndexGetter {
    private IntBuffer[] intBuffer;

    public IntReadMappedList(File file, long fileSize, long singlePartSize) {
        super(file, fileSize, singlePartSize);
        int len = mapped_read.length;
        intBuffer = new IntBuffer[len];
        for (int i = 0; i < len; i++) {
            intBuffer[i] = mapped_read[i].asIntBuffer();
        }
    }

    public int get(long i) {
        int shift_num = ((int) (i / singlePartSize));
        int sub_index = (int) (i % singlePartSize);
        return intBuffer[shift_num].get(sub_index);
    }

    @Override
    public int getOffSet() {
        return 2;
    }

    @Override
    public void clear() {
        // Clears and drops the typed views before the base class unmaps the buffers beneath them.
        if (intBuffer != null) {
            for (int index = 0, len = intBuffer.length; index < len; index++) {
                intBuffer[index].clear();
                intBuffer[index] = null;
            }
        }
        super.clear();
    }
}
