package gps.ils.vor.glasscockpit.tools;

import android.util.Log;

// ACK Listener
public final class AcknowledgeListener {

    final BillingController billingController;
    final billing.PurchaseData purchase;

    public AcknowledgeListener(
            BillingController billingController,
            billing.PurchaseData purchase
    ) {
        this.billingController = billingController;
        this.purchase = purchase;
    }

    /**
     * Only response code 0 records the subscription. Any other code is ignored without logging.
     */
    public final void onPurchaseAcknowledged(billing.ResponseInfo result) {
        // response code 0 means OK
        if (result.responseCode == 0) {
            Log.d ("AAA", "handlePurchases: Subscription OK, acknowledged");
            // Stores the purchase's first product id, or an empty string.
            BillingController.setLastSubscriptionId (BillingController.getFirstStringOrEmpty (purchase.getProductIds()));
            billingController.saveSubscribedVersion (BillingController.getSubscriptionLevel(),BillingController.getLastSubscriptionId ());
        }
    }
}
