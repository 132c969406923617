/*
 * Holds a row set as a plain bitmap of 64-bit words, where row r is bit (63 - r % 64) of word r /
 * 64, so the top bit of each word is its lowest row. AND, OR, NOT and the static Or build new
 * indexes word by word; against another SmallGroupValueIndex they combine arrays directly, and
 * against LargeGroupValueIndex they walk its run lists, where indexs holds each run's first word
 * and arrays its word value. Results that come out all-empty or all-ones, and mostly-zero AND
 * results, are returned as LargeGroupValueIndex instances instead. The set-bit count is computed
 * lazily by get1PostionCount and cached in onecount, while Traversal, BrokenableTraversal and
 * isOneAt read the same top-bit-first layout.
 */
package com.fr.bi.cube.engine.index;

public class SmallGroupValueIndex implements GroupValueIndex {
    private static final long serialVersionUID = -7735494022451553810L;
    protected long[] array;
    /**
     * True from construction until addValueByIndex stores a nonzero word; AND reads it to return
     * early without touching the arrays.
     */
    private volatile boolean isAllEmpty;

    @Override
    public long getRowCount() {
        return rowCount;
    }

    private long rowCount;

    /**
     * -1 means the set-bit count has not been computed yet; any other value is the cached result
     * of get1PostionCount.
     */
    private long onecount = -1;

    public SmallGroupValueIndex(int size, long rowCount) {
        array = new long[size];
        this.rowCount = rowCount;
        setAllEmpty(true);
    }

    @Override
    public GroupValueIndex AND(GroupValueIndex target) {
        // An empty left side makes any AND empty, so this same instance is returned instead of a
        // new one.
        if (isAllEmpty()) {
            return this;
        }
        if (target instanceof SmallGroupValueIndex) {
            if (target.isAllEmpty()) {
                return target;
            }
            // The loop runs over this.array.length, so the target's array must have at least as
            // many words.
            long[] targetarray = ((SmallGroupValueIndex) target).array;
            int length = this.array.length;
            SmallGroupValueIndex result = new SmallGroupValueIndex(length, rowCount);
            long[] resultarray = result.array;
            int emptycount = 0;
            for (int i = 0; i < length; i++) {
                resultarray[i] = this.array[i] & targetarray[i];
                if (resultarray[i] == 0) {
                    emptycount++;
                }
            }
            if (emptycount == length) {
                return LargeGroupValueIndex.createAllEmptyIndex(rowCount);
            }
            // When more than 62.5% of the words are zero, for example 11 of 16, the result is
            // handed to LargeGroupValueIndex with its zero-row count.
            if ((float) emptycount / length > 0.625) {
                return new LargeGroupValueIndex(resultarray, rowCount, rowCount - result.get1PostionCount());
            }
            result.setAllEmpty(emptycount == length);
            // onecount is left unset so get1PostionCount counts the set bits on demand.
            result.onecount = -1;
            return result;
        } else if (target instanceof LargeGroupValueIndex) {
            LargeGroupValueIndex largegvi = (LargeGroupValueIndex) target;

            // An all-ones target leaves this index unchanged, so it is returned as is.
            if (LargeGroupValueIndex.isAllShowLarge(largegvi)) {
                return this;
            }
            if (largegvi.isAllEmpty()) {
                return largegvi;
            }
            int length = this.array.length;
            IntList indexs = largegvi.indexs;
            LongList arrays = largegvi.arrays;

            LargeGroupValueIndex result = new LargeGroupValueIndex(length, rowCount);
            boolean isall = false;
            int index = 0;
            long v = 0;
            for (int i = 0; i < length; i++) {
                // indexs.get(index + 1) is the first word of the next run; once i reaches it the
                // cursor steps into that run, at most one step per word, so every word is ANDed
                // with the value of the run it falls in.
                if (indexs.get(index + 1) <= i) {
                    index++;
                }
                v = arrays.get(index) & this.array[i];
                result.addValueByIndex(i, v);
                if (!isall && v != 0) {
                    isall = true;
                }
            }
            result.trim();
            return result;
        }
        return this;
    }


    public boolean isAllEmpty() {
        return isAllEmpty;
    }

    @Override
    public void addValueByIndex(int index, long value) {
        array[index] = value;
        if (value != 0) {
            isAllEmpty = false;
        }
    }

    @Override
    public void setLastPositionValue(int lastsize) {
        // Moves the last word's low bits up to its top, where row positions start; for example
        // lastsize 60 puts the old lowest 4 bits into the top 4 positions, the rows 0 to 3 of that
        // word.
        array[array.length - 1] <<= lastsize;
    }

    @Override
    public void trim() {
    }

    @Override
    public int size() {
        return array.length;
    }

    public void setAllEmpty(boolean isAllEmpty) {
        this.isAllEmpty = isAllEmpty;
    }

    @Override
    public void Traversal(TraversalAction ta) {
        long j;
        for (int i = 0, len = size(); i < len; i++) {
            if (array[i] == 0) {
                continue;
            }
            // i << 6 is the row held by word i's top bit; for example word 2 covers rows 128 to
            // 191.
            int offset = i << 6;
            j = array[i];
            for (int k = 0; k < 64; k++) {
                // A negative value means the current top bit is set; shifting left by one moves
                // the next row's bit into the sign position, so rows are reported in ascending
                // order.
                if (j < 0) {
                    ta.actionPerformed(offset + k);
                }
                j <<= 1;
            }
        }
    }

