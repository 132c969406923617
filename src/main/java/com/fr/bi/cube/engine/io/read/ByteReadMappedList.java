/*
 * Reads single bytes by index from the base-class part files; because the offset is 0, index i is
 * at part i / singlePartSize, byte i % singlePartSize, so with singlePartSize 100 and i 250 it
 * reads part 2, byte 50.
 */
package com.fr.bi.cube.engine.io.read;

import java.io.File;

public class ByteReadMappedList extends AbstractReadMappedList {

    public ByteReadMappedList(File file, long fileSize, long singlePartSize) {
        super(file, fileSize, singlePartSize);
    }

    public byte get(long i) {
        int shift_num = (int) (i / singlePartSize);
        int sub_index = (int) (i % singlePartSize);
        return mapped_read[shift_num].get(sub_index);
    }

    @Override
    public int getOffSet() {
        return 0;
    }
}
