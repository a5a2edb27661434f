package gps.ils.vor.glasscockpit.adapters;

public final class WeatherRow {

    /**
     * TYPE_NUM is the count of row types, not a row type.
     */
    static final int TYPE_TITLE = 0;
    static final int TYPE_RAW = 1;
    static final int TYPE_FORECAST = 2;
    static final int TYPE_NUM = 3;

    final TafAdapter adapter;

    /**
     * Control what is displayed in the row. Possible values: TYPE_TITLE, TYPE_RAW, TYPE_FORECAST.
     */
    int rowType = TYPE_TITLE;

    /**
     * Order number of the forecast for a TYPE_FORECAST row.
     */
    int forecastOrder = 0;

    public WeatherRow(TafAdapter adapter) {
        this.adapter = adapter;
    }

}
