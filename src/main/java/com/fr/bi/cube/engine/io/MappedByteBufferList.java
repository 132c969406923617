/*
 * Stores serialized objects in insertion order, buffering their bytes in an in-memory page and
 * appending each full page to the end of a cache file through a memory mapping. size_array holds
 * each object's byte length and index_array its start offset, with a leading 0, so index_array
 * always has count + 1 entries. get reads from the page alone while nothing has been flushed. Once
 * a page is flushed, it reads from a read-only mapping of the flushed bytes plus the page tail.
 * Each flush drops both mappings, so the next read remaps the grown file.
 */
package com.fr.bi.cube.engine.io;

import com.fr.bi.cube.engine.index.IntList;
import com.fr.general.FRLogger;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.io.RandomAccessFile;
import java.lang.reflect.Field;
import java.nio.MappedByteBuffer;
import java.nio.channels.FileChannel;
import java.security.AccessController;
import java.security.PrivilegedAction;
import java.util.AbstractList;

import sun.misc.Unsafe;

public class MappedByteBufferList extends AbstractList {

	private File cacheFile = null;

	private MappedByteBuffer mapped_read;

	private MappedByteBuffer mapped_write;

	private byte page[];

	private int pageSize = 1024 * 1024 * 3 - 1;

	private int pageoffset = 0;

	private FileChannel fc;

	private int total_size;

	private IntList size_array;

	private IntList index_array;

	private int count = 0;

	/**
	 * 传入数组长度
	 * @param pageSize
	 */
	public MappedByteBufferList(File cacheFile, int pageSize) {
		this.pageSize = pageSize;
		page = new byte[this.pageSize];
		size_array = new IntList(2000);
		index_array = new IntList(2000 + 1);
		index_array.add(0);
		this.cacheFile = cacheFile;
	}

	// 通过反射调用cleaner释放映射内存
	public static void un_map(final MappedByteBuffer buffer) {
		if (buffer == null) {
			return;
		}
		buffer.force();
		AccessController.doPrivileged(new PrivilegedAction() {
			public Object run() {
				try {
					Field theUnsafe = Unsafe.class.getDeclaredField("theUnsafe");
					theUnsafe.setAccessible(true);
					((Unsafe) theUnsafe.get(null)).invokeCleaner(buffer);
				} catch (Exception e) {
					FRLogger.getLogger().error(e.getMessage(),e);
				}
				return null;
			}
		});
	}


	/**
	 * 添加一个object
	 */
	public boolean add(Object o) {

		try {
			ByteArrayOutputStream bos = new ByteArrayOutputStream();
			ObjectOutputStream oos = new ObjectOutputStream(bos);
			oos.writeObject(o);
			byte[] data = bos.toByteArray();

			// Strictly less than pageSize keeps at least one free byte, so the page never fills on
			// this path; e.g. pageSize 10, offset 4 and 5 bytes end at offset 9.
			if (pageoffset + data.length < pageSize) {
				for (int i = 0; i < data.length; i++) {
					page[pageoffset++] = data[i];
				}
			} else {
				// Copies byte by byte, and each time the page becomes full it is appended to the
				// file and copying resumes at offset 0, so one object may span several pages.
				for (int i = 0; i < data.length; i++) {
					page[pageoffset++] = data[i];
					if (pageoffset >= pageSize) {
						if (mapped_write != null) {
							mapped_write.clear();
							un_map(mapped_write);
							mapped_write = null;
						}
						getFileChannel();
						// Mapping pageSize bytes starting at the current file size extends the
						// file by exactly one page.
						mapped_write = fc.map(FileChannel.MapMode.READ_WRITE,
								fc.size(), pageSize);
						mapped_write.put(page);
						pageoffset = 0;
						// total_size counts flushed bytes: offsets below it are read from the
						// file, offsets at or above it from page[offset - total_size].
						total_size += pageSize;
						// Dropping the read mapping makes readWhenHasCache remap so that it covers
						// the new total_size.
						if (mapped_read != null) {
							mapped_read.clear();
							un_map(mapped_read);
							mapped_read = null;
						}
					}
				}
			}

			size_array.add(count, data.length);
			// The next start is this start plus this length; e.g. objects of 120 and 80 bytes
			// start at 0 and 120, and the next at 200.
			index_array.add(count + 1, index_array.get(count) + data.length);
			count++;
		} catch (Exception exc) {
			throw new RuntimeException(exc);
		}
		return true;
	}

