/*
 * Stores a row bitmap as runs of identical 64-bit words: indexs holds the starting word offset of
 * each run followed by a closing sentinel equal to length, and arrays holds the word repeated
 * across each run, so a finished index has one more entry in indexs than in arrays. Row r lives in
 * word r>>6 at bit (r & 63), counted from the most significant end. createLargetGroupValueIndex,
 * ORLargeGroupValueIndexs and the pairwise AND/OR merges build results by calling addValueByIndex
 * with ascending word offsets starting at 0 and then calling trim. Traversal, isOneAt and
 * get1PostionCount read the runs back out.
 */
package com.fr.bi.cube.engine.index;

import com.fr.bi.cube.engine.calculator.CalculatorTraversalAction;

/**
 * 独立索引，当行数大于一定量的时候，防止位数不够，因此单独分成long型的数组
 * 只有当有数组改变的时候增大引用，其余时候尽量直接引用
 */
public class LargeGroupValueIndex implements GroupValueIndex {
    private static final long serialVersionUID = -8004165586970861755L;
    /**
     * 索引整理的数组
     */
    protected LongList arrays;
    /**
     * 索引
     */
    protected IntList indexs;
    /**
     * 有效长度
     */
    private int length;
    /**
     * 暂时值
     */
    private transient long tempValue = 0;
    /**
     * 行数
     */
    private long rowCount;

    /**
     * Cached count of set rows below rowCount; -1 means not yet known, and get1PostionCount fills
     * it on demand.
     */
    private long onecount = -1;

    public long getRowCount() {
        return rowCount;
    }

    /**
     * Leaves both lists empty; BS_length is the word count that trim later writes as the sentinel,
     * so the caller must feed addValueByIndex from offset 0 and then call trim before the index is
     * read.
     */
    public LargeGroupValueIndex(int BS_length, long rowCount) {
        this.arrays = new LongList(1);
        this.indexs = new IntList(1);
        this.length = BS_length;
        this.rowCount = rowCount;
    }

    /**
     * 还原 上一个位置置为1，求索引。即每条记录对应一个索引
     *
     * @param values
     * @param rowCount 行数
     */

    public LargeGroupValueIndex(long[] values, long rowCount, long onecount) {
        this.arrays = new LongList();
        this.indexs = new IntList();
        // A null array leaves both lists empty, with length and rowCount at zero.
        if (values == null) {
            return;
        }
        // Run-length compresses a plain word array: each time the word changes, the previous word
        // is stored and the offset where the new run begins is recorded; e.g. values {0,0,7,7,7}
        // give arrays [0,7] and indexs [0,2,5].
        this.indexs.add(0);
        long tempValue = values[0];
        int i = 0;
        int length = values.length;
        for (; i < length; i++) {
            long value = values[i];
            if (value != tempValue) {
                arrays.add(tempValue);
                indexs.add(i);
                tempValue = value;
            }
        }
        arrays.add(tempValue);
        indexs.add(i);
        this.length = i;
        this.rowCount = rowCount;
        values = null;
        this.onecount = rowCount - onecount;
    }

    /**
     * 对外的方法，形如(0,3)的数组，表示任一行在第0个位置处，0相当于开始位置索引，3相当于结束位置索引
     *
     * @param arrayIndex long数组的索引，表示格数。
     *                   0到（具体地址）是一个格子
     * @param value      对应arrayIndex的值
     */
    public void addValueByIndex(int arrayIndex, long value) {
        // Offset 0 only opens the first run and remembers its word; nothing reaches arrays until
        // the word changes or trim runs.
        if (arrayIndex == 0) {//第一个设置为0
            this.indexs.add(0);
            this.tempValue = value;
            return;
        }
        long v = value;
        // A run is recorded only when the word differs from the open run's word, so repeated words
        // collapse; offsets skipped between calls are covered by the open run, so calls must come
        // in ascending order.
        if (v != this.tempValue) {
            arrays.add(this.tempValue);
            indexs.add(arrayIndex);
            this.tempValue = v;
        }
        return;
    }


    public boolean isAllEmpty() {
        // An index with no runs reports false, because the size test short-circuits before
        // arrays.get(0).
        return arrays.size() - 1 == 0 && arrays.get(0) == 0;
    }

