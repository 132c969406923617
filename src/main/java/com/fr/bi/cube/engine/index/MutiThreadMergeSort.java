/*
 * Sorts a double array in place, in parallel for large inputs. Fewer than two million values are
 * sorted directly; larger arrays are cut into chunks of one million, each sorted by a task on a
 * pool of 20 threads while the caller spins until every task's volatile isReady flag is set. The
 * sorted chunks are then merged one at a time into the growing sorted prefix.
 */
package com.fr.bi.cube.engine.index;

import edu.emory.mathcs.backport.java.util.concurrent.ExecutorService;
import edu.emory.mathcs.backport.java.util.concurrent.Executors;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

public class MutiThreadMergeSort {
	private final static int chunkSize = 1000000;
	private int threadCount = 20;
	private double[] a;

	public MutiThreadMergeSort(double[] a) {
		this.a = a;

	}

	public void sort() {
		int n = a.length;
		if (n < 2 * chunkSize) {
			Arrays.sort(a);
			return;
		}
		List<Mythread> list = new ArrayList<Mythread>();
		ExecutorService service = Executors.newFixedThreadPool(threadCount);
		Mythread mythread;
		// Chunk count rounds up, e.g. 2,500,000 values give 3 chunks, the last holding 500,000.
		int count = n % chunkSize == 0 ? n / chunkSize : n / chunkSize + 1;
		for (int i = 0; i < count; i++) {
			int end;
			int start = i * chunkSize;
			if (i != (count - 1)) {
				end = start + chunkSize;
			} else {
				end = n;
			}

			mythread = this.new Mythread(start, end);
			list.add(mythread);
			service.execute(mythread);
		}

		// 判断所有任务是否完成。

		boolean flag = false;

		while (!flag) {
			flag = true;
			for (int j = 0; j < count; j++) {

				flag = flag && list.get(j).isReady;

			}
		}
		service.shutdown();

		double[] temp = new double[n];
		// Merge i joins the sorted prefix 0..start-1 with chunk i, the min clamping the shorter
		// final chunk; with 3 chunks the prefixes merged hold 1,000,000 and then 2,000,000 values.
		for (int i = 1; i <= count - 1; i++) {

			int start = i * chunkSize;

			mergeTwoArray(temp, a, 0, start - 1,
					Math.min(a.length - 1, start + chunkSize - 1));

		}

	}

	// 对指定区间排序。
	private class Mythread implements Runnable {
		int rangeStart, rangeEnd;
		volatile boolean isReady = false;

		public Mythread(int n, int m) {
			this.rangeStart = n;
			this.rangeEnd = m;
		}

		public void run() {

			Arrays.sort(a, rangeStart, rangeEnd);
			isReady = true;
		}

	}

	public static void mergeTwoArray(double[] temp, double[] a,
			int indexLeftStart, int indexLeftStop, int indexRightStop) {

		// Merges the sorted ranges a[indexLeftStart..indexLeftStop] and
		// a[indexLeftStop+1..indexRightStop] into temp from position 0, then copies the result
		// back over the same range.
		int indexLeft = indexLeftStart, indexRight = indexLeftStop + 1, indexTemp = 0;

		while (indexLeft <= indexLeftStop && indexRight <= indexRightStop) {

			if (a[indexLeft] < a[indexRight]) {
				temp[indexTemp] = a[indexLeft];
				indexLeft++;
			} else {
				temp[indexTemp] = a[indexRight];
				indexRight++;
			}
			indexTemp++;

		}

		while (indexLeft <= indexLeftStop)
			temp[indexTemp++] = a[indexLeft++];

		while (indexRight <= indexRightStop)
			temp[indexTemp++] = a[indexRight++];
		System.arraycopy(temp, 0, a, indexLeftStart, indexRightStop
				- indexLeftStart + 1);

	}

}
