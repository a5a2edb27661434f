/*
 * Fills a trial dialog's price text from one billing pricing phase and reveals a free label when
 * that phase costs nothing.
 */
package gps.ils.vor.glasscockpit.dialogs;

import android.view.View;
import android.widget.TextView;

import com.android.billingclient.api.ProductDetails;

import gps.ils.vor.glasscockpit.R;

public final class PriceUpdateTask implements Runnable {
    final TrialDialog owner;
    final ProductDetails.PricingPhase pricingPhase;

    public PriceUpdateTask(TrialDialog trialDialog, ProductDetails.PricingPhase pricingPhase) {
        this.owner = trialDialog;
        this.pricingPhase = pricingPhase;
    }

    @Override
    public final void run() {
        try {
            ((TextView) this.owner.findViewById(R.id.priceInfo)).setText(this.owner.describePurchase(this.pricingPhase));
            long priceAmountMicros = this.pricingPhase.getPriceAmountMicros();
            // Billing prices are given in micros, a million per currency unit, so only an amount
            // of zero or less shows the label; this task never hides it again.
            if (priceAmountMicros < 1) {
                this.owner.findViewById(R.id.infoFreeLabel).setVisibility(View.VISIBLE);
            }
        } catch (Exception e) {
            // Any failure is printed and swallowed, and a price text that was already set stays in
            // place.
            e.printStackTrace();
        }
    }
}
