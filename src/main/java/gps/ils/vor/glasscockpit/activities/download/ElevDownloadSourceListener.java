/*
 * Routes RangeListener callbacks from the ElevDownload screen by control id. The center-and-radius
 * control opens the position dialog, each source id calls onSourceSelected with that same id, and
 * any other id is ignored. The mode argument is not used.
 */
package gps.ils.vor.glasscockpit.activities.download;

import gps.ils.vor.glasscockpit.R;
import gps.ils.vor.glasscockpit.dialogs.RangeListener;

public final class ElevDownloadSourceListener implements RangeListener {

    final ElevDownload elevDownload;

    public ElevDownloadSourceListener(ElevDownload elevDownload) {
        this.elevDownload = elevDownload;
    }

    @Override
    public void onRangeChanged(int sourceId, int mode) {
        switch (sourceId) {
            case R.id.center_and_radius: {
                this.elevDownload.showPositionDialog();
                break;
            }
            case R.id.primarySource: {
                this.elevDownload.onSourceSelected(R.id.primarySource);
                break;
            }
            case R.id.srtmSource: {
                this.elevDownload.onSourceSelected(R.id.srtmSource);
                break;
            }
            default: {
                break;
            }
        }
    }
}
