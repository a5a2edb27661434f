/*
 * Receives an entered promo code string. Codes shorter than 24 characters only get a
 * bad-promo-code toast, and longer ones are passed to the trial dialog's checkPromoCode.
 */
package gps.ils.vor.glasscockpit.dialogs;

import gps.ils.vor.glasscockpit.R;

public final class PromoCodeListener2 implements ResultCallback {
    final TrialDialog trialDialog;

    public PromoCodeListener2(TrialDialog trialDialog) {
        this.trialDialog = trialDialog;
    }

    @Override // gps.ils.vor.glasscockpit.dialogs.ResultCallback
    public void onResult(String str) {
        // A 24-character code passes this length check and a 23-character one does not. A null
        // string would throw here.
        if (str.length() < 24) {
            InfoDialogManager.showToastResourceOnUi(TrialDialog.getOwnerContext(this.trialDialog), R.string.trialDlg_BadPromoCode, 1);
        } else {
            TrialDialog.checkPromoCode(this.trialDialog, str);
        }
    }
}
