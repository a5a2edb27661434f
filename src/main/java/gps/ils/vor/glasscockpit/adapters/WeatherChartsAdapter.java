/*
 * Shows one weather chart per entry of the chart-type array given at construction, and every chart
 * shares the same weather data and time zone. setData later supplies that data and redraws all
 * rows; until then rows bind with null data and zone.
 */
package gps.ils.vor.glasscockpit.adapters;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.recyclerview.widget.RecyclerView;

import gps.ils.vor.glasscockpit.R;
import gps.ils.vor.glasscockpit.views.WeatherChart;

import java.util.TimeZone;

public class WeatherChartsAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

    private Context context;
    private int[] chartTypes = null;
    private WeatherChart.WeatherData[] weatherData = null;
    private TimeZone timeZone = null;

    public WeatherChartsAdapter(Context context, int[] chartTypes) {
        this.context = context;
        this.chartTypes = chartTypes;
    }

    public class ViewHolderChart extends RecyclerView.ViewHolder {
        WeatherChart weatherChart = null;
        public ViewHolderChart(View itemView) {
            super(itemView);
            weatherChart = (WeatherChart)itemView.findViewById(R.id.weatherChart);
        }

        public void setData(int chartType) {
            // The position indexes chartTypes, so position 2 draws chartTypes[2] from the shared
            // weatherData and timeZone.
            weatherChart.setData(chartTypes[chartType], weatherData, timeZone);
        }
    }

    @Override
    public int getItemCount() {
        // The row count comes only from chartTypes, so rows exist before any weather data arrives.
        return chartTypes.length;
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        // The cast holds because onCreateViewHolder only creates ViewHolderChart instances.
        ViewHolderChart mholder = (ViewHolderChart)holder;
        mholder.setData(position);
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // attachToRoot is false because RecyclerView attaches the row itself.
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.column_weather_chart, parent, false);
        return new ViewHolderChart(view);
    }

    public void setData(WeatherChart.WeatherData[] weatherData, TimeZone timeZone) {
        this.weatherData = weatherData;
        this.timeZone = timeZone;
        // Every row reads the shared data, so all rows are rebound.
        notifyDataSetChanged();
    }
}