    /**
     * 收尾。当索引前面是一样的末尾补上一个结尾索引
     */
    public void trim() {
        // Flushes the open run and appends length as the closing sentinel that Traversal,
        // getValueByIndex and the merges read as the end bound.
        arrays.add(this.tempValue);
        indexs.add(length);
        arrays.trimToSize();
        indexs.trimToSize();
    }

    /**
     * JOIN或者IF任意一边全部显示返回另一边。
     *
     * @param other
     * @return
     */
    public GroupValueIndex AND(GroupValueIndex other) {
        // An all-ones side returns the other operand unchanged and an all-zero side returns
        // itself, so the result can be one of the inputs rather than a new index.
        if (isAllShowLarge(this)) {
            return other;
        }
        if (isAllEmpty()) {
            return this;
        }
        if (other instanceof LargeGroupValueIndex) {
            return LargeGroupValueIndexANDLargeGroupValueIndex((LargeGroupValueIndex) other);
        }
        // Any other GroupValueIndex type does the work itself with this as the argument; a null
        // other yields this.
        if (other != null) {
            return other.AND(this);
        }
        return this;
    }

    /**
     * 与运算
     *
     * @param other
     * @return
     */

    private LargeGroupValueIndex LargeGroupValueIndexANDLargeGroupValueIndex(LargeGroupValueIndex other) {
        if (isAllShowLarge(other)) {
            return this;
        }
        if (other.isAllEmpty()) {
            return other;
        }
        int i = 0, j = 0, k = 0, a = 0;
        LargeGroupValueIndex second = other;
        LargeGroupValueIndex newBs = new LargeGroupValueIndex(this.length, this.rowCount);
        int size1 = indexs.size(), size2 = second.indexs.size();
        long value = 0, d;
        // Walks both run-start lists like a merge: when one side starts a run, the other side's
        // current run is the one that began just before, hence the j - 1 and i - 1 lookups.
        // Example: starts [0,2,5] with words [A,B] and starts [0,3,5] with words [C,D] emit A&C at
        // 0, B&C at 2 and B&D at 3; both then reach 5 and trim closes the result.
        while (i < size1 && j < size2) {
            a = indexs.get(i);
            k = second.indexs.get(j);
            if (a < k) {
                //i是前一组的，所以直接+=i
                d = arrays.get(i) & second.arrays.get(j - 1);
                newBs.addValueByIndex(a, d);
                i++;

            } else if (a > k) {
                d = second.arrays.get(j) & arrays.get(i - 1);
                newBs.addValueByIndex(k, d);
                j++;
            } else {
                // The walk is closed only when both sentinels meet here, so both indexes need the
                // same length for newBs to be trimmed.
                if (a == length) {
                    newBs.trim();//末尾了，收尾
                } else {
                    newBs.addValueByIndex(a, arrays.get(i) & second.arrays.get(j));
                }
                i++;
                j++;
            }
        }
        return newBs;
    }

    /**
     * 全是1，全显示
     *
     * @return
     */
    static boolean isAllShowLarge(LargeGroupValueIndex bs) {
        // All-ones means a single run whose word is -1, so every bit is set, including bits past
        // rowCount in the last word.
        return bs.arrays.size() == 1 && bs.arrays.get(0) == -1;
    }

    /**
     * 往左移的时候会将数据减位，所以将最后一位填充完整
     *
     * @param shift numberOfSlots << leg
     */
    public void setLastPositionValue(int shift) {
        int end = arrays.size();
        long bstemp = arrays.get(end - 1);
        long value = bstemp << shift;
        // A word that the shift leaves unchanged, such as 0 or a shift of 0, needs no update.
        if (bstemp == value) {
            return;
        }

        int ends = indexs.size();
        // If the final run spans one word, that word is overwritten in place; otherwise the last
        // word is split off as its own run. Example: starts [0,10] with length 10 become starts
        // [0,9,10] and words [w, w<<shift].
        if (length == 1 || indexs.get(ends - 1) - indexs.get(ends - 2) == 1) {
            arrays.set(arrays.size() - 1, value);
        } else {

            arrays.add(value);
            indexs.add(length);
            indexs.set(ends - 1, length - 1);


        }
        return;
    }

    /**
     * Size.
     *
     * @return the int
     */
    public int size() {

        return length;
    }