    @Override
    public boolean isOneAt(int index) {
        // For index 70 this reads word 1 and shifts it left by 6, so the sign bit then holds the
        // original bit 57, which is row 70.
        int arrayindex = index >> 6;
        long l = array[arrayindex];
        int k = index & 63;
        l <<= k;
        return l < 0;
    }

    @Override
    public GroupValueIndex OR(GroupValueIndex target) {
        if (target instanceof SmallGroupValueIndex) {
            long[] targetarray = ((SmallGroupValueIndex) target).array;
            int length = this.array.length;
            SmallGroupValueIndex result = new SmallGroupValueIndex(length, rowCount);
            long[] resultarray = result.array;
            int onecount = 0;
            boolean isempty = true;
            for (int i = 0; i < length; i++) {
                resultarray[i] = this.array[i] | targetarray[i];
                // Counts words that are all ones; when every word is, the result is replaced by
                // the all-show index.
                if (resultarray[i] == -1) {
                    onecount++;
                }
                if (resultarray[i] != 0) {
                    isempty = false;
                }
            }
            if (onecount == length) {
                return LargeGroupValueIndex.createAllShowIndex(length);
            }
            result.setAllEmpty(isempty);
            result.onecount = -1;
            return result;
        } else if (target instanceof LargeGroupValueIndex) {
            LargeGroupValueIndex targetarray = (LargeGroupValueIndex) target;
            int length = this.array.length;
            IntList indexs = targetarray.indexs;
            LongList arrays = targetarray.arrays;
            LargeGroupValueIndex result = new LargeGroupValueIndex(length, rowCount);
            int index = 0;
            long v = 0;
            for (int i = 0; i < length; i++) {
                if (indexs.get(index + 1) <= i) {
                    index++;
                }
                // Every word is written, with no early exit, since an OR with a run value can only
                // add rows.
                v = arrays.get(index) | this.array[i];
                result.addValueByIndex(i, v);
            }
            result.trim();
            return result;
        }
        return this;
    }

    @Override
    public void BrokenableTraversal(BrokenTraversalAction bta) {
        long j;
        for (int i = 0, size = size(); i < size; i++) {
            if (array[i] == 0) {
                continue;
            }
            int offset = i << 6;
            j = array[i];
            for (int k = 0; k < 64; k++) {
                if (j < 0) {
                    // A true return from the action ends the whole traversal at once, including
                    // the outer loop over words.
                    if (bta.actionPerformed(offset + k)) {
                        return;
                    }
                }
                j <<= 1;
            }
        }
    }

    public void clear() {
        // After this any method that reads array throws NullPointerException.
        array = null;

    }

    @Override
    public GroupValueIndex NOT() {
        SmallGroupValueIndex gvi = new SmallGroupValueIndex(size(), rowCount);
        long[] not = gvi.array;
        boolean all = true;
        for (int i = 0, size = size(); i < size; i++) {
            not[i] = ~array[i];
            // The result is empty only when every original word was all ones.
            if (not[i] != 0) {
                all = false;
            }
        }
        gvi.isAllEmpty = all;
        return gvi;
    }

    /**
     * ORs any number of small indexes in one pass over the words and returns null for an empty
     * input; word count and rowCount come from the first element, so every other input needs at
     * least that many words.
     */
    public static GroupValueIndex Or(SmallGroupValueIndex[] smallgvis) {
        int length = smallgvis.length;
        if (length == 0) {
            return null;
        }
        SmallGroupValueIndex first = smallgvis[0];
        int size = first.size();
        SmallGroupValueIndex result = new SmallGroupValueIndex(size, first.getRowCount());
        int onecount = 0;
        boolean isempty = true;
        for (int i = 0; i < size; i++) {
            for (int j = 0; j < length; j++) {
                result.array[i] |= smallgvis[j].array[i];
                // A word that is already all ones cannot change, so the remaining inputs are
                // skipped for it.
                if (result.array[i] == -1) {
                    break;
                }
            }
            if (result.array[i] == -1) {
                onecount++;
            }
            if (result.array[i] != 0) {
                isempty = false;
            }
        }
        if (onecount == size) {
            return LargeGroupValueIndex.createAllShowIndex(size);
        }
        // As in OR, the set-bit count is left for get1PostionCount to compute.
        result.onecount = -1;
        result.setAllEmpty(isempty);
        return result;
    }

    public static void main(String[] args) {
        // Fills 4194304 words, which is 268435456 bits, with i >> 8 and prints how long
        // get1PostionCount takes to count them.
        SmallGroupValueIndex test = new SmallGroupValueIndex(4194304, 268435456);
        for (int i = 0; i < test.array.length; i++) {
            test.array[i] = i >> 8;
        }
        System.out.println(268435456);
        long time = System.currentTimeMillis();
        System.out.println(test.get1PostionCount());
        System.out.println(System.currentTimeMillis() - time);
    }


    public long get1PostionCount() {
        // The count is cached on first call; addValueByIndex does not reset it, so words changed
        // later are not reflected.
        if (onecount == -1) {
            long count = 0;
            for (int i = 0, size = array.length; i < size; i++) {
                long v = array[i];
                if (v == 0) {
                    continue;
                }
                // A word of all ones adds 64 at once without the bit loop.
                if (v == -1) {
                    count += 64;
                    continue;
                }
                long m = v;
                int os = 0;

                // Counts bits by testing the sign and shifting left; for example
                // 0x8000000000000001 adds 2.
                for (int j = 0; j < 64; j++) {
                    if (m < 0) {
                        os++;
                    }
                    m <<= 1;
                }
                count += os;
            }
            onecount = count;
        }
        return onecount;
    }

}
