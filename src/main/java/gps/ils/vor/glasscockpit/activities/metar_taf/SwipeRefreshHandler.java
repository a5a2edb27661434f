package gps.ils.vor.glasscockpit.activities.metar_taf;

import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

/**
 * Pull-to-refresh of the TAF screen: hides the pull indicator (TafLoadTask shows its own progress
 * dialog) and downloads the TAF again.
 */
public final class SwipeRefreshHandler implements SwipeRefreshLayout.OnRefreshListener {
    private final TafActivity activity;
    private final SwipeRefreshLayout swipeRefresh;

    public SwipeRefreshHandler(TafActivity activity, SwipeRefreshLayout swipeRefresh) {
        this.activity = activity;
        this.swipeRefresh = swipeRefresh;
    }

    @Override
    public void onRefresh() {
        // Cleared at once, so the pull spinner and the task's dialog never show together.
        swipeRefresh.setRefreshing(false);
        // A new task is created on every pull. The activity fills both constructor arguments.
        new TafLoadTask(activity, activity).execute();
    }
}
