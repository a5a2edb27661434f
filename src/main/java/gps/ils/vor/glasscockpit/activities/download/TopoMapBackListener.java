/*
 * Title bar handler for DownloadTopoMap. Back cancels and finishes straight away, unlike
 * TopoMapBackCallback, which first walks up folders. The right button finishes with the selection
 * in selection mode and otherwise navigates up.
 */
package gps.ils.vor.glasscockpit.activities.download;

import android.app.Activity;
import android.content.Intent;

import gps.ils.vor.glasscockpit.views.TitleBarActions;

public final class TopoMapBackListener implements TitleBarActions {

    final DownloadTopoMap topoMap;

    public TopoMapBackListener(DownloadTopoMap topoMap) {
        this.topoMap = topoMap;
    }

    @Override
    public void onBackClick() {
        this.topoMap.setResult(Activity.RESULT_CANCELED, new Intent());
        this.topoMap.finish();
    }

    @Override
    public void onRightClick() {
        if (this.topoMap.selectionMode)
            this.topoMap.finishWithSelection();
        else
            this.topoMap.navigateUp();
    }
}
