/*
 * A click on the ICAO button calls selectQueryType(0, true), which clears both buttons and checks
 * the ICAO one.
 */
package gps.ils.vor.glasscockpit.activities.notam_faa;

import android.view.View;

public final class QueryIcaoClickListener implements View.OnClickListener {

    final NotamFaaQueryActivity queryActivity;

    public QueryIcaoClickListener(NotamFaaQueryActivity queryActivity) {
        this.queryActivity = queryActivity;
    }

    @Override
    public final void onClick(View v) {
        // ICAO codes query type
        queryActivity.selectQueryType(0, true);
    }
}
