/*
 * Writes eight-byte doubles into the part files. A DoubleBuffer view is built over each mapped
 * part, so positions are counted in elements rather than bytes.
 */
package com.fr.bi.cube.engine.io.write;

import java.io.File;
import java.nio.DoubleBuffer;

public class DoubleWriteMappedList extends AbstractWriteMappedList {

    /**
     * This view is valid only while its part stays mapped; it is rebuilt on every part switch.
     */
    protected DoubleBuffer doubleBuffer;

    /**
     * @param mappedLength  映射文件长度
     * @param singlePartSize 切分文件列数
     */
    public DoubleWriteMappedList(File file, long mappedLength, long singlePartSize) {
        super(file, mappedLength, singlePartSize);
    }

    public void add(long index, Object obj) {
        Number number;
        // Any non-Number, null included, is stored as NaN, so every index still gets a value.
        if (obj instanceof Number) {
            number = (Number) obj;
        } else {
            number = new Double(Double.NaN);
        }
        initBuffer(index);
        doubleBuffer.put((int) (index % singlePartSize), number.doubleValue());
    }

    public int getOffSet() {
        // A shift of 3 gives eight bytes per element.
        return 3;
    }

    public void clear() {
        // The view is dropped before the base class unmaps the buffer behind it.
        releaseChild();
        super.clear();
    }

    @Override
    protected void releaseChild() {
        if (this.doubleBuffer != null) {
            doubleBuffer.clear();
            this.doubleBuffer = null;
        }
    }

    @Override
    protected void initChild() {
        this.doubleBuffer = mapped_read_write[currentFileIndex].asDoubleBuffer();
    }

    @Override

    public void save() {
    }

}
