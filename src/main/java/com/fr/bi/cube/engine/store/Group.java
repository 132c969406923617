/*
 * Builds a tree of grouped nodes over an ordered list of column keys and computes its summaries on
 * a dedicated worker thread. The constructor starts the worker, which waits on its own monitor.
 * executor() and reCalculate() hand it a target key, notify it, and then block on the Group
 * monitor until the rounds counter changes. During a round the worker walks the columns
 * recursively, ANDs each value's row index with its parent's, links siblings, runs the collected
 * calculators through CubeUtils.calculateThreads and then replaces root. The second constructor
 * shares another group's tree and regroups it only from startIndex on.
 */
package com.fr.bi.cube.engine.store;

import com.fr.base.FRContext;
import com.fr.bi.cube.engine.calculator.key.BITargetKey;
import com.fr.bi.cube.engine.index.GroupValueIndex;
import com.fr.bi.cube.engine.index.LargeGroupValueIndex;
import com.fr.bi.cube.engine.index.base.DateKeyRange;
import com.fr.bi.cube.engine.index.collection.CubeCollectionGetter;
import com.fr.bi.cube.engine.index.loader.CubeIndexLoader;
import com.fr.bi.cube.engine.index.loader.TableIndex;
import com.fr.bi.cube.engine.io.CubeUtils;
import com.fr.bi.cube.engine.result.Node;
import com.fr.bi.cube.engine.store.colrelation.ColumnRelation;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Set;

public class Group {

	/**
	 * Worker thread; its monitor guards the handoff of key, startIndex and root between callers
	 * and the worker.
	 */
	private ExecutorThread executor;
	/**
	 * Tree that callers read; the worker swaps in a freshly built tree at the end of each round.
	 */
	private volatile Node root;
	private int len;
	/**
	 * Target keys whose summaries are already attached to root; executor() checks it so base
	 * summary data is added only once per key.
	 */
	private Set existed_sumIndex;
	/**
	 * True while the worker sits in wait(); callers spin on it before handing over work.
	 */
	private volatile boolean isSleeped;
	/**
	 * When true and a built root exists, executor() answers from the cached tree instead of waking
	 * the worker; the derived constructor sets it false so the first call rebuilds.
	 */
	private volatile boolean calculateFromBegin = true;
	// 执行线程做完的轮数; 调用方等到它变了才取结果, 先做完的一轮的唤醒不会丢
	private volatile long rounds;
	private ColumnKey[] column;

	public Group(ColumnKey[] column) {
		this.column = column;
		this.len = column.length;
		existed_sumIndex = new HashSet(2);
		try {
			run();
		} catch (Exception e) {
			FRContext.getLogger().error(e.getMessage(), e);
		}
	}

	/**
	 * Spins until the previous group's worker is idle, so its root is not taken mid-round, then
	 * shares that tree. For example, startIndex 1 with 3 columns keeps copies of the level-0 nodes
	 * and regroups levels 1 and 2 under each copy.
	 */
	public Group(int startIndex, Group pre, ColumnKey[] column) {
		this(column);
		while (!pre.isSleeped) {
			// 等待正确的到达一个wait阶段
			try {
				Thread.sleep(1);
			} catch (InterruptedException e) {
			}
		}
		this.root = pre.root;
		executor.startIndex = startIndex;
		calculateFromBegin = false;
	}

	/**
	 * 构建关系
	 * 
	 * @return
	 */
	private FilterForSave createColumnRelation() {
		int length = column.length;
		ColumnRelation[] relations = new ColumnRelation[length];
		DateKeyRange[] ranges = new DateKeyRange[length];
		for (int i = 0; i < length; i++) {

			relations[i] = ColumnRelation.ALLRELATION;
		}
		return new FilterForSave(relations, ranges);
	}

	private class FilterForSave {
		private ColumnRelation[] relation;
		private DateKeyRange[] range;

		private FilterForSave(ColumnRelation[] relation, DateKeyRange[] range) {
			this.relation = relation;
			this.range = range;
		}
	}

	private void run() throws Exception {
		executor = new ExecutorThread();
		executor.start();

	}

	private class ExecutorThread extends Thread {

		private volatile int startIndex;
		private volatile BITargetKey key;

