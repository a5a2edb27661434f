package gps.ils.vor.glasscockpit.activities.metar_taf;

import gps.ils.vor.glasscockpit.adapters.ForecastClickListener;
import gps.ils.vor.glasscockpit.views.TickListener;

// ─── TafChartTapListener ──────────────────────────────────────────────────────

/** Tap listener for the charts and the forecast list; resets the
 *  adapter's clicked forecast. */
public final class TafChartTapListener
        implements ForecastClickListener, TickListener {

    public final TafActivity activity;

    public TafChartTapListener(TafActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onTick(long timeUtc) {
        TafActivity.refreshAdapter(this.activity);
    }
}
