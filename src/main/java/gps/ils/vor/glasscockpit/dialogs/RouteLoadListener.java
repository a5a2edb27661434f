/*
 * Handles a billing product-details query for a trial dialog. On success it finds the product
 * whose ID matches the licence's subscription ID and passes it to the dialog. On failure it counts
 * the attempt and schedules a delayed retry.
 */
package gps.ils.vor.glasscockpit.dialogs;

import java.util.List;

import com.android.billingclient.api.BillingResult;
import com.android.billingclient.api.ProductDetails;
import com.android.billingclient.api.ProductDetailsResponseListener;
import com.android.billingclient.api.QueryProductDetailsResult;

public final class RouteLoadListener implements ProductDetailsResponseListener {
    final TrialDialog dialog;
    public RouteLoadListener(TrialDialog dialog) {
        this.dialog = dialog;
    }

    @Override
    public void onProductDetailsResponse(BillingResult status, QueryProductDetailsResult response) {
        List<ProductDetails> slist = response.getProductDetailsList();
        // Response code 0 is the billing library's OK code; matching is case-insensitive, skips
        // null entries and stops at the first hit.
        if (status.getResponseCode() == 0) {
            for (ProductDetails item : slist) {
                if (item == null)
                    continue;
                if (item.getProductId().equalsIgnoreCase(TrialDialog.getLicence(dialog).getSubscriptionInfo())) {
                    TrialDialog.handleSubscriptionResult(dialog, item);
                    break;
                }
            }
        }
        else {
            // The attempt counter is kept on the dialog so it persists across retries; once it
            // passes 5, no further retry is started.
            int num = TrialDialog.getCheckPriceTryNum(dialog);
            num++;
            TrialDialog.setCheckPriceTryNum(dialog, num);
            if (num <= 5)
                new DelayedRefreshThread(this).start();  // try again
        }
    }
}
