/*
 * Receives the query screen's result and decodes the returned JSON into a query. The query is
 * merged into the list's current search settings, the filter type is reset and the list is
 * refilled.
 */
package gps.ils.vor.glasscockpit.activities.notam_faa;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;

import androidx.activity.result.ActivityResult;
import androidx.activity.result.ActivityResultCallback;

import gps.ils.vor.glasscockpit.data.notam.faa.NotamQuery;
import gps.ils.vor.glasscockpit.data.notam.faa.NotamSearchSettings;

/** Listener for queries returned from NotamFaaQueryActivity */
public final class NotamListQueryResultCallback implements ActivityResultCallback<ActivityResult> {
    final NotamFaaListActivity owner;

    public NotamListQueryResultCallback(NotamFaaListActivity owner) {
        this.owner = owner;
    }

    @Override
    public void onActivityResult(ActivityResult result) {
        Intent intent = result.getData();
        // Any result other than OK, or one with no data, leaves the settings unchanged.
        if (result.getResultCode() != Activity.RESULT_OK || intent == null)
            return;

        // Get the query value
        Bundle b = intent.getExtras();
        String json = b.getString("NotamFaaQueryActivity.queryKey", "");
        NotamQuery query = NotamQuery.fromJson(json);
        // A query that cannot be decoded is ignored and leaves the list as it was.
        if (query == null)
            return;

        // Apply the query to the filter
        NotamSearchSettings s = NotamFaaListActivity.getFilter(owner);
        // The query is applied to the object returned by getFilter, and nothing is set back on the
        // owner afterwards.
        s.applyQuery(query);

        // The type is reset before fillList so the rebuilt list uses the updated settings.
        owner.resetFilterType();
        owner.fillList();
    }
}
