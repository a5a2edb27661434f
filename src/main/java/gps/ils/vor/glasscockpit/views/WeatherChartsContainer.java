/*
 * Compound view that pages through weather charts in a ViewPager2, with left and right arrow
 * images and a chart name label made of one or two parts. The chart type array goes to a
 * WeatherChartAdapter. The public setters forward weather items, TAF timeline data, a cursor time
 * and a tap listener to that adapter. showChart updates the arrows and labels for a page index,
 * and setChartTypes swaps the type list while keeping the current page in range.
 */
package gps.ils.vor.glasscockpit.views;

import android.content.Context;
import android.content.res.TypedArray;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.viewpager2.widget.ViewPager2;

import gps.ils.vor.glasscockpit.R;
import gps.ils.vor.glasscockpit.adapters.WeatherChartAdapter;
import gps.ils.vor.glasscockpit.data.metar_taf.WeatherTimeline;


import java.util.TimeZone;

public class WeatherChartsContainer extends LinearLayout
{
    private ViewPager2 viewPager;
    private WeatherChartAdapter adapter;
    private ImageView leftButton;
    private ImageView rightButton;
    private TextView chartName1;
    private TextView chartName2;
    private TextView chartNameAnd;
    /**
     * Chart type codes, one per pager page; the page index selects the entry, so the array's
     * length bounds the page indexes that showChart accepts.
     */
    private int[] chartTypes = {1, 2, 3};
    public static final int INITIAL_INDEX = 0;
    
    public WeatherChartsContainer(Context context, AttributeSet attrs)
    {
        super(context, attrs);
        // Inflates the child layout into this container first, because every findViewById lookup
        // below depends on it.
        LayoutInflater.from(getContext()).inflate(R.layout.view_weather_chart_container, this, true);
        if(attrs != null)
        {
            TypedArray a = getContext().obtainStyledAttributes(attrs, R.styleable.WeatherChartAttrs, 0, 0);
            a.recycle();
        }
        
        viewPager = (ViewPager2)findViewById(R.id.chartPager);
        // Keeps up to three pages on each side of the current one alive, so the default three
        // charts stay built while the user pages.
        viewPager.setOffscreenPageLimit(3);
        viewPager.registerOnPageChangeCallback(new PageChangeListener(this));
        adapter = new WeatherChartAdapter(getContext(), chartTypes);
        viewPager.setAdapter(adapter);
        
        leftButton = (ImageView)findViewById(R.id.leftButton);
        rightButton = (ImageView)findViewById(R.id.rightButton);
        chartName1 = (TextView)findViewById(R.id.chartName1);
        chartName2 = (TextView)findViewById(R.id.chartName2);
        chartNameAnd = (TextView)findViewById(R.id.chartNameAnd);
        leftButton.setOnClickListener(new LeftButtonClickListener(this));
        rightButton.setOnClickListener(new RightButtonClickListener(this));
    }
    
    public final void showChart(int pageIndex)
    {
        // The left arrow is hidden on the first page and the right arrow on the last, e.g. with
        // three types page 2 hides the right arrow.
        leftButton.setVisibility(pageIndex == 0 ? INVISIBLE : VISIBLE);
        rightButton.setVisibility(pageIndex == chartTypes.length - 1 ? INVISIBLE : VISIBLE);
        // Label text and colors come from the chart type stored at that page, not from the page
        // index itself.
        ChartInfo labelInfo = WeatherChart.getChartLabels(getContext(), chartTypes[pageIndex]);
        // One-variable charts hide the second name and the joining word; two-variable charts show
        // both names, each in its own color.
        if(labelInfo.getVariableCount() == 1)
        {
            // One-variable chart
            
            chartNameAnd.setVisibility(GONE);
            chartName2.setVisibility(GONE);
            chartName1.setText(labelInfo.getName1());
            chartName1.setTextColor(labelInfo.getColor1());
        }
        else
        {
            // Two-variable chart
            
            chartNameAnd.setVisibility(VISIBLE);
            chartName2.setVisibility(VISIBLE);
            chartName1.setText(labelInfo.getName1());
            chartName1.setTextColor(labelInfo.getColor1());
            chartName2.setText(labelInfo.getName2());
            chartName2.setTextColor(labelInfo.getColor2());
        }
    }
    
    public final void setCharts(WeatherChartItem[] items, TimeZone timeZone)
    {
        adapter.setWeatherData(items, timeZone);
    }

    public final void setMetarData(WeatherTimeline timeline, TimeZone loc)
    {
        adapter.setTafData(timeline, loc);
    }
    
    public static void scrollBy(WeatherChartsContainer container, int delta)
    {
        int index = container.viewPager.getCurrentItem();
        index += delta;
        // A negative result clamps to the first page; the pager animates the move.
        if(index < 0)
            index = 0;
        if(index > container.chartTypes.length)
            index = container.chartTypes.length;
        container.viewPager.setCurrentItem(index, true);
    }
    
    public void setChartTypes(int[] types)
    {
        // A null or empty list is ignored, leaving the current types and pages in place.
        if(types == null || types.length == 0)
            return;
        chartTypes = types;
        adapter.setGraphTypes(types);
        // Keeps the current page if it still exists, otherwise moves to the new last page, e.g. on
        // page 2, switching to two types selects page 1. The jump is not animated, and the labels
        // are refreshed at once.
        int index = Math.min(viewPager.getCurrentItem(), types.length - 1);
        viewPager.setCurrentItem(index, false);
        showChart(index);
    }
    
    public void setCursorTime(long ms)
    {
        adapter.setCursorTimeMs(ms);
    }
    
    public void setOnChartTapListener(TickListener listener)
    {
        adapter.setChartTapListener(listener);
    }
}