	/**
	 * 获取第i个object
	 * @param i
	 * @return
	 */
	public Object get(int i) {
		try {
			byte data[] = new byte[size_array.get(i)];
			int index = index_array.get(i);
			int len = index + size_array.get(i);
			// 如果还没写入文件
			if (total_size == 0) {
				return readWhenNoCache(i, len, data);
			} else
			{
				return readWhenHasCache(i, len, data);
			}
		} catch (ClassNotFoundException exc) {
			throw new RuntimeException(exc);

		} catch (IOException exc) {
			throw new RuntimeException(exc);
		}
	}

	private Object readWhenNoCache(int i, int len, byte[] data) throws IOException,ClassNotFoundException {
		int data_index = 0;
		int index;
		index = index_array.get(i);
		while (index < len) {
			data[data_index++] = page[index++];
		}
		ByteArrayInputStream bis = new ByteArrayInputStream(data);
		ObjectInputStream ois = new ObjectInputStream(bis);
		return ois.readObject();
	}

	private Object readWhenHasCache(int i, int len, byte[] data) throws IOException,ClassNotFoundException {
		int data_index = 0;
		int index;
		getFileChannel();
		if (mapped_read == null) {
			// Maps the whole flushed range once and reuses it until the next flush clears it.
			mapped_read = fc.map(FileChannel.MapMode.READ_ONLY, 0, total_size);
		}
		if (len <= fc.size()) {
			//如果分割的数据都在磁盘里，直接读出来
			index = index_array.get(i);
			while (index < len) {
				data[data_index++] = mapped_read.get(index++);
			}
		} else if (len > total_size
				&& index_array.get(i) < total_size) {
			// 数据在磁盘和内存都有，开始拆分
			index = index_array.get(i);
			while (index < fc.size()) {
				data[data_index++] = mapped_read.get(index++);
			}
			// The remaining bytes continue at page offset 0, which stands for file offset
			// total_size.
			index = total_size;
			while (index < len) {
				data[data_index++] = page[index++ - total_size];
			}
		} else {
			//数据都在内存里
			index = index_array.get(i);
			while (index < len) {
				data[data_index++] = page[index++ - total_size];
			}
		}
		ByteArrayInputStream bis = new ByteArrayInputStream(data);
		ObjectInputStream ois = new ObjectInputStream(bis);
		return ois.readObject();
	}

	private FileChannel getFileChannel() {
		if (fc == null) {
			try {
				// Opened lazily in read-write mode on the first flush or cached read, then reused
				// until clear closes it.
				fc = (new RandomAccessFile(cacheFile, "rw")).getChannel();
			} catch (IOException exc) {
				throw new RuntimeException(exc);
			}
		}
		return fc;
	}

	public int size() {
		return count;
	}

	public void clear() {
		size_array = null;
		if (mapped_read != null) {
			mapped_read.clear();
			un_map(mapped_read);
			mapped_read = null;
		}
		if (mapped_write != null) {
			mapped_write.clear();
			un_map(mapped_write);
			mapped_write = null;
		}
		pageoffset = 0;


		if (fc != null) {
			try {
				fc.close();
				fc = null;
			} catch (IOException exc) {
				throw new RuntimeException(exc);
			}
		}
		page = null;
	}

	@Override
	protected void finalize() throws Throwable {
		super.finalize();
		clear();
	}

}
