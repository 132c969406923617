/*
 * Writes single bytes into the part files at one byte per element (shift 0). No typed view is
 * needed, so the release and init hooks do nothing.
 */
package com.fr.bi.cube.engine.io.write;

import java.io.File;

public class ByteWriteMappedList extends AbstractWriteMappedList {

    /**
     * @param mappedLength  映射文件长度
     * @param singlePartSize 切分文件列数
     */
    public ByteWriteMappedList(File file, long mappedLength, long singlePartSize) {
        super(file, mappedLength, singlePartSize);
    }


    public void save() {
    }

    public void add(long index, Object obj) {
        // Any value that is not a Byte, null included, is ignored without error.
        if (obj instanceof Byte) {
            initBuffer(index);
            // The position within the open part is index % singlePartSize; the mapped buffer is
            // indexed by bytes here.
            mapped_read_write[currentFileIndex].put((int) (index % singlePartSize), ((Byte) obj).byteValue());
        }
    }

    public int getOffSet() {
        return 0;
    }

    @Override
    protected void releaseChild() {

    }

    @Override
    protected void initChild() {

    }

}
