/*
 * Writes eight-byte longs into the part files through a LongBuffer view of the open part.
 * Positions within a part are counted in longs.
 */
package com.fr.bi.cube.engine.io.write;

import java.io.File;
import java.nio.LongBuffer;

public class LongWriteMappedList extends AbstractWriteMappedList {

    private LongBuffer longBuffer;

    /**
     * @param mappedLength  映射文件长度
     * @param singlePartSize 切分文件列数
     */
    public LongWriteMappedList(File file, long mappedLength, long singlePartSize) {
        super(file, mappedLength, singlePartSize);
    }

    @Override
    public void add(long index, Object obj) {
        // Any value that is not a Long, null included, is ignored and leaves the slot as it was.
        if (obj instanceof Long) {
            Long longValue = (Long) obj;
            initBuffer(index);
            longBuffer.put((int) (index % singlePartSize), longValue.longValue());
        }
    }


    public int getOffSet() {
        // A shift of 3 gives eight bytes per element.
        return 3;
    }


    public void clear() {
        // The view is released first because it is backed by the buffer that super.clear unmaps.
        releaseChild();
        super.clear();
    }

	@Override
	protected void releaseChild() {
	    if(this.longBuffer != null){
	    	this.longBuffer.clear();
	    	this.longBuffer = null;
	    }
	}

	@Override
	protected void initChild() {
		// Built right after the part is mapped, so put offsets count longs from the start of that
		// part.
		this.longBuffer = mapped_read_write[currentFileIndex].asLongBuffer();

	}

	@Override
	public void save() {
		
	}
}
