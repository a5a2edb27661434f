package gps.ils.vor.glasscockpit.tools;

import java.util.TimerTask;

/**
 * Timer task that passes the handler's action-up flag to its long-tap listener.
 */
public final class PeriodicRefreshTask extends TimerTask {
    final MapTouchHandler handler;
    public PeriodicRefreshTask(MapTouchHandler aHandler) {
        handler = aHandler;
    }

    @Override
    public final void run() {
        // The listener is fetched twice; the null check does not cover a change between the two
        // reads.
        if (MapTouchHandler.getLongTapListener(handler) != null)
            MapTouchHandler.getLongTapListener(handler)
                    .onLongTap(MapTouchHandler.isActionUpEnabled(handler));
    }
}
