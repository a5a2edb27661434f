/*
 * UI-thread runnable for the download wizard, where kind chooses the work and the type target must
 * have.
 */
package gps.ils.vor.glasscockpit.activities.download;

import android.view.View;

import gps.ils.vor.glasscockpit.R;
import gps.ils.vor.glasscockpit.activities.FIFActivity;

public final class WizzardRunnable implements Runnable {
    public final int kind;
    public final Object target;

    public WizzardRunnable(int kind, Object target) {
        this.kind = kind;
        this.target = target;
    }

    @Override
    public final void run() {
        switch (this.kind) {
            case 0:
                WizzardDownloadThread thread = (WizzardDownloadThread) target;
                // Kind 0 expects the finished download thread. The done button, the progress
                // refresh and the sound are skipped when the wizard is already finishing.
                if (!thread.owner.isFinishing()) {
                    thread.owner.findViewById(R.id.buttonDone).setVisibility(View.VISIBLE);
                    thread.owner.updateOverallProgress();
                    FIFActivity.playSound(thread.owner, R.raw.downloading_finished, false);
                }
                break;
            default:
                // Any other kind expects the wizard itself and refreshes its failed rows.
                DownloadWizzard.refreshFailedRows((DownloadWizzard) this.target);
                break;
        }

    }
}
