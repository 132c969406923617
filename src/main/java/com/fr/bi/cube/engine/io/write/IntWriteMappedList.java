/*
 * Writes four-byte ints into the part files through an IntBuffer view of the open part. Positions
 * within a part are counted in ints.
 */
package com.fr.bi.cube.engine.io.write;

import java.io.File;
import java.nio.IntBuffer;

public class IntWriteMappedList extends AbstractWriteMappedList {

    private IntBuffer intBuffer;

    /**
     * @param mappedLength  映射文件长度
     * @param singlePartSize 切分文件列数
     */
    public IntWriteMappedList(File file, long mappedLength, long singlePartSize) {
        super(file, mappedLength, singlePartSize);
    }

    @Override
    public void add(long index, Object obj) {
        // Any value that is not an Integer, null included, is ignored and leaves the slot as it
        // was.
        if (obj instanceof Integer) {
            Integer integer = (Integer) obj;
            initBuffer(index);
            intBuffer.put((int) (index % singlePartSize), integer.intValue());
        }
    }

    public int getOffSet() {
        // A shift of 2 gives four bytes per element.
        return 2;
    }


    public void clear() {
        // The view is released first because it is backed by the buffer that super.clear unmaps.
        releaseChild();
        super.clear();
    }

	@Override
	protected void releaseChild() {
	    if(this.intBuffer != null){
	    	this.intBuffer.clear();
	    	this.intBuffer = null;
	    }
	}

	@Override
	protected void initChild() {
		// Built right after the part is mapped, so put offsets count ints from the start of that
		// part.
		this.intBuffer = mapped_read_write[currentFileIndex].asIntBuffer();


	}

	@Override
	public void save() {
		
	}
}
