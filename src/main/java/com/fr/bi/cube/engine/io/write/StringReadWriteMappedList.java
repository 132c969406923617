/*
 * Stores strings in fixed-width byte slots, one slot per row, on top of a readable byte list. Each
 * value is encoded as GBK and padded with zero bytes to the slot width. A value that does not fit,
 * or is not a String, is stored as the null marker instead. get reads a slot back up to its first
 * zero byte.
 */
package com.fr.bi.cube.engine.io.write;

import com.fr.base.FRContext;
import com.fr.bi.cube.engine.index.ByteList;
import com.fr.bi.cube.engine.io.WriteMappedList;
import com.fr.bi.data.BIConstant;

import java.io.File;
import java.io.UnsupportedEncodingException;

public class StringReadWriteMappedList implements WriteMappedList {
    private int columnLength;
    private ByteReadWriteMappedList byteMappedList;

    /**
     * @param l       行数
     * @param columns 每列的字符长度
     */
    public StringReadWriteMappedList(File file, long l, int columns, long singlePartSize) {
        // A slot is two bytes per character, so columns 5 gives a ten-byte slot.
        this.columnLength = columns * 2;
        long mapperFileLength = l * columnLength;
        // The part size is a whole number of slots, so a row's slot never spans two parts.
        long buffLength = singlePartSize * columnLength;
        this.byteMappedList = new ByteReadWriteMappedList(file, mapperFileLength, buffLength);
    }

    public void add(long index, Object value) {
        byte[] b = null;
        if (value instanceof String) {
            String strvalue = (String) value;
            try {
                b = strvalue.getBytes("GBK");
                // An oversized value is replaced by the null marker rather than cut. The error is
                // logged only for row 0, so later rows fail quietly.
                if(b.length > this.columnLength){
                    if(index == 0){
                        FRContext.getLogger().error("column_size 获取不正确 无法生成正确索引！！",new Exception("wrong column_size:" + this.columnLength));
                    }
                    b = null;
                }
            } catch (UnsupportedEncodingException e) {
            }
        }
        if (b == null) {
            b = BIConstant.CUBEINDEX.NULLSTRING;
        }
        // For example, with ten-byte slots, row 3 uses bytes 30 to 39.
        long basePosition = index * this.columnLength;
        int length = b.length;
        for (int i = 0; i < length; i++) {
            this.byteMappedList.add(basePosition + i, new Byte(b[i]));
        }
        length = b.length;
        // Zero padding fills the rest of the slot, so get stops where the value ends even if the
        // slot held an older, longer value.
        for(int i = length; i < this.columnLength; i++){
            this.byteMappedList.add(basePosition + i, new Byte((byte)0));
        }
    }

    public String get(int index) {
        // long arithmetic: index times columnLength may exceed Integer.MAX_VALUE bytes.
        long position = (long) index * this.columnLength;
        ByteList bytes = new ByteList();
        for(int i = 0; i < this.columnLength; i++){
            byte element = 0;
            try{
                element = this.byteMappedList.get(position + i);
                // A zero byte ends the value. An exception while reading a byte leaves that byte
                // out and the loop goes on.
                if(element == 0){
                    break;
                }else{
                    bytes.add(element);
                }
            }catch (Exception e){
            }
        }
        byte[] datas = bytes.toArray();
        // A slot holding exactly the single byte -1 is read back as null.
        if(datas.length == 1 && datas[0] == (byte)(-1)){
            return null;
        }
        try {
            return new String(datas, "GBK");
        } catch (UnsupportedEncodingException e) {
        }
        return new String(datas);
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