    /**
     * 遍历，循环指定方法
     *
     * @param ta 遍历时对每个为1的位置执行的动作
     */
    public void Traversal(final TraversalAction ta) {
        int j = 0;
        byte[] temp_bs = new byte[64];
        long k = 0;
        for (int i = 0; i < length; i++) {
            boolean jump_index = false;
            // A run change is seen when the next run start is at or below the current word; j
            // moves at most one run per word, which relies on every run covering at least one
            // word.
            if (indexs.get(j + 1) <= i) {
                j++;
                jump_index = true;
            }
            int temp = (i << 6);
            // On a new run or the first word, the word is decoded from its top bit down by testing
            // the sign and shifting left, so bit m is row i*64 + m; e.g. word 0x8000000000000001
            // at word 2 reports rows 128 and 191.
            if (jump_index == true || i == 0) {
                k = arrays.get(j);
                for (int m = 0; m < 64; m++) {
                    if (k < 0) {
                        ta.actionPerformed(temp + m);
                        temp_bs[m] = 1;
                    } else {
                        temp_bs[m] = 0;
                    }
                    k = k << 1;
                }
            } else {
                // Later words of the same run replay the cached bit pattern without decoding
                // again; set bits past rowCount in the last word are reported too.
                for (int m = 0; m < 64; m++) {
                    if (temp_bs[m] == 1) {
                        ta.actionPerformed(temp + m);
                    }
                }
            }
        }
    }


    /**
     * 创建全有索引
     *
     * @param rowCount
     * @return
     */
    public static LargeGroupValueIndex createAllShowIndex(long rowCount) {
        // Word count is rowCount / 64 rounded up, e.g. 130 rows need 3 words; the whole range is
        // one run of -1.
        long n = rowCount % 64 == 0 ? rowCount / 64 : rowCount / 64 + 1;
        int size = (int) (n);
        LargeGroupValueIndex bs = new LargeGroupValueIndex(size, rowCount);
        bs.indexs.add(0);
        bs.indexs.add(size);
        bs.indexs.trimToSize();
        bs.arrays.add(-1L);
        bs.arrays.trimToSize();
        // The count is rowCount even though the last word's padding bits are set, matching
        // get1PostionCount, which ignores rows at or past rowCount.
        bs.onecount = rowCount;
        return bs;
    }

    /**
     * 创建全无索引
     *
     * @param rowCount
     * @return
     */
    public static LargeGroupValueIndex createAllEmptyIndex(long rowCount) {
        long n = rowCount % 64 == 0 ? rowCount / 64 : rowCount / 64 + 1;
        int size = (int) (n);
        LargeGroupValueIndex bs = new LargeGroupValueIndex(size, rowCount);
        bs.indexs.add(0);
        bs.indexs.add(size);
        bs.indexs.trimToSize();
        bs.arrays.add(0L);
        bs.arrays.trimToSize();
        bs.onecount = 0;
        return bs;
    }


    /**
     * 显示。
     *
     * @param location the location
     * @return true, if successful
     */
    public boolean isOneAt(int location) {
        // Shifting the word left by the in-word position moves that bit to the sign position; e.g.
        // location 70 reads word 1 shifted by 6.
        int wordNum = location >> 6;
        long value = getValueByIndex(wordNum);
        long thisOne = value << (location & 0x3f);
        return thisOne < 0;
    }

    /**
     * 取指定位置值。
     *
     * @param wordNum
     * @return 二分查找，效率快![索引]
     */
    private long getValueByIndex(int wordNum) {
        //二分查找
        int length = arrays.size();
        int start = 0;
        int end = length - 1;
        long value = 0;
        int[] index = indexs.toArray();
        // Run middle covers words index[middle] up to but excluding index[middle + 1], which
        // exists because the sentinel follows the last run; a word outside 0..length-1 matches no
        // run and yields 0.
        while (start <= end) {
            int middle = (start + end) >> 1;
            if (wordNum >= index[middle] && wordNum < index[middle + 1]) {
                value = arrays.get(middle);
                break;
            }
            if (wordNum > index[middle]) {
                start = middle + 1;
            } else if (wordNum <= index[middle]) {
                end = middle - 1;
            }

        }
        return value;
    }

