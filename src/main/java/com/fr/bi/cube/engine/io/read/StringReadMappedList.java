/*
 * Reads fixed-width strings by row from byte part files. Each row takes twice the declared column
 * length in bytes, and a string ends at the first zero byte or at the end of its slot. The bytes
 * are decoded as GBK, with the platform default charset as the fallback if GBK is unsupported.
 */
package com.fr.bi.cube.engine.io.read;

import com.fr.bi.cube.engine.index.ByteList;
import com.fr.bi.cube.engine.io.MappedList;

import java.io.File;
import java.io.UnsupportedEncodingException;

public class StringReadMappedList implements MappedList {
    private ByteReadMappedList byteMappedList;
    private int columnLength;

    public StringReadMappedList(File file, long fileSize, int columnLength) {
        // Passes the row count as the part size as well.
        this(file, fileSize, columnLength, fileSize);
    }

    public StringReadMappedList(File file, long fileSize, int columnLength, long singlePartSize) {
        // The slot width in bytes is double the declared column length; for example, columnLength
        // 10 gives 20 bytes per row, so row 3 starts at byte 60.
        this.columnLength = columnLength * 2;
        long tempFileSize = fileSize * this.columnLength;
        // The file size and part size are converted from rows to bytes because ByteReadMappedList
        // indexes bytes.
        singlePartSize *= this.columnLength;
        byteMappedList = new ByteReadMappedList(file, tempFileSize, singlePartSize);
    }

    public String get(long i) {
        long columnIndex = i * columnLength;
        ByteList tempList = new ByteList();
        for (int index = 0; index < columnLength; index++) {
            try {
                byte tempByte = byteMappedList.get(columnIndex + index);
                if (tempByte == 0) {
                    break;
                }
                tempList.add(tempByte);
            } catch (Exception e) {
            }
        }
        byte[] bs = tempList.toArray();
        // A slot holding only the byte -1 reads as null, which keeps it apart from an empty
        // string.
        if (bs.length == 1 && bs[0] == -1) {
            return null;
        }
        String obj;
        try {
            obj = new String(bs, "GBK");
        } catch (UnsupportedEncodingException e) {
            obj = new String(bs);
        }
        return obj;
    }

    public int getOffSet() {
        return 0;
    }

    @Override
    public void clear() {
        if (byteMappedList != null) {
            byteMappedList.clear();
            byteMappedList = null;
        }
    }
}
