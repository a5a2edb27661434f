package gps.ils.vor.glasscockpit.activities;

import android.app.Activity;
import android.content.Intent;
import android.os.Handler;
import android.util.Log;

import com.google.android.play.core.common.PlayCoreDialogWrapperActivity;

/**
 * Starts the in-app review flow once the review request task completes.
 */
public final class RateAppCompleteListener implements e3.b {
    final h4.b manager;
    final d.i_2 activity;

    public RateAppCompleteListener(a2.e manager, d.i_2 activity) {
        this.manager = manager;
        this.activity = activity;
    }

    @Override public final void c(d4.o_2 task) {
        // Only a successful task carries review info; otherwise the error is logged.
        if (task.e()) {
            Log.d("AAA", "rateApplication21() 1 task.isSuccessful()");
            final h4.a_2 reviewInfo = (h4.a_2) task.d();
            final Activity reviewActivity = activity;
            final a2.e reviewManager = (a2.e) manager;
            final h4.c_2 info = (h4.c_2) reviewInfo;
            d4.o_2 flow;
            // When the flag is set, a completed task stands in for the flow and no review screen
            // is launched.
            if (info.b) {
                flow = new d4.o_2();
                flow.h(null);
            } else {
                Intent intent = new Intent(activity, PlayCoreDialogWrapperActivity.class);
                intent.putExtra("confirmation_intent", info.a);
                // Passes the current system UI visibility so the review screen matches the host
                // window.
                intent.putExtra("window_flags", reviewActivity.getWindow().getDecorView().getWindowSystemUiVisibility());
                e3.e completionSource = new e3.e();
                h4.d_2 receiver = new h4.d_2((Handler) reviewManager.g, completionSource);
                intent.putExtra("result_receiver", receiver);
                reviewActivity.startActivity(intent);
                flow = completionSource.a;
            }
            // Both branches end in a task, so the same completion listener is attached either way.
            flow.a(new RateAppResultListener(this));
            return;
        }
        try {
            // The error is read inside try because getting or using the exception may itself fail.
            Log.d("AAA", "rateApplication21() 2 message = " + task.c().getMessage());
        } catch (Exception e) {
            e.printStackTrace();
            Log.d("AAA", "rateApplication21() 3 message = " + e.getMessage());
        }
    }
}
