/*
 * Title bar handler for ElevDownload: back finishes the activity, and the right button opens the
 * options menu, passing false to showOptionsMenu.
 */
package gps.ils.vor.glasscockpit.activities.download;

import gps.ils.vor.glasscockpit.views.TitleBarActions;

public final class ElevDownloadListener implements TitleBarActions {

    final ElevDownload elevDownload;

    public ElevDownloadListener(ElevDownload elevDownload) {
        this.elevDownload = elevDownload;
    }

    @Override
    public void onBackClick() {
        this.elevDownload.finish();
    }

    @Override
    public void onRightClick() {
        this.elevDownload.showOptionsMenu(false);
    }
}
