/*
 * Maps a file that is stored as numbered part files into memory for reading, with one
 * MappedByteBuffer per part, so that subclasses can read fixed-width values by element index. The
 * constructor gets the part count from CubeUtils, then opens "<path>.partN" for each part and maps
 * it read-only. getOffSet gives the log2 of the element width, which turns sizes given in elements
 * into byte lengths. clear unmaps the buffers before it closes the channels and then nulls both
 * arrays.
 */
package com.fr.bi.cube.engine.io.read;

import com.fr.bi.cube.engine.io.CubeUtils;
import com.fr.bi.cube.engine.io.MappedList;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.RandomAccessFile;
import java.nio.MappedByteBuffer;
import java.nio.channels.FileChannel;

public abstract class AbstractReadMappedList implements MappedList {
    /**
     * Indexed by part number and read directly by subclasses, which wrap each part in a typed
     * view.
     */
    protected MappedByteBuffer[] mapped_read;
    private FileChannel[] fc;
    protected int parts;
    /**
     * Counted in elements, not bytes; it is shifted left by getOffSet to get a byte length.
     */
    protected long singlePartSize;

    public AbstractReadMappedList() {

    }

    public AbstractReadMappedList(File file, long fileSize, long singlePartSize) {
        this.singlePartSize = singlePartSize;
        parts = CubeUtils.createFilePartsValue(fileSize, singlePartSize);
        mapped_read = new MappedByteBuffer[parts];
        fc = new FileChannel[parts];
        try {
            int tempFileSize = parts;
            for (int i = 0; i < tempFileSize; i++) {
                File file_part = new File(new StringBuffer().append(file.getAbsolutePath()).append(".part").append(i).toString());
                // Only the last part holds the remainder. For example, with fileSize 10,
                // singlePartSize 4 and 3 parts, the last part maps (10 - 8) << offset bytes, and
                // every other part maps 4 << offset bytes.
                long size = (i == tempFileSize - 1) ?
                        (fileSize - singlePartSize * i) << getOffSet() :
                        singlePartSize << getOffSet();
                // getOffSet runs here, inside the superclass constructor and before subclass
                // fields are set, so an override must not depend on those fields.
                fc[i] = new RandomAccessFile(file_part, "r").getChannel();
                mapped_read[i] = fc[i].map(FileChannel.MapMode.READ_ONLY, 0, size);
            }
        } catch (FileNotFoundException e) {
            e.printStackTrace();
        } catch (IOException e) {
            e.printStackTrace();
        }
    }

    @Override
    public void clear() {
        if (mapped_read != null) {
            for (int index = 0, len = mapped_read.length; index < len; index++) {
                if (mapped_read[index] != null) {
                    mapped_read[index].clear();
                    CubeUtils.un_map(mapped_read[index]);
                    mapped_read[index] = null;
                }
            }
            mapped_read = null;
        }
        if (fc != null) {
            for (int index = 0, len = fc.length; index < len; index++) {
                try {
                    if (fc[index] != null) {
                        fc[index].close();
                        fc[index] = null;
                    }
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
            fc = null;
        }
    }

    /**
     * Base-2 logarithm of the element width in bytes: 0 for byte, 2 for int, and 3 for long and
     * double.
     */
    public abstract int getOffSet();
}
