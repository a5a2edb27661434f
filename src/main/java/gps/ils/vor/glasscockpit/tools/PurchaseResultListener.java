/*
 * Reacts to the billing client connection. Once setup succeeds it starts the purchase through
 * BillingController.launchPurchaseFlow. On a setup failure or a disconnection it shows an error
 * toast and, when a subscribe listener is set, calls its onShutdown.
 */
package gps.ils.vor.glasscockpit.tools;

import com.android.billingclient.api.BillingClientStateListener;
import com.android.billingclient.api.BillingResult;

import gps.ils.vor.glasscockpit.R;
import gps.ils.vor.glasscockpit.activities.ActionCallbackA;
import gps.ils.vor.glasscockpit.dialogs.InfoDialogManager;

/**
 * gps.ils.vor.glasscockpit.tools.PurchaseResultListener
 */
public final class PurchaseResultListener implements BillingClientStateListener
{
    final BillingController billingController;

    public PurchaseResultListener(BillingController billingController_)
    {
        billingController=billingController_;
    }

    @Override
    public final void onBillingSetupFinished(BillingResult billingResult_)
    {
        // Response code 0 means the billing client connected.
        if(billingResult_.getResponseCode()== 0)
            billingController.launchPurchaseFlow();
        else
        {
            InfoDialogManager.showToast(1, BillingController.getContext(billingController), BillingController.getContext(billingController).getString(R.string.FIFActivity_BillingError) + "\n" +billingResult_.getDebugMessage());
            // The subscribe listener is cast to ActionCallbackA, so any listener set on the
            // controller must be of that type.
            if( BillingController.getSubscribeListener(billingController)!=null) ((ActionCallbackA) BillingController.getSubscribeListener(billingController)).onShutdown();
        }
    }

    @Override
    public final void onBillingServiceDisconnected()
    {
        // A disconnection shows the purchase-ID-not-found message rather than the setup error
        // text.
        InfoDialogManager.showToast(1, BillingController.getContext(billingController),BillingController.getContext(billingController).getString(R.string.FIFActivity_PurchaseIDNotFounnd));
       if( BillingController.getSubscribeListener(billingController)!=null) ((ActionCallbackA) BillingController.getSubscribeListener(billingController)).onShutdown();
    }
}
