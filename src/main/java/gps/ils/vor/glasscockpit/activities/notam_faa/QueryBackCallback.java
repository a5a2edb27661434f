/*
 * Finishes the query activity on a system back press without setting a result; super(true)
 * registers the callback as enabled.
 */
package gps.ils.vor.glasscockpit.activities.notam_faa;

public final class QueryBackCallback extends androidx.activity.OnBackPressedCallback {

    final NotamFaaQueryActivity queryActivity;

    public QueryBackCallback(NotamFaaQueryActivity activity) {
        super(true);
        this.queryActivity = activity;
    }

    @Override
    public final void handleOnBackPressed() {
        queryActivity.finish();
    }
}
