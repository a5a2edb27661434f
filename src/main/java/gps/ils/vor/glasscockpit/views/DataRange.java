package gps.ils.vor.glasscockpit.views;

/**
 * Running min/max of one data series plus the y limits to chart it with.
 */
public class DataRange {
    public String tag = "";
    public int textColor = -1;      // Text color for values of this data. It helps user to identify data we talking about

    public double min = Double.MAX_VALUE; // minimum value of x/y
    /**
     * Starts at -Double.MAX_VALUE, the most negative finite double, so any included value
     * raises max above it.
     */
    public double max = -Double.MAX_VALUE; // maximum value of x/y

    public double minChartValueY = -10000000.0f; // minimum value which will be shown on chart for this data type on y axis
    public double maxChartValueY = 10000000.0f; // maximum value which will be shown on chart for this data type on y axis

    public String unit = ""; // units of data, which will be used on y axis, on chart

    public DataRange() {

    }

    // Widens the range only when it is empty or inverted
    public void expandRange(double expand) {
        // A range with real width is left as is; a single value (min == max) is padded so
        // mapToFloat does not divide by zero.
        if (min < max) {
            return;
        }

        min = min - expand;
        max = max + expand;
    }

    public void includeValue(double val) {
        if (val < min) {
            min = val;
        }

        if (val > max) {
            max = val;
        }
    }

    public void reset() {
        min = Double.MAX_VALUE;
        max = -Double.MAX_VALUE;
        minChartValueY = -10000000.0f;
        maxChartValueY = 10000000.0f;
    }

    public float mapToFloat(double val, double minF, double maxF) {
        // Example: min 0, max 100, target 0..500 gives scale 5, so 20 maps to 100. Equal min and
        // max divide by zero.
        double scaleFactor = (maxF - minF) / (max - min);

        return (float) ((val - min) * scaleFactor + minF);
    }

    /**
     * True once includeValue has moved both ends off their starting values.
     */
    public boolean hasData() {
        if ((min != Double.MAX_VALUE) && (max != -Double.MAX_VALUE)){
            return true;
        } else {
            return false;
        }
    }
}
