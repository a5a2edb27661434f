/*
 * Handles the billing library's reply to a purchase acknowledgement: on response code 0 it records
 * the purchase's first product id as the last subscription id and asks the controller to save the
 * current subscription level with that id; any other response code is ignored.
 */
package gps.ils.vor.glasscockpit.tools;

import android.util.Log;

import com.android.billingclient.api.AcknowledgePurchaseResponseListener;
import com.android.billingclient.api.BillingResult;
import com.android.billingclient.api.Purchase;

// ACK Listener
public final class AcknowledgeListener implements AcknowledgePurchaseResponseListener {

    final BillingController billingController;
    final Purchase purchase;

    public AcknowledgeListener(
            BillingController billingController,
            Purchase purchase
    ) {
        this.billingController = billingController;
        this.purchase = purchase;
    }

    public final void onAcknowledgePurchaseResponse(BillingResult result) {
        // response code 0 means OK
        if (result.getResponseCode() == 0) {
            Log.d ("AAA", "handlePurchases: Subscription OK, acknowledged");
            // The id is read back through getLastSubscriptionId on the next line, so this setter
            // has to run first.
            BillingController.setLastSubscriptionId (BillingController.getFirstStringOrEmpty (purchase.getProducts()));
            billingController.saveSubscribedVersion (BillingController.getSubscriptionLevel(),BillingController.getLastSubscriptionId ());
        }
    }
}
