package gps.ils.vor.glasscockpit.activities.metar_taf;

import androidx.activity.result.ActivityResult;
import androidx.activity.result.ActivityResultCallback;

import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

public final class MetarResultListener
        implements ActivityResultCallback, SwipeRefreshLayout.OnRefreshListener {

    public final MetarActivity activity;

    public MetarResultListener(MetarActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onActivityResult(Object result) {
        ActivityResult r = (ActivityResult) result;
        // The activity result itself is ignored.
        // Any returning result reloads the preferences and then refreshes the list.
        this.activity.loadPreferences();
        this.activity.refreshList(false);
    }

    @Override
    public void onRefresh() {
        MetarActivity.onSwipeRefresh(this.activity);
    }
}
