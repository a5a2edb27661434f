/*
 * Keeps a ring buffer of recent float samples and returns their weighted average, with the newest
 * sample weighted most. setParameters fixes the window length, precomputes the weights and their
 * sum, and resets the sample count. addValue writes into the ring, and getAverage returns a
 * sentinel until a full window has arrived since the last reset. The alias methods map other call
 * names onto the same state.
 */
package gps.ils.vor.glasscockpit.tools;

import gps.ils.vor.glasscockpit.tools.StringBuilders;

public class ExpMovingAverage {
    public static final double EMA_EXP = 1.0;
    public static final double DEFAULT_EXP = 0.5;
    private double[] mExp;
    /**
     * Sum of the current weights; getAverage divides by it so the weights together count as one.
     */
    private double mJmenovatel;
    private int mIndex;
    private int mNum;
    private static final int MAX_VALUES_NUM = 200;
    private float[] mValues;
    private int mValuesNum;
    
    public ExpMovingAverage() {
        mValues = new float[MAX_VALUES_NUM];
        mNum = 0;
        mIndex = 0;
        this.mValuesNum = 6;
        mExp = new double[MAX_VALUES_NUM];
        mJmenovatel = 0.0;
        setParameters(DEFAULT_EXP, this.mValuesNum);
    }
    
    /**
     * Once the ring wraps, the oldest slot is overwritten. mNum keeps counting past the window and
     * is only compared against mValuesNum.
     */
    public final void addValue(float value) {
        if (mIndex >= this.mValuesNum) {
            mIndex = 0;
        }
        this.mValues[this.mIndex] = value;
        ++this.mNum;
        ++this.mIndex;
    }
    
    /**
     * Only the count is reset; old samples and mIndex stay, and getAverage reports the sentinel
     * until mValuesNum new values arrive.
     */
    public final void clear() {
        mNum = 0;
    }
    
    public final float getAverage() {
        final float average;
        if (!this.isFull()) {
            // -1000000 marks "not enough samples yet"; callers must test for it or check isFull
            // first.
            average = -1000000.0f;
        }
        else {
            // Walks backward from the slot before mIndex, so mExp[0] multiplies the newest value
            // and mExp[mValuesNum-1] the oldest.
            int index = mIndex;
            int i = 0;
            double value = 0.0;
            while (i < mValuesNum) {
                int previousIndex = index - 1;
                if (previousIndex < 0) {
                    previousIndex = mValuesNum - 1;
                }
                value += mValues[previousIndex] * mExp[i];
                ++i;
                index = previousIndex;
            }
            average = (float)(value / mJmenovatel);
        }
        return average;
    }
    
    public final boolean isFull() {
        if (mNum < this.mValuesNum) {
            return false;
        }
        return true;
    }
    
    public final void setParameters(final double weightFactor, int valuesNum) {
        // Window sizes below 2 become 3 and sizes above 200 become 200, so the buffers are never
        // exceeded.
        if (valuesNum < 2) {
            this.mValuesNum = 3;
        }
        else if (valuesNum > MAX_VALUES_NUM) {
            this.mValuesNum = MAX_VALUES_NUM;
        }
        else {
            this.mValuesNum = valuesNum;
        }
        this.mNum = 0;
        this.mIndex = 0;
        int i = 0;
        // Weights fall geometrically with the age of the value
        final double alpha = 1.0 - weightFactor * (2.0f / (this.mValuesNum + 1.0f));
        mJmenovatel = 0.0;
        while (true) {
            valuesNum = this.mValuesNum;
            if (i >= valuesNum) {
                return;
            }
            mExp[i] = Math.pow(alpha, i);
            mJmenovatel += mExp[i];
            ++i;
        }
    }
    
    public final void setWindowSize(final int valuesNum) {
        this.setParameters(DEFAULT_EXP, valuesNum);
    }

    // The names the air data and orientation code call these by.
    public final float getValue() {
        return getAverage();
    }

    public final boolean isReady() {
        return isFull();
    }

    public final void reset() {
        clear();
    }

    public final void setAverageCount(final int valuesNum) {
        setWindowSize(valuesNum);
    }

    /**
     * The int weight widens to double, so 1 matches EMA_EXP; 0 gives alpha 1 and therefore a plain
     * mean.
     */
    public final void configure(final int weight, final int valuesNum) {
        setParameters(weight, valuesNum);
    }
    
    @Override
    public final String toString() {
        // Lists the slots in buffer order, not age order, each with three decimals and a trailing
        // ", ".
        String s = "";
        int i = 0;
        while (i < mValuesNum) {
            final StringBuilder builder = StringBuilders.create(s);
            final Float value = mValues[i];
            final Object[] args = { value };
            s = builder.append(String.format("%.3f, ", args)).toString();
            ++i;
        }
        return s;
    }
}