    /**
     * 非运算
     *
     * @return
     */
    public GroupValueIndex NOT() {
        LargeGroupValueIndex bs = new LargeGroupValueIndex(this.size(), rowCount);
        LongList arrays = bs.arrays;
        // The result holds the same run-start list object as this index, since complementing words
        // leaves run boundaries unchanged; a change made to that list through either index shows
        // in both.
        bs.indexs = this.indexs;
        bs.rowCount = this.rowCount;
        if (onecount != -1) {

            // The set-row count carries over only when already known; otherwise it stays -1.
            bs.onecount = rowCount - this.onecount;
        }
        bs.length = this.length;
        //只有这块是比较耗时的了。
        int length = this.arrays.size();
        // Adding at position i appends, because the new list grows in step; complementing also
        // sets padding bits past rowCount.
        for (int i = 0; i < length; i++) {
            arrays.add(i, ~this.arrays.get(i));
        }
        return bs;
    }

    /**
     * 创建LargetGroupValueIndex
     * 将后面的位置信息的格式进行筛选
     */
    public static LargeGroupValueIndex createLargetGroupValueIndex(long row_count, int[] posarray) {
        // m is row_count / 64 rounded up; e.g. 705 rows give 11 full words plus one partial, so m
        // = 12.
        int k = (int) (row_count % 64);
        int m = (int) (row_count >> 6);
        if (k != 0) {
            m++;
        }
        LargeGroupValueIndex bs = new LargeGroupValueIndex(m, row_count);
        int len = posarray.length;
        // No positions gives a single zero run once trim runs.
        if (len == 0) {
            bs.addValueByIndex(0, 0);
        } else {
            IntList indexs = new IntList(1);
            LongList array = new LongList(1);
            // First pass groups positions by word: a position opens an entry when its word differs
            // from the last entry's, otherwise its bit is added into that mask, so positions must
            // be ascending without repeats.
            for (int i = 0; i < len; i++) {
                int pos = posarray[i];
                int n = pos >> 6;    //相当于n = pos/64;    
                // Position 0 of a word maps to its top bit, matching isOneAt; position 85 lands in
                // word 1, 21 bits below the top.
                long one = 0x8000000000000000l >>> (pos & 0x3f);
                if (i == 0 || indexs.getLastValue() != n) {//当indexs层还没有遍历到这个格子的时候,即类似1 4 6,3 4 6,8 9 10
                    indexs.add(n);
                    array.add(one);
                } else {//如果遍历过这个格子，类似1 3 4 6
                    array.setLastValue(array.getLastValue() + one);
                }
            }

            //该字段用来存储上一个格子遍历到的序号。
            int lastn = 0;
            int indexsLen = indexs.size();
            // Emits a zero run at 0 if the first set word is later, a zero run after each gap,
            // each mask, and a trailing zero run if words remain; with 705 rows and position 85
            // this gives starts [0,1,2,12] and words [0, mask, 0].
            for (int i = 0; i < indexsLen; i++) {
                int n = indexs.get(i);
                long one = array.get(i);
                if (i == 0 && n > 0) {
                    bs.addValueByIndex(0, 0);
                } else {
                    if (n > lastn + 1) {
                        bs.addValueByIndex(lastn + 1, 0);
                    }
                }

                bs.addValueByIndex(n, one);
                lastn = n;
            }
            if (lastn + 1 < m) {
                bs.addValueByIndex(lastn + 1, 0);
            }

        }
        bs.trim();
        return bs;
    }

    public static void main(String[] args) {
        // Prints the first run's word for three position lists over 705 rows; for position 0 that
        // word has only its top bit set, so it prints Long.MIN_VALUE.
        LargeGroupValueIndex largegroupValueIndex = createLargetGroupValueIndex(705, new int[]{59, 123, 446, 447, 510, 511, 574, 575, 638, 639, 702, 703});
        System.out.println(largegroupValueIndex.arrays.get(0));
        largegroupValueIndex = createLargetGroupValueIndex(705, new int[]{0});
        System.out.println(largegroupValueIndex.arrays.get(0));

        largegroupValueIndex = createLargetGroupValueIndex(705, new int[]{85});
        System.out.println(largegroupValueIndex.arrays.get(0));


    }

    /**
     * Traversal
     *
     * @param ta 遍历动作，返回true时中止遍历
     */
    public void BrokenableTraversal(final BrokenTraversalAction ta) {
        byte[] temp_bs = new byte[64];
        long k = 0;
        int j = 0;
        // Same run-by-run decoding and bit cache as Traversal, except the walk ends at the first
        // row for which the action returns true.
        for (int i = 0; i < length; i++) {
            boolean jump_index = false;
            if (indexs.get(j + 1) <= i) {
                j++;
                jump_index = true;
            }
            int temp = (i << 6);
            if (jump_index == true || i == 0) {
                k = arrays.get(j);
                for (int m = 0; m < 64; m++) {
                    if (k < 0) {
                        if (ta.actionPerformed(temp + m)) {
                            return;
                        }
                        temp_bs[m] = 1;
                    } else {
                        temp_bs[m] = 0;
                    }
                    k = k << 1;
                }
            } else {
                for (int m = 0; m < 64; m++) {
                    if (temp_bs[m] == 1) {
                        if (ta.actionPerformed(temp + m)) {
                            return;
                        }
                    }
                }
            }
        }
    }

