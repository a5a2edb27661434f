package gps.ils.vor.glasscockpit.activities;

import android.util.Log;

import androidx.appcompat.app.AppCompatActivity;

import com.google.android.gms.tasks.OnCompleteListener;
import com.google.android.gms.tasks.Task;
import com.google.android.play.core.review.ReviewInfo;
import com.google.android.play.core.review.ReviewManager;

/**
 * Starts the in-app review flow once the review request task completes.
 */
public final class RateAppCompleteListener implements OnCompleteListener<ReviewInfo> {
    final ReviewManager manager;
    final AppCompatActivity activity;

    public RateAppCompleteListener(ReviewManager manager, AppCompatActivity activity) {
        this.manager = manager;
        this.activity = activity;
    }

    @Override public final void onComplete(Task<ReviewInfo> task) {
        // Only a successful task carries review info; otherwise the error is logged.
        if (task.isSuccessful()) {
            Log.d("AAA", "rateApplication21() 1 task.isSuccessful()");
            final ReviewInfo reviewInfo = task.getResult();
            // The review manager starts the review screen; the flow's task completes when it is
            // done (or right away when no review is to be shown).
            Task<Void> flow = manager.launchReviewFlow(activity, reviewInfo);
            // The result of the flow is not used; its listener only ends it.
            flow.addOnCompleteListener(new RateAppResultListener(this));
            return;
        }
        try {
            // The error is read inside try because getting or using the exception may itself fail.
            Log.d("AAA", "rateApplication21() 2 message = " + task.getException().getMessage());
        } catch (Exception e) {
            e.printStackTrace();
            Log.d("AAA", "rateApplication21() 3 message = " + e.getMessage());
        }
    }
}
