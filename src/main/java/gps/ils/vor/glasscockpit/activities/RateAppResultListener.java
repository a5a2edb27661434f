/*
 * Completion listener for the in-app review flow; onComplete has an empty body, so success and
 * failure alike trigger nothing.
 */
package gps.ils.vor.glasscockpit.activities;

import com.google.android.gms.tasks.OnCompleteListener;
import com.google.android.gms.tasks.Task;

public final class RateAppResultListener implements OnCompleteListener<Void> {
    final RateAppCompleteListener owner;

    public RateAppResultListener(RateAppCompleteListener owner) {
        this.owner = owner;
    }

    @Override public final void onComplete(Task<Void> afterInAppReview) {
    }
}
