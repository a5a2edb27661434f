/*
 * Forwards purchase updates from the billing client to the stored BillingController, calling
 * handlePurchases only when the list holds at least one purchase.
 */
package gps.ils.vor.glasscockpit.tools;

import java.util.List;

import com.android.billingclient.api.BillingResult;
import com.android.billingclient.api.Purchase;
import com.android.billingclient.api.PurchasesUpdatedListener;

// Passes a non-empty result list on to the billing controller.
final public class ListCallbackAdapter implements PurchasesUpdatedListener {
    final BillingController billingController;

    public ListCallbackAdapter(BillingController billingController) {
        this.billingController = billingController;
    }

    @Override
    public final void onPurchasesUpdated(BillingResult result, List<Purchase> list) {
        boolean b = false & true;
        // A null or empty list is dropped, and the BillingResult is never examined.
        if (null != list && list.size() > 0)
            this.billingController.handlePurchases(list);
    }
}
