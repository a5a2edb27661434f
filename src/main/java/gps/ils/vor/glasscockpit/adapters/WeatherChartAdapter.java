/*
 * Backs a RecyclerView of weather charts, one row per entry of chartTypes, where every row draws
 * the same data set as a different chart type. Data arrives either as a WeatherChartItem array
 * through setWeatherData or as a WeatherTimeline through setTafData. Each setter clears the other
 * source and rebinds all rows. The cursor time is shared by all rows: setCursorTimeMs pushes it
 * into the attached charts, and onBindViewHolder applies it to rows bound later.
 */
package gps.ils.vor.glasscockpit.adapters;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;

import androidx.recyclerview.widget.RecyclerView;

import gps.ils.vor.glasscockpit.tools.ListUtils;

import gps.ils.vor.glasscockpit.R;
import gps.ils.vor.glasscockpit.data.metar_taf.WeatherTimeline;
import gps.ils.vor.glasscockpit.views.TickListener;
import gps.ils.vor.glasscockpit.views.WeatherChart;
import gps.ils.vor.glasscockpit.views.WeatherChartItem;

import java.util.TimeZone;

public final class WeatherChartAdapter extends RecyclerView.Adapter<WeatherChartViewHolder> {
    /**
     * -1 is the reset value. setWeatherData always resets to it, and setTafData does so when the
     * old cursor lies outside the new timeline.
     */
    private long cursorTimeMs = -1;
    private Context context;
    private int[] chartTypes;
    /**
     * Set on attach and cleared on detach; setCursorTimeMs reaches the live charts only while this
     * is non-null.
     */
    private RecyclerView recyclerView = null;
    private TickListener chartTapListener = null;
    private WeatherTimeline tafData;
    private TimeZone timeZone;
    private WeatherChartItem[] weatherData;

    public WeatherChartAdapter(Context context, int[] chartTypes) {
        this.context = context;
        this.chartTypes = chartTypes;
    }

    /**
     * Static accessor for the tap listener; it is null until setChartTapListener is called.
     */
    public static TickListener getChartTapListener(WeatherChartAdapter weatherChartAdapter) {
        return weatherChartAdapter.chartTapListener;
    }

    /**
     * Updates the visible rows in place without notifyDataSetChanged, looking up each child's
     * R.id.weatherChart. Rows bound later pick up the stored value in onBindViewHolder.
     */
    public final void setCursorTimeMs(long time) {
        this.cursorTimeMs = time;
        if (this.recyclerView != null) {
            for (int i = 0; i < this.recyclerView.getChildCount(); i++) {
                WeatherChart weatherChart = (WeatherChart) this.recyclerView.getChildAt(i).findViewById(R.id.weatherChart);
                if (weatherChart != null) {
                    weatherChart.setCursorTime(time);
                }
            }
        }
    }

    public final void setGraphTypes(int[] chartTypes) {
        this.chartTypes = chartTypes;
        notifyDataSetChanged();
    }

    public final void setWeatherData(WeatherChartItem[] weatherData, TimeZone timeZone) {
        this.weatherData = weatherData;
        this.tafData = null;
        this.timeZone = timeZone;
        this.cursorTimeMs = -1L;
        notifyDataSetChanged();
    }

    public final void setChartTapListener(TickListener chartTapListener) {
        this.chartTapListener = chartTapListener;
    }

    /**
     * timeline must be non-null because its bounds are read. A cursor outside validFrom..validTo
     * is dropped: with bounds 1000 and 5000, a cursor of 6000 becomes -1 while 3000 is kept.
     */
    public final void setTafData(WeatherTimeline timeline, TimeZone timeZone) {
        this.weatherData = null;
        this.tafData = timeline;
        this.timeZone = timeZone;
        long cursorTimeMs = this.cursorTimeMs;
        if (cursorTimeMs < timeline.validFrom || cursorTimeMs > timeline.validTo) {
            this.cursorTimeMs = -1L;
        }
        notifyDataSetChanged();
    }

    @Override
    public final int getItemCount() {
        return this.chartTypes.length;
    }

    @Override
    public final void onAttachedToRecyclerView(RecyclerView recyclerView) {
        this.recyclerView = recyclerView;
    }

    @Override
    public final void onBindViewHolder(WeatherChartViewHolder weatherChartViewHolder, int position) {
        // A non-null timeline wins; otherwise weatherData is drawn. Since each setter nulls the
        // other source, at most one of them is set.
        if (weatherChartViewHolder.adapter.tafData != null) {
            weatherChartViewHolder.weatherChart.setTafChartData(weatherChartViewHolder.adapter.chartTypes[position], weatherChartViewHolder.adapter.tafData, weatherChartViewHolder.adapter.timeZone);
        } else {
            weatherChartViewHolder.weatherChart.setChartData(weatherChartViewHolder.adapter.chartTypes[position], weatherChartViewHolder.adapter.weatherData, weatherChartViewHolder.adapter.timeZone);
        }
        weatherChartViewHolder.weatherChart.setCursorTime(weatherChartViewHolder.adapter.cursorTimeMs);
    }

    @Override
    public final WeatherChartViewHolder onCreateViewHolder(ViewGroup viewGroup, int viewType) {
        return new WeatherChartViewHolder(this, ListUtils.inflate(viewGroup, R.layout.column_weather_chart, viewGroup, false));
    }

    @Override
    public final void onDetachedFromRecyclerView(RecyclerView recyclerView) {
        this.recyclerView = null;
    }
}
