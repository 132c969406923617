/*
 * Stores serialized objects directly in a file through a single read-write mapping that grows in
 * pageSize steps. Each add serializes the object, appends its byte length to size_list and its end
 * offset to index_list, whose first entry is 0. Object i therefore occupies bytes index_list[i] up
 * to index_list[i] + size_list[i]. get copies that range out of the mapping and deserializes it.
 * serializeList and deserializeList save and load both tables as sibling files named after the
 * data file path, and deleteFile removes all three files.
 */
package com.fr.bi.cube.engine.io;

import com.fr.bi.cube.engine.index.IntList;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.io.RandomAccessFile;
import java.nio.MappedByteBuffer;
import java.nio.channels.FileChannel;
import java.util.AbstractList;

public class ObjectMappedList extends AbstractList {

    private static final String index_s = ".index.smpp";
    private static final String size_s = ".size.smpp";
    private static final int default_pageSize = 1024 * 1024;

    private int pageSize = default_pageSize;
    /**
     * Appends rely on this buffer's position staying at the end of the last stored object.
     */
    protected MappedByteBuffer mapped_read_write;
    private IntList size_list;
    private IntList index_list;
    /**
     * Number of pageSize units currently mapped; with 0, nothing counts as mapped, so the next add
     * takes the remap path.
     */
    private int pageCount = 0;
    private FileChannel fc;
    private String parentPath;

    public ObjectMappedList(File parent) {
        this(parent, false);
    }

    public ObjectMappedList(File parent, int pageSize){
        this(parent, pageSize,false);
    }

    public ObjectMappedList(File parent, boolean isAll) {
        this(parent,default_pageSize,isAll);
    }

    /**
     * With isAll the whole existing file is mapped and pageCount stays 0; otherwise one page is
     * mapped right away. A failing open is only printed, which leaves fc null.
     */
    private ObjectMappedList(File parent, int pageSize,boolean isAll) {
        this.pageSize = pageSize;
        parentPath = parent.getPath();
        size_list = new IntList();
        index_list = new IntList();
        index_list.add(0);
        try {
            fc = (new RandomAccessFile(parent, "rw")).getChannel();
        } catch (FileNotFoundException e) {
            e.printStackTrace();
        }
        if (isAll) {
            try {
                mapped_read_write = fc.map(FileChannel.MapMode.READ_WRITE, 0, parent.length());
            } catch (IOException e) {
                e.printStackTrace();
            }
        } else {
            reInitMappedByteBuffer();
        }
    }


    /**
     * 重新生成MappedByteBuffer
     */
    private void reInitMappedByteBuffer() {
        // A fresh mapping starts at position 0, so add moves the position back to the write offset
        // after a remap.
        if (mapped_read_write != null) {
            mapped_read_write.clear();
            CubeUtils.un_map(mapped_read_write);
            mapped_read_write = null;
        }
        // Each remap covers the first pageSize * pageCount bytes, for example 3 MiB when
        // pageCount reaches 3 at the default size.
        pageCount++;
        try {
            mapped_read_write = fc
                    .map(FileChannel.MapMode.READ_WRITE, 0, pageSize
                            * pageCount);
        } catch (IOException e) {
            e.printStackTrace();
        }
    }

    /**
     * 添加一个对象到硬盘
     */
    @Override
    public boolean add(Object o) {
        ByteArrayOutputStream byteArrayOutputStream = new ByteArrayOutputStream();
        try {
            ObjectOutputStream objectOutputStream = new ObjectOutputStream(byteArrayOutputStream);
            objectOutputStream.writeObject(o);
        } catch (IOException e1) {
            e1.printStackTrace();
            return false;
        }
        byte[] buff = byteArrayOutputStream.toByteArray();
        int cellLength = buff.length;
        size_list.add(cellLength);

        int startpoint = index_list.get(index_list.size() - 1);
        index_list.add(startpoint + cellLength);

        // startpoint % pageSize is the offset inside the current page; e.g. pageSize 256, start
        // 300 and 40 bytes give 44 + 40 < 256, so the bytes are written at the current position.
        if (pageCount > 0 && startpoint % pageSize + cellLength < pageSize) {
            mapped_read_write.put(buff);
        } else {
            // Raises the page count to cover the object's end, then remapping adds one more page;
            // e.g. pageSize 256, start 240 and 40 bytes give 280 / 256 = 1, so the mapping grows
            // to 2 pages, 512 bytes.
            pageCount = Math.max(pageCount, (startpoint + cellLength) / pageSize);
            reInitMappedByteBuffer();
            // The new mapping begins at position 0, so the position is moved to the object's start
            // offset.
            mapped_read_write.position(startpoint);
            mapped_read_write.put(buff);
        }
        return false;
    }

