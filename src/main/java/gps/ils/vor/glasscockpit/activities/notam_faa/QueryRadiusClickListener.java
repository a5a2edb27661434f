/*
 * A click on the circle button calls selectQueryType(1, true), which clears both buttons and
 * checks the circle one.
 */
package gps.ils.vor.glasscockpit.activities.notam_faa;

import android.view.View;

public final class QueryRadiusClickListener implements View.OnClickListener {

    final NotamFaaQueryActivity queryActivity;

    public QueryRadiusClickListener(NotamFaaQueryActivity queryActivity) {
        this.queryActivity = queryActivity;
    }

    @Override
    public final void onClick(View v) {
        // circle query type
        queryActivity.selectQueryType(1, true);
    }
}
