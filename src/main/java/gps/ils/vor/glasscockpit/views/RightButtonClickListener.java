/*
 * Moves the weather charts container forward one chart per click, using +1.
 * LeftButtonClickListener is its -1 counterpart.
 */
package gps.ils.vor.glasscockpit.views;

import android.view.View;

public final class RightButtonClickListener implements View.OnClickListener {
    final WeatherChartsContainer container;

    public RightButtonClickListener(WeatherChartsContainer weatherChartsContainer) {
        this.container = weatherChartsContainer;
    }

    @Override
    public final void onClick(View view) {
        WeatherChartsContainer.scrollBy(container, 1);
    }
}
