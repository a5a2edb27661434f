/*
 * Receives the filter screen's result, decodes the returned JSON into search settings, makes them
 * the list's filter and refills the list. The sort fields are kept from the filter already in use,
 * so returning from the filter screen does not change the ordering.
 */
package gps.ils.vor.glasscockpit.activities.notam_faa;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;

import androidx.activity.result.ActivityResult;
import androidx.activity.result.ActivityResultCallback;

import gps.ils.vor.glasscockpit.data.notam.faa.NotamSearchSettings;

/** Listener for filters returned from NotamFaaListFilterActivity */
public final class NotamListFilterResultCallback implements ActivityResultCallback<ActivityResult> {
    final NotamFaaListActivity owner;

    public NotamListFilterResultCallback(NotamFaaListActivity owner) {
        this.owner = owner;
    }

    @Override
    public void onActivityResult(ActivityResult result) {
        Intent intent = result.getData();
        // A cancelled result, or one with no data, leaves the current filter in place.
        if (result.getResultCode() != Activity.RESULT_OK || intent == null)
            return;

        // Get the filter value
        Bundle b = intent.getExtras();
        // A missing key falls back to an empty string. If fromJson then returns null, the call
        // ends with no change.
        String json = b.getString("NotamFaaListFilterActivity.filterKey", "");
        NotamSearchSettings settings = NotamSearchSettings.fromJson(json);
        if (settings == null)
            return;

        // Store it
        settings.sortBy = NotamFaaListActivity.getFilter(owner).sortBy;
        settings.sortByInGroup = NotamFaaListActivity.getFilter(owner).sortByInGroup;
        // Both sort fields are copied from the current filter before it is replaced, so the user's
        // sort mode and in-group sort mode carry over.
        NotamFaaListActivity.setFilter(owner, settings);
        // The list is refilled only after the new filter is set, so it reflects the new settings.
        owner.fillList();
    }
}
