/*
 * Reacts to the billing client's connection outcome. A successful setup starts an asynchronous
 * query of subscription purchases, and the answer goes to a ResolutionPickerListener built around
 * this object. A failed setup or a lost connection instead marks billing unavailable on the shared
 * controller and tells the callback that the check is done.
 */
package gps.ils.vor.glasscockpit.tools;

import android.util.Log;

import com.android.billingclient.api.BillingClient;
import com.android.billingclient.api.BillingClientStateListener;
import com.android.billingclient.api.BillingResult;
import com.android.billingclient.api.PurchasesResponseListener;
import com.android.billingclient.api.QueryPurchasesParams;

import gps.ils.vor.glasscockpit.activities.ActivityCallback;

public final class LoadThread2 implements BillingClientStateListener {

    final BillingController billingController;
    final CheckingListener listener;

    public LoadThread2 (BillingController billingController, ActivityCallback listener)
    {
        this.billingController = billingController;
        this.listener = listener;
    }


    @Override
    public void onBillingSetupFinished(BillingResult billingResult)
    {
        // Response code 0 is the billing library's OK code, and only then is the client used for a
        // purchase query.
        if (billingResult.getResponseCode() == 0) {
            BillingClient billingClient = BillingController.getBillingClient (billingController);
            PurchasesResponseListener purchasesListener = new ResolutionPickerListener (this);
            // query subscriptions asynchronously (the billing client answers with an error result
            // when the query cannot be run)
            billingClient.queryPurchasesAsync (QueryPurchasesParams.newBuilder().setProductType ("subs").build(), purchasesListener);
        }
        else {
            // On the failure path, billing is marked unavailable on the controller first and the
            // waiting callback is released after that, so no purchase query runs.
            billingController.handleBillingUnavailable();
            ((ActivityCallback) listener).onCheckDone();
            Log.d ("AAA", "initiateInAppBilling listener.checkingFinished() 2");
        }
    } // onBillingSetupFinished


    @Override
    public void onBillingServiceDisconnected()
    {
        // A dropped connection ends the check the same way as a failed setup.
        billingController.handleBillingUnavailable();
        ((ActivityCallback) listener).onCheckDone();
        Log.d ("AAA", "initiateInAppBilling listener.checkingFinished() 3");
    } // onBillingServiceDisconnected

} // class LoadThread2
