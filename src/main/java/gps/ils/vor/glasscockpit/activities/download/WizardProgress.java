/*
 * Routes progress for one download category of the wizard into that category's row, chosen by
 * index from getProgressRowIds, and into the matching view-model item's fractions. The notify
 * methods post runnables through runOnUiThread, so they can be called from any thread. The static
 * update helpers do the view work and skip it once the wizard is finishing. setFileProgress lets a
 * job of several files spread one row's progress across them.
 */
package gps.ils.vor.glasscockpit.activities.download;

import android.app.Activity;
import android.view.View;
import android.widget.ProgressBar;
import android.widget.TextView;

import gps.ils.vor.glasscockpit.R;
import gps.ils.vor.glasscockpit.tools.ActivityActions;

public final class WizardProgress implements ActivityActions {

    final DownloadWizzard wizard;
    /**
     * Index into both getProgressRowIds and the view model's items array, so it must be in range
     * for each.
     */
    private final int category;
    /**
     * Volatile so values written by one thread are seen by the UI thread reading them in
     * updateProgress.
     */
    private volatile int fileIndex;
    private volatile int fileCount;

    public WizardProgress(DownloadWizzard wizard, int category) {
        this.wizard = wizard;
        fileIndex = 0;
        // Starts at 1, so a single-file job maps the row fraction straight to the overall
        // fraction.
        fileCount = 1;
        this.category = category;
    }

    @Override
    public final void notifyStart(Activity activity, int maxProgressValue) {
        wizard.runOnUiThread(new SwitchRunnable(this, maxProgressValue, 0));
    }

    public static void updateMax(WizardProgress outer, int progressValue) {
        if (!outer.wizard.isFinishing())
        {
            View parent = outer.wizard.findViewById(DownloadWizzard.getProgressRowIds()[outer.category]);
            ProgressBar pb = parent.findViewById(R.id.rowProgress);
            // Clamped to at least 1, so a zero or negative max still gives a usable bar.
            pb.setMax(Math.max(1, progressValue));
        }
    }

    public static void updateProgress(WizardProgress outer, int progress) {
        if (!outer.wizard.isFinishing()) {
            View parent = outer.wizard.findViewById(DownloadWizzard.getProgressRowIds()[outer.category]);
            ProgressBar pb = parent.findViewById(R.id.rowProgress);
            pb.setProgress(progress);
            DownloadWizzard.DownloadItem item = DownloadWizzard.getViewModel(outer.wizard).items[outer.category];
            // Row fraction is progress over max, capped at 1: 30 of 120 gives 0.25.
            float rowToFx = pb.getMax() > 0
                ? Math.min(1f, (float) pb.getProgress() / pb.getMax())
                : 0f;
            // For file index 1 of 4 at row fraction 0.25, overall is (1 + 0.25) / 4 = 0.3125.
            // fraction only ever rises and is capped at 1, so a new file starting at 0 never moves
            // it back.
            float overall = (outer.fileIndex + rowToFx) / outer.fileCount;
            if (overall > item.fraction)
                item.fraction = Math.min(1f, overall);
            // Category 0 counts its download share at twice the row fraction, capped at 1.
            float downloadFraction = outer.category == 0 ? Math.min(1f, item.fraction * 2f) : item.fraction;
            // downloadFraction also only rises.
            if (downloadFraction > item.downloadFraction)
                item.downloadFraction = downloadFraction;
            outer.wizard.updateOverallProgress();
        }
    }

    public final void setFileProgress(int index, int total) {
        fileIndex = index;
        // Total is kept at least 1, so the division in updateProgress never divides by zero.
        fileCount = Math.max(1, total);
    }

    public static void updateDetail(WizardProgress outer, String text) {
        if (!outer.wizard.isFinishing()) {
            View parent = outer.wizard.findViewById(DownloadWizzard.getProgressRowIds()[outer.category]);
            TextView tv = parent.findViewById(R.id.rowDetail);
            // Line breaks become ", " so multi-line text fits the single detail line: "a\nb" shows
            // as "a, b".
            tv.setText(text.replace("\n", ", "));
        }
    }

    @Override
    public final void notifyResult(int resultCode, Activity activity, String messageText) {
        // resultCode is passed on as notifyStart's value, so it follows the same SwitchRunnable
        // path, and the message is posted after it.
        this.notifyStart(activity, resultCode);
        this.notifyMessage(activity, messageText);
    }

    @Override
    public final void notifyStop(Activity activity, int failResourceId) {
        // The failure resource is resolved to text and shown only as a message.
        this.notifyMessage(activity, this.wizard.getString(failResourceId));
    }

    @Override
    public final void notifyPause(Activity activity, int pauseValue) {
        wizard.runOnUiThread(new SwitchRunnable(this, pauseValue, 1));
    }

    @Override
    public final void notifyMessage(Activity activity, String message) {
        wizard.runOnUiThread(new RunnableDispatcher(this, 4, message));
    }

}
