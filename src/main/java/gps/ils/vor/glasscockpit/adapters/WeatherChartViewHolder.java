/*
 * Holds one row's WeatherChart and the adapter that onBindViewHolder reads its state from; the
 * constructor hooks the chart's cursor-time callback to a ForwardingPositionListener wrapping this
 * holder.
 */
package gps.ils.vor.glasscockpit.adapters;

import android.view.View;

import androidx.recyclerview.widget.RecyclerView;

import gps.ils.vor.glasscockpit.R;
import gps.ils.vor.glasscockpit.views.WeatherChart;

public final class WeatherChartViewHolder extends RecyclerView.ViewHolder {
    final WeatherChartAdapter adapter;
    WeatherChart weatherChart;

    public WeatherChartViewHolder(WeatherChartAdapter weatherChartAdapter, View view) {
        super(view);
        this.adapter = weatherChartAdapter;
        this.weatherChart = (WeatherChart) view.findViewById(R.id.weatherChart);
        this.weatherChart.setOnCursorTimeListener(new ForwardingPositionListener(this));
    }
}
