package gps.ils.vor.glasscockpit.activities.metar_taf;

import androidx.recyclerview.widget.RecyclerView;

/**
 * On every scroll-state change of the METAR list, stores the new state in the activity first and
 * only then calls updateAddButton, so the button update sees the new state.
 */
public final class MetarScrollListener extends RecyclerView.OnScrollListener {
    final MetarActivity activity;

    public MetarScrollListener(MetarActivity metarActivity) {
        activity = metarActivity;
    }
    @Override
    public final void onScrollStateChanged(RecyclerView recyclerView, int scrollState) {
        MetarActivity.setListScrollState(activity, scrollState);
        activity.updateAddButton();
    }
}
