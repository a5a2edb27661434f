package gps.ils.vor.glasscockpit.views;

import android.graphics.Color;

/**
 * Names and colours of the one or two variables a weather chart shows, for the chart title
 * (WeatherChart.getChartLabels, shown by WeatherChartsContainer.showChart).
 */
public class ChartInfo {

    private final String name1;
    private final int color1;
    private final String name2;
    private final int color2;

    public ChartInfo(String name1, int color1, String name2, int color2) {
        this.name1 = name1;
        this.color1 = color1;
        this.name2 = name2;
        this.color2 = color2;
    }

    /** One-variable chart, title in white */
    public ChartInfo(String name1) {
        this(name1, Color.WHITE, null, Color.WHITE);
    }

    /**
     * A null name2 alone marks a one-variable chart, whatever color2 holds; the one-name
     * constructor sets it that way.
     */
    public int getVariableCount() { return name2 == null ? 1 : 2; }
    public String getName1() { return name1; }
    public int getColor1() { return color1; }
    public String getName2() { return name2; }
    public int getColor2() { return color2; }
}
