/*
 * Writes a sequence of GroupValueIndex objects, each turned into bytes with Java serialization.
 * All the bytes go back to back into one growing byte store. Two fixed-length lists, keyed by the
 * same entry index, record where each entry starts and how many bytes it has, so a reader can
 * locate entry i from its offset and size.
 */
package com.fr.bi.cube.engine.io.write;

import com.fr.bi.cube.engine.index.GroupValueIndex;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.io.ObjectOutputStream;

public class GroupValueIndexArrayWriter {
    private LongWriteMappedList index_array;
    private IntWriteMappedList size_array;
    private ByteWriteMappedArrayList byteList;

    public GroupValueIndexArrayWriter(String path, long size, long partSize) {
        this.index_array = new LongWriteMappedList(new File(path + "_index" + ".fcube"), size, partSize);
        this.size_array = new IntWriteMappedList(new File(path + "_size" + ".fcube"), size, partSize);
        this.byteList = new ByteWriteMappedArrayList(new File(path));
    }

    public void put(long index, GroupValueIndex gvi) {
    	ByteArrayOutputStream bos = null;
        ObjectOutputStream out = null;
        try {
			byte[] b;
		    // A null entry gets length 0 at the current offset, so it adds no bytes but still has
		    // its offset and size recorded.
		    if (gvi == null) {
		        b = new byte[0];
		    } else {
		        bos = new ByteArrayOutputStream();
		        out = new ObjectOutputStream(bos);
		        out.writeObject(gvi);
		        b = bos.toByteArray();
		    }
		    int length = b.length;
		    // The next free byte is taken from the byte store's total size. The offset is recorded
		    // before the bytes are copied.
		    long currentIndex = this.byteList.getTotalSize();
		    this.index_array.add(index, new Long(currentIndex));
		    this.size_array.add(index, new Integer(length));
		    // Bytes are written one at a time at consecutive positions, which keeps the byte
		    // store's pages in ascending order.
		    for (int i = 0; i < length; i++) {
		        this.byteList.add(currentIndex + i, new Byte(b[i]));
		    }
        } catch (IOException e){
		 
        }finally{
        	try {
        		if(out != null){
        			out.flush();
    		    	out.close();
        		}
		    } catch (IOException e) {
		    }
		    if(bos!=null){
		    	try {
	        		bos.flush();
	        		bos.close();
				} catch (IOException e) {
	        	}
		    }
        }
    	
    }

    public void clear(){
        this.index_array.clear();
        this.size_array.clear();
        this.byteList.clear();
    }
}