		/**
		 * A node at depth d ends up holding only the rows that match all d values on its path,
		 * because each child index is the parent's index ANDed with the value's index. At depth
		 * len one summary calculator is added to col for each leaf. A value whose index is null or
		 * empty is kept only if that column's relation accepts its value path.
		 */
		private void getSumIndexs(int columindex, Node node, List col,
				CubeCollectionGetter ran, ColumnRelation[] relations,
				DateKeyRange[] ranges, TableIndex index) {
			if (len == columindex) {
				if (this.key != null) {
					col.add(key.createSumaryCalculator(index, node, ran));
				}
				return;
			}
			Iterator it = column[columindex].createValueMapIterator(
					key.createKey(), ranges[columindex]);
			if (it == null) {
				return;
			}
			Node pre = null;
			while (it.hasNext()) {
				Map.Entry e = (Map.Entry) it.next();
				Object v = e.getKey();
				GroupValueIndex gvi = (GroupValueIndex) e.getValue();
				GroupValueIndex current = node.getIndex();
				// If either index is null, the child gets a null index, which then goes through
				// the relation check below.
				if (current != null && gvi != null) {
					gvi = current.AND(gvi);
				} else {
					gvi = null;
				}
				Node t = new Node(column[columindex], v);
				t.setIndex(gvi);
				if (gvi == null || gvi.isAllEmpty()) {
					/** 判断剩下相关表的数据 */
					Object[] vs = new Object[columindex + 1];
					// Fills the path from the new value back to the root: with columindex 2,
					// vs[2]=v, vs[1]=node data and vs[0]=the parent's data.
					int pos = columindex;
					vs[pos--] = v;
					Node temp = node;
					while (pos > -1) {
						vs[pos--] = temp.getData();
						temp = temp.getParent();
					}
					if (!relations[columindex].showValue(vs)) {
						continue;
					}
				}
				node.addChild(t);
				getSumIndexs(columindex + 1, t, col, ran, relations, ranges,
						index);
				// 结束了还没子结点的话,添加一个空的节点作为子节点
				if (columindex != len - 1 && t.getChildLength() == 0) {
					t.addChild(createEmptyChild(key, columindex + 1));
				}
				// Siblings are linked in the iterator's order, which carries the column's sort.
				if (pre != null) {
					CubeUtils.setSibing(pre, t);
				}
				pre = t;
			}
		}

		/**
		 * Builds a chain of empty-string nodes from columindex through the last column, e.g.
		 * columindex 1 with len 3 yields two nested nodes.
		 */
		private Node createEmptyChild(BITargetKey key, int columindex) {
			if (columindex == len - 1) {
				return new Node(column[columindex], "");
			}
			Node t = new Node(column[columindex], "");
			t.addChild(createEmptyChild(key, columindex + 1));
			return t;
		}

		/**
		 * Above startIndex it copies the existing tree node by node, data and index, into parent
		 * and relinks siblings among the copies. Once the depth reaches startIndex it regroups
		 * under the copy with getSumIndexs; at that point columindex equals startIndex.
		 */
		private void createSumNode(int columindex, Node node, List col,
				CubeCollectionGetter ran, ColumnRelation[] relations,
				DateKeyRange[] ranges, TableIndex index, Node parent) {
			if (columindex >= startIndex) {
				getSumIndexs(startIndex, parent, col, ran, relations, ranges,
						index);
				if (parent.getChildLength() == 0) {
					// Sum数据为空的状态下,需要有个子节点
					Node emp = createEmptyChild(key, columindex);
					parent.addChild(emp);
				}
			} else {
				Node pre = null;
				for (int i = 0, len = node.getChildLength(); i < len; i++) {
					Node t = node.getChild(i);
					Node copy = new Node(t, t.getData());
					copy.setIndex(t.getIndex());
					parent.addChild(copy);
					createSumNode(columindex + 1, t, col, ran, relations,
							ranges, index, copy);
					if (pre != null) {
						CubeUtils.setSibing(pre, copy);
					}
					pre = copy;
				}
			}
		}

