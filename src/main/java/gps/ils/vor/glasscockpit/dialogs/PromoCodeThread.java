/*
 * Background thread that activates a promo code through LicenceManager away from the UI thread,
 * then passes the returned error-message code to ErrorMessageRunnable on the trial dialog
 * activity's UI thread.
 */
package gps.ils.vor.glasscockpit.dialogs;

import gps.ils.vor.glasscockpit.tools.LicenceManager;

public final class PromoCodeThread extends Thread
{
	public PromoCodeThread(TrialDialog dlg, String promoCode, ProgressDlg progressDlg)
	{
		outer_ = dlg;
		this.promoCode = promoCode;
		this.progressDlg = progressDlg;
	}

	final TrialDialog outer_;
	final String promoCode;
	final ProgressDlg progressDlg;

	public void run()
	{
		final int errorMessage = LicenceManager.activatePromoCode(TrialDialog.getOwnerContext(outer_), promoCode);
		TrialDialog.getActivity(outer_).runOnUiThread(new ErrorMessageRunnable(this, errorMessage));
	}
}
