/*
 * Shows the chart for whichever page ViewPager2 reports as selected. The scroll-state and
 * scroll-offset callbacks are left empty, so dragging alone does not change the chart.
 */
package gps.ils.vor.glasscockpit.views;

public final class PageChangeListener extends androidx.viewpager2.widget.ViewPager2.OnPageChangeCallback {
    final WeatherChartsContainer container;

    public PageChangeListener(WeatherChartsContainer container) {
        this.container = container;
    }

    @Override
    public final void onPageScrollStateChanged(int tabIndex) {
    }

    @Override
    public final void onPageScrolled(int tabIndex, float offset, int tabSize) {
    }

    @Override
    public final void onPageSelected(int tabIndex) {
        container.showChart(tabIndex);
    }
}
