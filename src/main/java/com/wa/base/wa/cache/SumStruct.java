/*
 * Holds a running long total with a count n and a flag marking whether an aggregate count should
 * be computed; set replaces both numbers together, and toString renders them as, for example,
 * 42(n=3).
 */
package com.wa.base.wa.cache;

public class SumStruct {
    public SumStruct(long value, int n, boolean isCalcAggCount) {
        mValue = value;
        mN = n;
        mIsCalcAggCount = isCalcAggCount;
    }

    private long mValue;
    private int mN;

    private boolean mIsCalcAggCount = false;

    public long getValue() {
        return mValue;
    }
    public int getN() {
        return mN;
    }

    public void set(long value, int n) {
        mValue = value;
        mN = n;
    }

    public void enabledCalcAggCount() {
        mIsCalcAggCount = true;
    }

    public boolean isEnabledCalcAggCount() {
        return mIsCalcAggCount;
    }

    @Override
    public String toString() {
        return mValue + "(n=" + mN + ")";
    }
}
