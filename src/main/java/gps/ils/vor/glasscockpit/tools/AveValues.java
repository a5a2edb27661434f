/*
 * Smooths a stream of floats over the last N values held in a ring buffer. getValue() returns a
 * geometrically weighted mean with the newest value weighted most, and getAveValue() returns the
 * plain mean. Both return -1000000 until N values have been added since the last reset or
 * Disable().
 */
package gps.ils.vor.glasscockpit.tools;

public class AveValues
{
    public static final double DEFAULT_EXP = 0.5;
    public static final double EMA_EXP = 1.0;
    private static final int MAX_VALUES_NUM = 200;
    private float [] mValues = new float[MAX_VALUES_NUM];
    private int mNum = 0;
    private int mIndex = 0;

    private int mValuesNum = 6;
    private double mExp[] = new double[MAX_VALUES_NUM];
    private double mJmenovatel = 0;

    public void SetAverageValuesNum(int valuesNum)
    {
        SetAverageValuesNum(valuesNum, DEFAULT_EXP);
    }

    // how much is set valuesNum as optimal
    public void SetAverageValuesNum(int valuesNum, double howOptimalValuesNum)
    {
        // Counts below 2 become 3 and counts above 200 become 200. Changing N restarts filling.
        if (valuesNum < 2)
            mValuesNum = 3;
        else
        if (valuesNum > MAX_VALUES_NUM)
            mValuesNum = MAX_VALUES_NUM;
        else
            mValuesNum = valuesNum;
        mNum = 0;
        mIndex = 0;

        double alpha = 2.0f / (mValuesNum + 1.0f);

        // decay factor of the weights
        alpha = EMA_EXP - howOptimalValuesNum * alpha;

        mJmenovatel = 0;
        for (int i=0; i < mValuesNum; i++)
        {
            mExp[i] = Math.pow(alpha, i);
            mJmenovatel += mExp[i];
        }
    }

    public float getValue()
    {
        if (!IsEnable())
            return -1000000.0f; // no value available
        double out_val = 0.0;
        int ind = mIndex;
        for(int i = 0; i < mValuesNum; i++)
        {
            // Steps back from the newest slot, so weight 1 applies to the latest value.
            if (--ind < 0)
                ind = mValuesNum - 1;
            double val = mValues[ind];
            out_val += mExp[i] * val;
        }
        out_val = out_val / mJmenovatel;
        return (float)out_val;
    }

    public float getAveValue()
    {
        if (!IsEnable())
            return -1000000.0f; // no value available
        float out_val = 0.0f;

        for (int i = 0; i < mValuesNum; i++)
            out_val += mValues[i];

        out_val = out_val / mValuesNum;
        return out_val;
    }

    public void AddValue(float value)
    {
        // Wraps before writing, so mIndex ends one past the newest value.
        if (mIndex >= mValuesNum)
            mIndex = 0;
        mValues[mIndex] = value;
        mNum++;
        mIndex++;
    }

    public boolean IsEnable()
    {
        if (mNum >= mValuesNum)
            return true;
        return false;
    }

    public void Disable()
    {
        mNum = 0;
    }

    public String toString()
    {
        String a = "";
        for (int i = 0; i < mValuesNum; i++)
            a = a + String.format("%.3f, ", mValues[i]);
        return a;
    }
}
