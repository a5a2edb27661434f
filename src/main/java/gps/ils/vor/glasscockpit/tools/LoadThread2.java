package gps.ils.vor.glasscockpit.tools;

import android.os.Handler;
import android.util.Log;

import gps.ils.vor.glasscockpit.activities.ActivityCallback;

public final class LoadThread2 implements m1.d_2 {

    final BillingController billingController;
    final CheckingListener listener;

    public LoadThread2 (BillingController billingController, ActivityCallback listener)
    {
        this.billingController = billingController;
        this.listener = listener;
    }


    /**
     * Result code 0 means setup succeeded, so subscriptions are queried; any other code reports
     * billing as unavailable and ends the check.
     */
    @Override
    public void a(m1.g_2 billingResult)
    {
        if (billingResult.a == 0) {
            m1.b billingClient = BillingController.getBillingClient (billingController);
            m1.n_2 purchasesListener = new ResolutionPickerListener (this);
            m1.c_2 clientImpl = (m1.c_2) billingClient;
            // query subscriptions asynchronously, giving up after 30 s
            m1.t_2 queryTask = new m1.t_2 (clientImpl, purchasesListener, "subs");
            // Runs on the client's handler if the query gives no result within 30000 ms.
            e3.h_2 timeoutTask = new e3.h_2 (clientImpl, purchasesListener, 7, false);
            Handler handler = clientImpl.q();
            // A null return means the query could not be scheduled, so the error is recorded and
            // the listener is handed a fallback result right away.
            if (m1.c_2.g (queryTask, 30000L, timeoutTask, handler, clientImpl.f()) == null) {
                m1.g_2 errorResult = clientImpl.j();
                clientImpl.D (com.google.android.gms.internal.play_billing.n3_2.MISSING_RESULT_FROM_EXECUTE_ASYNC, 9, errorResult);
                purchasesListener.a (com.google.android.gms.internal.play_billing.w_2.l);
            }
        }
        else {
            billingController.handleBillingUnavailable();
            ((ActivityCallback) listener).checkingFinished();
            Log.d ("AAA", "initiateInAppBilling listener.checkingFinished() 2");
        }
    } // onBillingSetupFinished


    /**
     * On disconnect the check ends the same way as a failed setup.
     */
    @Override
    public void b()
    {
        billingController.handleBillingUnavailable();
        ((ActivityCallback) listener).checkingFinished();
        Log.d ("AAA", "initiateInAppBilling listener.checkingFinished() 3");
    } // onBillingServiceDisconnected

} // class LoadThread2
