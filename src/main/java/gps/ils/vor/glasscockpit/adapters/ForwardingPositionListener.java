package gps.ils.vor.glasscockpit.adapters;

import gps.ils.vor.glasscockpit.views.TickListener;

/**
 * Moves the adapter's cursor to every tick and passes the tick on to the adapter's
 * listener, if one is set.
 */
public final class ForwardingPositionListener implements TickListener {

    public final WeatherChartViewHolder owner;

    public ForwardingPositionListener(WeatherChartViewHolder owner) {
        this.owner = owner;
    }

    /**
     * The cursor moves on every tick even without a listener.
     */
    @Override
    public void onTick(long timeMs) {
        owner.adapter.setCursorTimeMs(timeMs);
        if (WeatherChartAdapter.getChartTapListener(owner.adapter) != null)
            WeatherChartAdapter.getChartTapListener(owner.adapter).onTick(timeMs);
    }
}
