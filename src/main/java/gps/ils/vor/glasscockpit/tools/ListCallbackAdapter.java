package gps.ils.vor.glasscockpit.tools;

import java.util.List;
import listeners.ListResultListener;

// Passes a non-empty result list on to the billing controller.
final public class ListCallbackAdapter implements ListResultListener {
    final BillingController billingController;

    public ListCallbackAdapter(BillingController billingController) {
        this.billingController = billingController;
    }

    @Override
    public final void onItemsLoaded(List list) {
        boolean b = false & true;
        // A null or empty list never reaches the billing controller, so handlePurchases is only
        // called with at least one item.
        if (null != list && list.size() > 0)
            this.billingController.handlePurchases(list);
    }
}
