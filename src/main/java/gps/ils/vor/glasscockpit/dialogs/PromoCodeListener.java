/*
 * Receives a code typed in NewFeaturesDialog. A code shorter than 24 characters gets a
 * bad-promo-code toast; a code of 24 or more characters starts NewFeaturesDialog's promo code
 * check on that dialog.
 */
package gps.ils.vor.glasscockpit.dialogs;

import gps.ils.vor.glasscockpit.R;

public final class PromoCodeListener
implements ResultCallback {
    final NewFeaturesDialog dialog;

    public PromoCodeListener(NewFeaturesDialog newFeaturesDialog) {
        this.dialog = newFeaturesDialog;
    }

    @Override
    public final void onResult(String code) {
        if (code.length() < 24) {
            InfoDialogManager.showToast(1, this.dialog.getContext(), this.dialog.getContext().getString(R.string.trialDlg_BadPromoCode));
            return;
        }
        NewFeaturesDialog.startPromoCodeCheck(this.dialog, code);
    }
}
