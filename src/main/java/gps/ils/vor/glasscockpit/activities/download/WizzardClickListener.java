/*
 * Click handler for the download wizard's buttons, chosen by action. Action 0 continues through
 * onContinue, action 1 starts the download step, and any other value finishes the wizard with
 * RESULT_OK.
 */
package gps.ils.vor.glasscockpit.activities.download;

import android.app.Activity;
import android.view.View;

public final class WizzardClickListener implements View.OnClickListener {
    public final int action;
    public final DownloadWizzard owner;

    public WizzardClickListener(DownloadWizzard owner, int action) {
        this.action = action;
        this.owner = owner;
    }

    @Override
    public final void onClick(View view) {
        switch (this.action) {
            case 0:
                DownloadWizzard.onContinue(owner);
                break;
            case 1:
                owner.showStep(2);

                // All four progress rows and the overall progress are drawn before the queue
                // starts. The queue then runs categories 0 to 3 in that order.
                for (int i = 0; i < 4; i++) {
                    owner.updateProgressRow(i);
                }

                owner.updateOverallProgress();
                owner.startQueue(new int[]{0, 1, 2, 3});
                break;
            default:
                owner.finishWithResult(Activity.RESULT_OK);
                break;
        }

    }
}
