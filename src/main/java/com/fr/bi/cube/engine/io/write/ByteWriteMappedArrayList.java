/*
 * Appends bytes to a chain of growing files, one page at a time, without a length fixed in
 * advance. The first file is the base file itself, and later files add "_" and a number to its
 * name. Each file takes up to 1024 pages. Only one page window and one file channel are open at
 * once, and total_size tracks the highest index written plus one.
 */
package com.fr.bi.cube.engine.io.write;

import com.fr.bi.cube.engine.io.CubeUtils;
import com.fr.bi.cube.engine.io.WriteMappedList;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.RandomAccessFile;
import java.nio.MappedByteBuffer;
import java.nio.channels.FileChannel;

public class ByteWriteMappedArrayList implements WriteMappedList {
    private long total_size;
    /**
     * This is the size, in bytes, of each mapped window.
     */
    public static long PAGE_SIZE = 3L * 1024 * 1024 - 1;// 3M
    public static long MAX_SINGLE_FILE_PART_SIZE = 10;
    /**
     * Shifting by MAX_SINGLE_FILE_PART_SIZE gives 1024 pages per file.
     */
    public static long MAX_SINGLE_FILE_SIZE = PAGE_SIZE << (int)MAX_SINGLE_FILE_PART_SIZE;// 3G
    private File baseFile;
    private FileChannel fileChannel;
	private MappedByteBuffer buffer;

    /**
     * Holds the global page number that is currently mapped; -1 means none. file_index likewise
     * holds the number of the open file.
     */
    private long currentIndex = -1;
    private long file_index = -1;

    public ByteWriteMappedArrayList(File file) {
        this.baseFile = file;
        if(this.baseFile.exists()){
            this.baseFile.delete();
        }
        try {
            this.baseFile.createNewFile();
        } catch (IOException e) {
        }
    }

    public void clear() {
        try {
            if(this.fileChannel != null){
                this.fileChannel.close();
                this.fileChannel = null;
            }
        } catch (IOException e) {
        }
        if (this.buffer != null) {
            CubeUtils.un_map(buffer);
            buffer = null;
        }
    }

    public void save() {
    }

    public void add(long index, Object obj) {
        if (obj instanceof Byte) {
            initBuffer(index);
            // This is the last written index plus one. With ascending writes it is the byte count
            // and the next free position.
            this.total_size = index + 1;
            // The offset within the page; for example, index PAGE_SIZE * 1025 + 5 gives page 1025,
            // file 1 and offset 5.
            int pos = (int) (index % PAGE_SIZE);
            Byte value = (Byte) obj;
            buffer.put(pos, value.byteValue());
        }
    }

    private void initBuffer(long index) {
        long idx = index / PAGE_SIZE;
        if (idx != currentIndex) {
            // The page number shifted right by 10 picks the file, since each file holds 1024
            // pages.
            long n_file_index  = idx >> (int)MAX_SINGLE_FILE_PART_SIZE;
            initFile(n_file_index);
            try {
            	if(buffer != null){
            		CubeUtils.un_map(buffer);
            		buffer = null;
            	}
				// Each new page is mapped at the current end of the file, which extends the file
				// by one page. Pages are therefore laid out in the order they are first mapped,
				// and the position matches the index only when pages are reached in ascending
				// order.
				buffer = fileChannel.map(FileChannel.MapMode.READ_WRITE, fileChannel.size(), PAGE_SIZE);
				currentIndex = idx;
			} catch (IOException e) {
				throw new RuntimeException(e);
			}
        }
    }

    private void initFile(long n_file_index) {
    	if(n_file_index != this.file_index){
	        File file = null;
	        if(n_file_index == 0){
	            file = this.baseFile;
	        }else {
	            file = new File(this.baseFile.getAbsolutePath()+"_"+n_file_index);
	        }
	        // Closes the previous file's channel and unmaps its page before the next file is
	        // opened.
	        clear();
            try {
                // Opening a file recreates it empty, so coming back to an earlier file number
                // discards what was written there.
                if(file.exists()){
                    file.delete();
                }
                file.createNewFile();
                this.fileChannel = new RandomAccessFile(file, "rw").getChannel();
			} catch (FileNotFoundException e) {
			} catch (IOException e) {
			}
	        this.file_index = n_file_index;
    	}
    }

    public long getTotalSize() {
        return total_size;
    }

}
