/*
 * Reads single bytes by global index from a byte array that can span several files: the base file
 * first, then "<base>_1", "<base>_2" and so on. Only one file channel and one page-sized buffer
 * are open at a time. get works out the page and the file for an index, reopens the file if it
 * changed, remaps the page if it changed, and then reads inside that page. Reads that stay within
 * one page reuse the same mapping.
 */
package com.fr.bi.cube.engine.io.read;

import com.fr.bi.cube.engine.io.CubeUtils;
import com.fr.bi.cube.engine.io.MappedList;
import com.fr.bi.cube.engine.io.write.ByteWriteMappedArrayList;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.RandomAccessFile;
import java.nio.MappedByteBuffer;
import java.nio.channels.FileChannel;

public class ByteReadMappedArrayList implements MappedList {

    private FileChannel fc;
    private File baseFile;
    private MappedByteBuffer buffer;
    /**
     * Global number of the page currently mapped; -1 forces a mapping on the first read.
     */
    private long currentIndex = -1;
    /**
     * Number of the file whose channel is open; -1 forces the file to open on the first read.
     */
    private long currentFileIndex = -1;
    public ByteReadMappedArrayList(File baseFile) {
        this.baseFile = baseFile;
    }
    public byte get(long i) {
        // Page that holds byte i. Shifting the page number right by the part-size constant picks
        // the file, and pos is the byte offset of that page inside that file.
        long currentMap = i / ByteWriteMappedArrayList.PAGE_SIZE;
        long index = currentMap >> (int)ByteWriteMappedArrayList.MAX_SINGLE_FILE_PART_SIZE;
        initFile(index);
        long pos = currentMap * ByteWriteMappedArrayList.PAGE_SIZE - index * ByteWriteMappedArrayList.MAX_SINGLE_FILE_SIZE;
        initBuffer(currentMap, pos);
        // The offset inside the page is always below PAGE_SIZE, so the int cast keeps it exact.
        return buffer.get((int)(i - currentMap * ByteWriteMappedArrayList.PAGE_SIZE));
    }

    /**
     * Closes the open channel, then unmaps the page; an exception while closing is ignored.
     */
    public void clear() {
        try {
            if (fc != null) {
                fc.close();
                fc = null;
            }
        } catch (IOException e) {
        }
        if(buffer != null) {
            CubeUtils.un_map(buffer);
            buffer = null;
        }
    }

    private void initBuffer(long index, long pos) {
        if (index != currentIndex) {
            try {
                if(buffer != null) {
                    CubeUtils.un_map(buffer);
                    buffer = null;
                }
                buffer = fc.map(FileChannel.MapMode.READ_ONLY, pos, ByteWriteMappedArrayList.PAGE_SIZE);
                currentIndex = index;
            } catch (IOException e) {
            }
        }
    }

    private void initFile(long index){
        if (index != currentFileIndex) {
            File file = null;
            if (index == 0) {
                file = baseFile;
            } else {
                file = new File(new StringBuffer().append(baseFile.getAbsolutePath()).append("_").append(index).toString());
            }
            // Releases the previous file's channel and page before the next file is opened.
            clear();
            try {
            	fc = new RandomAccessFile(file, "r").getChannel();
            } catch (FileNotFoundException e) {
            }
            currentFileIndex = index;
        }
    }
}
