/*
 * Stores a fixed-length column of numbered elements in a set of part files on disk, keeping only
 * one part memory-mapped at a time. The constructor creates every part file at its final byte size
 * up front. After that, each access turns an element index into a part number through initBuffer
 * or initBuffer2. When the part changes, changeToNextFile writes the open mapping to disk and
 * unmaps it, then maps the wanted part. Subclasses set the element width through getOffSet and
 * build a typed view of the mapped buffer in initChild, which releaseChild drops again before the
 * buffer is unmapped.
 */
package com.fr.bi.cube.engine.io.write;

import com.fr.base.FRContext;
import com.fr.bi.cube.engine.io.CubeUtils;
import com.fr.bi.cube.engine.io.WriteMappedList;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.RandomAccessFile;
import java.nio.MappedByteBuffer;
import java.nio.channels.FileChannel;

public abstract class AbstractWriteMappedList implements WriteMappedList {
    /**
     * Holds one slot per part. Only the slot at currentFileIndex is filled while a part is open,
     * and a slot is set back to null once its part is released.
     */
    protected MappedByteBuffer[] mapped_read_write;
    private FileChannel[] fileChannels;
    private File[] mappedFiles;
    /**
     * Counts elements per part, not bytes; the byte size of a part is this value shifted left by
     * getOffSet.
     */
    protected long singlePartSize;
    private long[] fileSizes;
    /**
     * A value of -1 means no part is mapped, so the next access always maps one.
     */
    protected transient int currentFileIndex = -1;

    /**
     * @param mappedLength  映射文件长度
     * @param singlePartSize 切分文件列数
     */
    public AbstractWriteMappedList(File file, long mappedLength, long singlePartSize) {
        this.singlePartSize = singlePartSize;
        // For example, if this yields three parts for mappedLength 10 and singlePartSize 4, the
        // parts hold 4, 4 and 2 elements, which is 32, 32 and 16 bytes when getOffSet returns 3.
        int mappedSize = CubeUtils.createFilePartsValue(mappedLength, singlePartSize);
        mappedFiles = new File[mappedSize];
        fileSizes = new long[mappedSize];
        mapped_read_write = new MappedByteBuffer[mappedSize];
        fileChannels = new FileChannel[mappedSize];
        for (int i = 0, size = mappedFiles.length; i < size; i++) {
            mappedFiles[i] = new File(file.getAbsolutePath() + ".part" + i);
            // 最后一个映射文件只保存剩余的数据
            if (i == mappedSize - 1) {
                // The shift turns an element count into bytes: shift 0 for one-byte elements, 2
                // for four-byte and 3 for eight-byte elements.
                fileSizes[i] = (mappedLength - singlePartSize * i) << getOffSet();
            }else{
                fileSizes[i] = singlePartSize << getOffSet();
            }
        }
        for (int i = 0; i < mappedSize; i++) {
        	FileChannel channel = null;
        	MappedByteBuffer mappedByteBuffer = null;
	        try {
		        // Each part is recreated empty, so any earlier data under the same name is
		        // discarded. Mapping it READ_WRITE at fileSizes[i] grows the file to its full
		        // size.
		        if (mappedFiles[i].exists()) {
		            mappedFiles[i].delete();
		        }
		        mappedFiles[i].createNewFile();
		        channel = new RandomAccessFile(mappedFiles[i], "rw").getChannel();
		        mappedByteBuffer = channel.map(FileChannel.MapMode.READ_WRITE, 0, fileSizes[i]);
	        } catch (Exception e) {
	            FRContext.getLogger().error(e.getMessage(), e);
	        }finally {
            	// The mapping exists only to size the file, so it is forced and unmapped at once;
            	// no part stays mapped after construction.
            	if(mappedByteBuffer != null){
        			mappedByteBuffer.force();
            		mappedByteBuffer.clear();
            		CubeUtils.un_map(mappedByteBuffer);
            		mappedByteBuffer = null;
            	}
            	if(channel != null){
	        		try {
		        		channel.close();
		        		channel = null;
		        	} catch (IOException e) {
		        		e.printStackTrace();
		        	}
            	}
            }
        }
    }

    /**
     * Returns log2 of the element width in bytes. The constructor calls it before any subclass
     * constructor body runs, so it must not depend on subclass fields.
     */
    public abstract int getOffSet();

    /**
     * Turns an element position into a part number; with singlePartSize 4, position 9 falls in
     * part 2.
     */
    protected void initBuffer(long pos) {
        int index = (int) (pos / singlePartSize);
        initBuffer2(index);
    }

    protected void initBuffer2(int index) {
        // A new mapping is made only when the part changes. Steady access within one part reuses
        // the mapping, while alternating between parts remaps on every switch.
        if (index != currentFileIndex) {
        	changeToNextFile(index);
        }
    }


    /**
     * 把上一个文件内存中的数据拷贝到磁盘，并且释放内存
     * index 不能大于 mappedfiles的长度
     */
    private void changeToNextFile(int index) {
        //先关掉上一个
        storeAndReleaseLastFile();
        // The previous part has already been released at this point, so at most one part is ever
        // mapped.
        if(index < fileSizes.length){
            this.currentFileIndex = index;
            //在打开下一个
            try {
                fileChannels[this.currentFileIndex] = new RandomAccessFile(this.mappedFiles[this.currentFileIndex], "rw").getChannel();
                mapped_read_write[this.currentFileIndex] = fileChannels[this.currentFileIndex].map(FileChannel.MapMode.READ_WRITE, 0, fileSizes[this.currentFileIndex]);
            } catch (FileNotFoundException e) {
                e.printStackTrace();
            } catch (IOException e) {
                e.printStackTrace();
            }
            // This runs after the new buffer is stored, because subclasses build their typed view
            // from mapped_read_write[currentFileIndex].
            initChild();
        }
    }

    private void storeAndReleaseLastFile() {
        if (this.currentFileIndex > -1) {
        	// The subclass view is dropped first, because it is backed by the buffer that is about
        	// to be unmapped.
        	releaseChild();

        	if(mapped_read_write[this.currentFileIndex] != null){
                // force writes the changed pages to the file before the mapping goes away.
                this.mapped_read_write[this.currentFileIndex].force();
            	this.mapped_read_write[this.currentFileIndex].clear();
                CubeUtils.un_map(this.mapped_read_write[this.currentFileIndex]);
                this.mapped_read_write[this.currentFileIndex] = null;

            }
            if(this.fileChannels[this.currentFileIndex] != null){
            	try {
            		this.fileChannels[this.currentFileIndex].close();
            		this.fileChannels[this.currentFileIndex] = null;
				} catch (IOException e) {
					e.printStackTrace();
				}
            }
        }
    }

    protected abstract void releaseChild();

    protected abstract void initChild();

    public void clear(){
        // Resetting the index to -1 makes the next access map a part again, even if it is the same
        // part as before.
        storeAndReleaseLastFile();
        this.currentFileIndex = -1;

    }
}