    /**
     * 获取第i个对象
     */
    @Override
    public Object get(int i) {
        int index = index_list.get(i);
        int size = size_list.get(i);
        byte[] buff = new byte[size];
        int buffIndex = 0;
        // Absolute gets leave the buffer position alone, so reading never disturbs where the next
        // add writes.
        for (int j = index, n = index + size; j < n; j++) {
            buff[buffIndex++] = mapped_read_write.get(j);
        }
        // If deserialization fails, this placeholder is what the caller receives.
        Object getObj = "";
        ByteArrayInputStream byteArrayInputStream = new ByteArrayInputStream(buff);
        ObjectInputStream objectInputStream = null;
        try {
            objectInputStream = new ObjectInputStream(byteArrayInputStream);
            getObj = objectInputStream.readObject();
        } catch (IOException e) {
            e.printStackTrace();
        } catch (ClassNotFoundException e) {
            e.printStackTrace();
        } finally {
            try {
                byteArrayInputStream.close();
                objectInputStream.close();
            } catch (IOException e1) {
                e1.printStackTrace();
            }
        }
        return getObj;
    }

    public void serializeList() {
        FileOutputStream indexOutputStream;
        try {
            indexOutputStream = new FileOutputStream(parentPath + index_s);
            ObjectOutputStream objectOutputStream_2 = new ObjectOutputStream(indexOutputStream);
            // The index table has one more entry than the size table, and its last entry is the
            // total number of bytes stored.
            objectOutputStream_2.writeObject(index_list);
            objectOutputStream_2.flush();
            objectOutputStream_2.close();
            FileOutputStream sizeOutputStream = new FileOutputStream(parentPath + size_s);
            ObjectOutputStream objectOutputStream = new ObjectOutputStream(sizeOutputStream);
            objectOutputStream.writeObject(size_list);
            objectOutputStream.flush();
            objectOutputStream.close();
        } catch (IOException e) {
            e.printStackTrace();
        }
    }

    /**
     * Replaces the in-memory tables with the ones saved by serializeList; errors are only printed,
     * so a failure can leave one or both tables unchanged.
     */
    public void deserializeList() {
        FileInputStream fileInputStream = null;
        ObjectInputStream objectInputStream = null;
        try {
            fileInputStream = new FileInputStream(parentPath
                    + index_s);
            objectInputStream = new ObjectInputStream(
                    fileInputStream);
            index_list = (IntList) objectInputStream
                    .readObject();
            objectInputStream.close();
            fileInputStream.close();

            fileInputStream = new FileInputStream(parentPath
                    + size_s);
            objectInputStream = new ObjectInputStream(
                    fileInputStream);
            size_list = (IntList) objectInputStream.readObject();
        } catch (IOException e) {
            e.printStackTrace();
        } catch (ClassNotFoundException e) {
            e.printStackTrace();
        } finally {
            try {
                if (objectInputStream != null) {
                    objectInputStream.close();
                }
                if (fileInputStream != null) {
                    fileInputStream.close();
                }
            } catch (IOException e) {
                e.printStackTrace();
            }
        }
    }

    public int size() {
        return size_list.size();
    }

    @Override
    public void clear() {
        // Besides emptying both tables, this unmaps the file and closes the channel; the stored
        // bytes stay on disk until deleteFile.
        mapped_read_write.clear();
        CubeUtils.un_map(mapped_read_write);
        mapped_read_write = null;
        index_list.clear();
        size_list.clear();
        try {
            fc.close();
            fc = null;
        } catch (IOException e) {
        }
    }

    /**
     * Removes the data file and the two table files derived from its path, skipping any that do
     * not exist.
     */
    public void deleteFile() {
        File deleteFile = new File(parentPath);
        if (deleteFile.exists()) {
            deleteFile.delete();
        }
        deleteFile = new File(parentPath + index_s);
        if (deleteFile.exists()) {
            deleteFile.delete();
        }
        deleteFile = new File(parentPath + size_s);
        if (deleteFile.exists()) {
            deleteFile.delete();
        }
    }

    /**
     * Round-trip check that stores 1000 random doubles with a 256-byte page, so many adds cross
     * page boundaries, then prints whether every value read back equals the one written.
     */
    public static void main(String[] args) {
        int n = 1000;

        ObjectMappedList objectMappedList = new ObjectMappedList(new File(
                "D:\\test.data"), 256);
        Double[] d = new Double[n];
        for (int i = 0; i < n; i++) {
            d[i] = (Double) Math.random();
            objectMappedList.add(d[i]);
        }
        boolean t = true;
        for (int i = 0; i < n; i++) {
            t = t && objectMappedList.get(i).equals(d[i]);
        }
        System.out.println(t);
    }

}
