package gps.ils.vor.glasscockpit.activities.download;

import android.view.View;

import gps.ils.vor.glasscockpit.R;
import gps.ils.vor.glasscockpit.activities.FIFActivity;

/**
 * Wizard UI task. Kind 0 expects a WizzardDownloadThread as target, and any other kind expects a
 * DownloadWizzard.
 */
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
                WizzardDownloadThread temp = (WizzardDownloadThread) target;
                // UI updates are skipped once the activity is finishing.
                if (!temp.owner.isFinishing()) {
                    temp.owner.findViewById(R.id.buttonDone).setVisibility(View.VISIBLE);
                    temp.owner.updateOverallProgress();
                    DownloadWizzard temp0 = temp.owner;
                    FIFActivity.playSound(temp0, R.raw.downloading_finished, false);
                }
                break;
            default:
                DownloadWizzard.refreshFailedRows((DownloadWizzard) this.target);
                break;
        }

    }
}
