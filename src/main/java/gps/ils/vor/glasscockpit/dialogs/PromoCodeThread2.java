/*
 * Background thread that activates a promo code through LicenceManager and then hands the integer
 * result, with itself, to a ProgressErrorRunnable on the activity's UI thread.
 */
package gps.ils.vor.glasscockpit.dialogs;

import android.content.Context;

import gps.ils.vor.glasscockpit.tools.LicenceManager;

public final class PromoCodeThread2
extends Thread {
    final NewFeaturesDialog owner;
    final Context context;
    final String promoCode;
    final ProgressDlg progressDlg;

    public PromoCodeThread2(NewFeaturesDialog owner, Context context, String promoCode, ProgressDlg progressDlg) {
        this.owner = owner;
        this.context = context;
        this.promoCode = promoCode;
        this.progressDlg = progressDlg;
    }

    @Override
    public final void run() {
        // The activation call runs on this thread, off the UI thread; its result code is not
        // inspected here, only passed on.
        int n2 = LicenceManager.activatePromoCode(this.context, this.promoCode);
        NewFeaturesDialog.getActivity(this.owner).runOnUiThread(new ProgressErrorRunnable(this, n2));
    }
}