		/**
		 * The worker holds its own monitor for the whole loop, and wait() releases it so callers
		 * can set key. A wake with no key still reaches finally and bumps rounds, so waiters
		 * return.
		 */
		public void run() {
			synchronized (this) {
				while (true) {
					try {
						isSleeped = true;
						this.wait();
						isSleeped = false;
						if (key == null) {
							continue;
						}
						final List col = new ArrayList();
						FilterForSave ffs = createColumnRelation();
						ColumnRelation[] relations = ffs.relation;
						DateKeyRange[] ranges = ffs.range;
						key.calculateFilterIndex();
						CubeCollectionGetter ran = key
								.createGroupValueMap();
						TableIndex ti = CubeIndexLoader.getInstance()
								.getTableIndex(key);

						// With no columns, one calculator runs against root itself.
						if (column.length == 0) {
							col.add(key.createSumaryCalculator(ti, root, ran));
						} else {
							// The new tree is built under temp and assigned to root only when
							// complete.
							Node temp = new Node(root, root.getData());
							temp.setIndex(root.getIndex());
							createSumNode(0, root, col, ran, relations,
									ranges, ti, temp);
							root = temp;
						}
						CubeUtils.calculateThreads(col);
						// Resetting these makes the next executor() call take the cached path.
						startIndex = 0;
						key = null;
						calculateFromBegin = true;
					} catch (InterruptedException e) {
						// release() interrupts the wait, which ends the thread.
						return;
					} catch (Exception e) {
						FRContext.getLogger().error(e.getMessage(), e);
					} finally {
						// 每一轮结束都唤醒等待结果的调用方
						synchronized (Group.this) {
							rounds++;
							Group.this.notifyAll();
						}
					}
				}
			}
		}
	}

	/**
	 * 
	 * @param key
	 *            汇总的ID
	 * @return
	 */
	public Node executor(int index, BITargetKey key, int headcut, int tailcut) {
		while (!isSleeped) {
			try {
				Thread.sleep(1);
			} catch (InterruptedException e1) {
			}
		}
		if (calculateFromBegin && root != null
				&& (root.getChildLength() != 0 || len == 0)) {
			// 这边必须等到返回来才开始做,所以这边需要同步一下
			synchronized (executor) {
				// A null key gets a head cut, and a tail cut only once some key has been
				// registered.
				if (key == null) {
					if (existed_sumIndex.size() == 0) {
						return root.sumary(key, len).exclude_head(headcut);
					}
					return root.sumary(key, len).exclude_head(headcut)
							.exclude_tail(tailcut, len);
				}
				/** 判断是不是已经加上去了 */
				BITargetKey k = null;
				// k stays null for an already-seen key, so addBaseSummaryData receives null
				// instead of a second copy.
				if (!existed_sumIndex.contains(key)) {
					k = key;
					existed_sumIndex.add(key);
				}
				return root.addBaseSummaryData(k, len).sumary(key, len)
						.exclude_head(headcut).exclude_tail(tailcut, len);
			}
		}
		// 这边被唤醒的时侯才开始做
		long round;
		synchronized (executor) {
			round = rounds;
			executor.key = key;
			// On the first call root covers every row of the key's table.
			if (root == null) {
				root = new Node(null, null);
				TableIndex ti = CubeIndexLoader.getInstance().getTableIndex(
						key);
				root.setIndex(LargeGroupValueIndex.createAllShowIndex(ti
						.getRowCount()));
				executor.startIndex = 0;
			}
			existed_sumIndex.add(key);
			executor.notifyAll();
		}
		try {
			synchronized (this) {
				while (rounds == round) {
					this.wait();
				}
			}
		} catch (InterruptedException e) {
			FRContext.getLogger().error(e.getMessage(), e);
		}
		return root.sumary(key, len).exclude_head(headcut).exclude_tail(tailcut, len);
	}

	/**
	 * Rebuilds from scratch using whichever registered key the iterator yields first. After that
	 * round it attaches base summary data for each remaining key and replaces the registry with
	 * the rebuilt set. It does nothing when no key is registered.
	 */
	public void reCalculate() {
		if (existed_sumIndex.size() == 0) {
			return;
		}
		BITargetKey key = (BITargetKey) existed_sumIndex.iterator().next();
		Set set = new HashSet();
		set.add(key);
		long round;
		synchronized (executor) {
			round = rounds;
			root = new Node(null, null);
			TableIndex ti = CubeIndexLoader.getInstance().getTableIndex(key);
			root.setIndex(LargeGroupValueIndex.createAllShowIndex(ti.getRowCount()));
			executor.key = key;
			executor.startIndex = 0;
			executor.notifyAll();
		}
		try {
			synchronized (this) {
				while (rounds == round) {
					this.wait();
				}
			}
			for (Object k : existed_sumIndex) {
				if (!set.contains(k)) {
					set.add(k);
					root.addBaseSummaryData((BITargetKey) k, len);
				}
			}
			existed_sumIndex = set;
		} catch (InterruptedException e) {
			FRContext.getLogger().error(e.getMessage(), e);
		}
	}
	

	public void release() {
		executor.interrupt();
		executor = null;
	}
}
