package gps.ils.vor.glasscockpit.dialogs;

import java.util.List;

import m1.g_2;
import m1.k_2;
import m1.l_2;
import n2.i_2;

/**
 * Looks for the licence code in the returned list and hands the first match to the trial dialog.
 * On a non-zero status, it retries.
 */
public final class RouteLoadListener implements l_2 {
    final TrialDialog dialog;
    public RouteLoadListener(TrialDialog dialog) {
        this.dialog = dialog;
    }

    @Override
    public void a(g_2 status, i_2 response) {
        List<k_2> slist = (List<k_2>) response.b_2;
        if (status.a == 0) {
            for (k_2 item : slist) {
                // Null entries in the result list are skipped.
                if (item == null)
                    continue;
                if (item.c.equalsIgnoreCase(TrialDialog.getFifLicence(dialog).getCode())) {
                    TrialDialog.handleSubscriptionResult(dialog, item);
                    break;
                }
            }
        }
        else {
            int num = TrialDialog.getCheckPriceTryNum(dialog);
            num++;
            TrialDialog.setCheckPriceTryNum(dialog, num);
            // Allows up to 5 retries, counted on the dialog, each started on a delayed thread.
            if (num <= 5)
                new DelayedRefreshThread(this).start();  // try again
        }
    }
}
