/*
 * Writes strings into fixed-width byte slots, one per row, encoded as GBK. Any non-null value is
 * written as its toString form, and null is written as the null marker. Too-long values are cut
 * rather than dropped, and no zero padding is written after the value.
 */
package com.fr.bi.cube.engine.io.write;

import com.fr.base.FRContext;
import com.fr.bi.cube.engine.io.WriteMappedList;
import com.fr.bi.data.BIConstant;

import java.io.File;
import java.io.UnsupportedEncodingException;

public class StringWriteMappedList implements WriteMappedList {
    private int columnLength;
    private ByteWriteMappedList byteMappedList;

    /**
     * @param l       行数
     * @param columns 每列的字符长度
     */
    public StringWriteMappedList(File file, long l, int columns, long singlePartSize) {
        this.columnLength = columns * 2;
        long mapperFileLength = l * columnLength;
        long buffLength = singlePartSize * columnLength;
        this.byteMappedList = new ByteWriteMappedList(file, mapperFileLength, buffLength);
    }

    public void add(long index, Object value) {
        byte[] b = null;
        // A value that is not a String is still stored, through toString.
        if (value != null) {
            String strvalue = value.toString();
            try {
                b = strvalue.getBytes("GBK");
                if(b.length > this.columnLength){
                    if(index == 0){
                        FRContext.getLogger().error("column_size 获取不正确 无法生成正确索引！！",new Exception("wrong column_size:" + this.columnLength + ":" + strvalue));
                    }
                    // The value is cut to columnLength / 2 characters, which is the columns count,
                    // and then encoded again.
                    b = strvalue.substring(0, this.columnLength / 2).getBytes("GBK");
                }
            } catch (UnsupportedEncodingException e) {
            }
        }
        if (b == null) {
            b = BIConstant.CUBEINDEX.NULLSTRING;
        }
        // Row index times slot width gives the first byte. For example, with ten-byte slots, row 3
        // starts at byte 30.
        long basePosition = index * this.columnLength;
        int length = b.length;
        // Only the encoded bytes are written; the rest of the slot is left untouched.
        for (int i = 0; i < length; i++) {
            this.byteMappedList.add(basePosition + i, new Byte(b[i]));
        }
    }

    public void clear() {
        if(byteMappedList != null){
            byteMappedList.clear();
            byteMappedList = null;
        }
    }

    @Override
    public void save() {
    }
}