    public static LargeGroupValueIndex ORLargeGroupValueIndexs(LargeGroupValueIndex[] array) {
        int size = array.length;
        if (size == 0) {
            return null;
        }
        LargeGroupValueIndex first = array[0];
        int len = first.size();
        LargeGroupValueIndex register = new LargeGroupValueIndex(len, first.getRowCount());
        int[] nums = new int[size];
        // ORs word by word across all inputs: nums[k] tracks input k's current run and only moves
        // forward, and the inner loop stops once the word is all ones. The first input's word
        // count and rowCount are used, so all inputs need the same length; addValueByIndex
        // regroups equal neighbouring words into runs.
        for (int i = 0; i < len; i++) {
            long temp = 0;
            for (int k = 0; k < size; k++) {
                LargeGroupValueIndex bs = array[k];
                //如果该位置应该+1
                while (bs.indexs.get(nums[k] + 1) <= i) {
                    nums[k]++;
                }
                temp = temp | bs.arrays.get(nums[k]);
                if (temp == -1) {
                    break;
                }
            }
            register.addValueByIndex(i, temp);
        }
        register.trim();
        return register;
    }


    /**
     * join中是否有一方是全部都显示
     *
     * @param other
     * @return
     */
    public GroupValueIndex OR(GroupValueIndex other) {
        // Mirrors the AND shortcuts: an all-zero side returns the other operand and an all-ones
        // side returns itself.
        if (isAllEmpty()) {
            return other;
        }
        if (isAllShowLarge(this)) {
            return this;
        }
        if (other instanceof LargeGroupValueIndex) {
            return LargeGroupValueIndexORLargeGroupValueIndex((LargeGroupValueIndex) other);
        }
        if (other != null) {
            return other.OR(this);
        }
        return this;
    }

    /**
     * 或运算
     *
     * @param other
     * @return
     */

    private LargeGroupValueIndex LargeGroupValueIndexORLargeGroupValueIndex(LargeGroupValueIndex other) {
        if (other.isAllEmpty()) {
            return this;
        }
        if (isAllShowLarge(other)) {
            return other;
        }
        int i = 0, j = 0, k = 0, a = 0;
        LargeGroupValueIndex second = other;
        LargeGroupValueIndex newBs = new LargeGroupValueIndex(this.length, this.rowCount);
        int size1 = indexs.size(), size2 = second.indexs.size();
        long value = 0, d;
        // Same merge walk as the AND case with | in place of &, including the same equal-length
        // requirement for trim to run.
        while (i < size1 && j < size2) {
            a = indexs.get(i);
            k = second.indexs.get(j);
            if (a < k) {
                //i是前一组的，所以直接+=i
                d = arrays.get(i) | second.arrays.get(j - 1);
                newBs.addValueByIndex(a, d);
                i++;

            } else if (a > k) {
                d = second.arrays.get(j) | arrays.get(i - 1);
                newBs.addValueByIndex(k, d);
                j++;
            } else {
                if (a == length) {
                    newBs.trim();//末尾了，收尾
                } else {
                    newBs.addValueByIndex(a, arrays.get(i) | second.arrays.get(j));
                }
                i++;
                j++;
            }
        }


        return newBs;
    }

    public long get1PostionCount() {
        // Counted once by traversal and cached; rows at or past rowCount are skipped so padding
        // bits in the last word are not counted, and the count passes through a double before
        // being stored.
        if (onecount == -1) {
            CalculatorTraversalAction cta = new CalculatorTraversalAction() {
                public long count = 0;

                @Override
                public void actionPerformed(int row) {
                    if (row < LargeGroupValueIndex.this.rowCount) {
                        count++;
                    }

                }


                public double getCalculatorValue() {
                    return count;
                }
            };
            Traversal(cta);
            onecount = new Double(cta.getCalculatorValue()).longValue();
        }
        return onecount;
    }

}
