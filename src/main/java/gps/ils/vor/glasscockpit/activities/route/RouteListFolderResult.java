/*
 * Applies the folder name dialog's result to RouteList by creating or renaming a folder through
 * its static helpers.
 */
package gps.ils.vor.glasscockpit.activities.route;

import android.app.Activity;
import android.content.Intent;

import androidx.activity.result.ActivityResult;
import androidx.activity.result.ActivityResultCallback;

/**
 * Handles the result of the folder name dialog.
 */
public final class RouteListFolderResult implements ActivityResultCallback {
    final RouteList routeList;

    public RouteListFolderResult(RouteList routeList) {
        this.routeList = routeList;
    }

    // An empty OriginalFolderName creates a new folder, otherwise the folder is renamed.
    @Override
    public final void onActivityResult(Object o) {
        ActivityResult result = (ActivityResult) o;
        // A cancelled dialog, or a result lacking either extra, changes nothing.
        if (result.getResultCode() != Activity.RESULT_OK) {
            return;
        }
        Intent data = result.getData();
        if (!data.hasExtra("FolderName") || !data.hasExtra("OriginalFolderName")) {
            return;
        }
        final String origName = data.getExtras().getString("OriginalFolderName");
        // For example, OriginalFolderName "" with FolderName "Alps" creates Alps, while "Old" with
        // "Alps" renames Old to Alps.
        if (origName.isEmpty()) {
            RouteList.createFolder(routeList, data.getExtras().getString("FolderName"));
        } else {
            RouteList.renameFolder(routeList, origName, data.getExtras().getString("FolderName"));
        }
    }
}
