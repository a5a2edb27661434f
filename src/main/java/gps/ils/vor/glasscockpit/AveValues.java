/*
 * Keeps the last N float samples in a ring buffer and returns either their plain mean or an
 * exponentially weighted mean in which the newest sample counts most. SetAverageValuesNum sets N,
 * builds the weights and restarts filling. Until N samples have arrived, both getters return the
 * sentinel -1E06.
 */
package gps.ils.vor.glasscockpit;

public class AveValues {

    private float[] mValues = new float[MAX_VALUES_NUM];
    private int mNum = 0;
    private int mIndex = 0;
    private int mValuesNum = 6; // Počet hodnot pro výpočet průměru
    private double[] mExp = new double[MAX_VALUES_NUM];
    private double mJmenovatel = 0.0;

    public static final double DEFAULT_EXP = 0.5;
    public static final double EMA_EXP = 1.0;

    public void SetAverageValuesNum(int valuesNum, double exp)
    {
        // A count below 2 becomes 3, not 2, and a count above 200 is capped at 200.
        if (valuesNum < 2)
            mValuesNum = 3;
        else if (valuesNum > MAX_VALUES_NUM)
            mValuesNum = MAX_VALUES_NUM;
        else
            mValuesNum = valuesNum;
        mNum = 0;
        mIndex = 0;
        double q, p; // vypocet exponenciálního průměru
        // With N = 6 and the default exp of 0.5, q = 2/7 * 0.5 ≈ 0.143 and p ≈ 0.857. That gives
        // weights 1, 0.857, 0.735, 0.630, 0.540, 0.463, and mJmenovatel is their sum, about 4.22.
        q = (float) 2/((float) (mValuesNum + 1));
        q *= exp;
        p = 1.0 - q;
        mJmenovatel = 0.0;
        for (int l=0; l<mValuesNum; l++) {
            mExp[l] = Math.pow(p, (double) l);
            mJmenovatel += mExp[l];
        }
    }

    public void SetAverageValuesNum(int valuesNum)
    {
        SetAverageValuesNum(valuesNum, DEFAULT_EXP);
    }

    public void AddValue(float value)
    {
        // mIndex wraps at N, so after each add it points one past the newest sample.
        if (mIndex >= mValuesNum)
            mIndex = 0;
        mValues[mIndex] = value;
        mNum++;
        mIndex++;
    }

    /**
     * Only the count is reset; old samples stay in the buffer but are ignored until N new ones
     * overwrite them.
     */
    public void Disable()
    {
        mNum = 0;
    }

    public boolean IsEnable()
    {
        return mNum >= mValuesNum;
    }

    // Průměr posledních N hodnot
    public float getAveValue()
    {
        // Slots 0..N-1 hold exactly the last N samples once the buffer is full, so their order
        // does not matter for the plain mean.
        if (IsEnable()) {
            float av = (float) 0.0;
            int i;
            for (i = 0; i < mValuesNum; i++)
                av += mValues[i];
            av /= mValuesNum;
            return av;
        }
        return -1E06F;
    }

    // Exponenciální klouzavý průměr posledních N hodnot
    public float getValue()
    {
        if (IsEnable()) {
            double citatel = 0;
            int i, l = mIndex;
            double val;
            for (i = 0; i < mValuesNum; i++) {
                // Walks backwards from the newest sample, so mExp[0] = 1 weights the latest value.
                if (--l < 0) l = mValuesNum - 1;
                val = (double) mValues[l];
                citatel += (mExp[i] * val);
            }
            return (float) (citatel / mJmenovatel);
        }
        return -1E06F;
    }

    @Override
    public String toString()
    {
        String res = "";
        for (int l=0; l<mValuesNum; l++)
            res += String.format("%.3f, ", mValues[l]);
        return res;
    }

    private static final int MAX_VALUES_NUM = 200;
}
