/*
 * Moves the weather charts container back one chart per click, using -1. RightButtonClickListener
 * is its +1 counterpart.
 */
package gps.ils.vor.glasscockpit.views;

import android.view.View;

public final class LeftButtonClickListener implements View.OnClickListener {
    final WeatherChartsContainer container;

    public LeftButtonClickListener(WeatherChartsContainer weatherChartsContainer) {
        this.container = weatherChartsContainer;
    }

    @Override
    public final void onClick(View view) {
        WeatherChartsContainer.scrollBy(container, -1);
    }
}
