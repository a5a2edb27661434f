/*
 * Offers a subscription or a promo-code activation and passes the user's choice to an
 * OnPurchaseListener. The cancel and subscription buttons call the matching listener method and
 * then dismiss the dialog. The promo-code button opens a MessageDlg for text entry and rejects
 * input shorter than 24 characters with a toast. Otherwise it shows a progress dialog and starts a
 * background thread that calls FIFLicence.activatePromoCode. The result is handed to the
 * activity's UI thread, which closes the progress dialog, shows the result text as a toast and
 * dismisses this dialog.
 */
package gps.ils.vor.glasscockpit.dlgs;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.Toast;

import gps.ils.vor.glasscockpit.R;
import gps.ils.vor.glasscockpit.activities.FIFActivity;
import gps.ils.vor.glasscockpit.tools.FIFLicence;

/********************************************************************************************/
// Dialog offering subscription or promo code activation

public class NewFeaturesDlg extends Dialog implements View.OnClickListener
{
    // This interface is implemented by activities to respond to purchase request
    public interface OnPurchaseListener
    {
        /**
         * Called before this dialog dismisses itself.
         */
        void purchasePressed();
        void onCancelPressed();
    }

    // Managing data
    private Activity activity;                    // Activity displaying the dialog
    private boolean hideUi;                       // Hide Android UI
    private OnPurchaseListener listener;          // Activity's listener

    /*********************************************************************************************/
    // Constructor

    public NewFeaturesDlg(Context context, Activity activity, boolean hideUi,
                           OnPurchaseListener listener)
    {
        super(context);

        // Used to run the activation result on the UI thread and to dismiss the progress dialog.
        this.activity=activity;
        this.hideUi=hideUi;
        this.listener=listener;
    }

    /*********************************************************************************************/
    // Activate promo code asynchronously

    private void activatePromoCodeAsync(final String code)
    {
        // The progress dialog is shown before the thread starts, so it is visible for the whole
        // activation call.
        final ProgressDlg progressDlg=ProgressDlg.showProgressDlg(getContext(),
                getContext().getString(R.string.trialDlg_CheckingPromoCode),
                getContext().getString(R.string.dialogs_PleaseWait),hideUi);

        // Captured as a final local so the thread and the UI runnable can both use it.
        final Context context=getContext();

        final Thread thrd=new Thread()
        {
            public void run()
            {
                // Runs on the background thread. The integer result is turned into a message by
                // TrialDlg.getPromoCodeActivationResultString.
                final int ret= FIFLicence.activatePromoCode(context,code);

                // The progress dialog, the toast and the dismissal all touch views, so they are
                // run on the activity's UI thread.
                activity.runOnUiThread(new Runnable()
                {
                    @Override
                    public void run()
                    {
                        ProgressDlg.dismissProgress(progressDlg,activity);
                        InfoEngine.toast(context, TrialDlg.getPromoCodeActivationResultString(context,ret),Toast.LENGTH_LONG);

                        try
                        {
                            // This dialog closes whatever the activation result; any exception
                            // from dismiss is dropped.
                            dismiss();
                        } catch(Exception e){}
                    }
                });
            }
        };
        thrd.start();
    }

    /*********************************************************************************************/
    // Cancel pressed

    private void onCancelPressed()
    {
        // The listener is called first, then the dialog closes; any exception from dismiss is
        // ignored.
        listener.onCancelPressed();

        try {
            dismiss();
        } catch(Exception e) {}
    }

    /*********************************************************************************************/
    // Promo code pressed

    private void onPromoCodePressed()
    {
        // The cancel listener is empty, so cancelling promo-code entry leaves this dialog open.
        MessageDlg dlg=new MessageDlg(getContext(), new MessageDlg.CancelListener() {
                                            @Override
                                            public void cancelPressed() {}
                                        },new MessageDlg.OkListener()
                                        {
                                            @Override
                                            public void okPressed(String text)
                                            {
                                                // Only the length is checked. A 23-character entry
                                                // is rejected with a toast and this dialog stays
                                                // open, while 24 or more characters are passed on as
                                                // typed, without trimming.
                                                if (text.length() < 24) {
                                                    InfoEngine.toast(getContext(),
                                                            getContext().getString(R.string.trialDlg_BadPromoCode),Toast.LENGTH_LONG);
                                                    return;
                                                }

                                                activatePromoCodeAsync(text);
                                            }
                                        },hideUi);
        dlg.setTitle(R.string.trialDlg_PromoCode);
        // The edit field starts empty.
        dlg.setEdit("");
        dlg.setTitleIcon(R.drawable.icon_locked_white);
        dlg.show();
    }

    /*********************************************************************************************/
    // Purchase pressed

    private void onSubscriptionPressed()
    {
        // The listener is called first, then the dialog closes; any exception from dismiss is
        // ignored.
        listener.purchasePressed();

        try {
            dismiss();
        } catch(Exception e) {}
    }

    /**********************************************************************************************/
    // Button pressed

    @Override
    public void onClick(View v)
    {
        // Clicks from any view other than these three buttons are ignored.
        int id=v.getId();

        if(id==R.id.cancelTitleButton)              // Cancel
            onCancelPressed();
        else if(id==R.id.promoCodeButton)           // Promo code
            onPromoCodePressed();
        else if(id==R.id.subscriptionButton)        // Subscription
            onSubscriptionPressed();
    }

    /*********************************************************************************************/
    // Create dialog

    @Override
    public void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);

        // Remove title bar
        requestWindowFeature(Window.FEATURE_NO_TITLE);

        // Dialogue content
        setContentView(R.layout.dlg_new_features);

        Button button;

        // Cancel button
        button = findViewById(R.id.cancelTitleButton);
        button.setOnClickListener(this);

        // Subscription button
        button = findViewById(R.id.subscriptionButton);
        button.setOnClickListener(this);

        // Promo code button
        button = findViewById(R.id.promoCodeButton);
        button.setOnClickListener(this);
    }

    /**********************************************************************************************/
    // Show dialog

    @Override
    public void show()
    {
        if(hideUi)
        {
            // Uses the same approach as the other dialogs: show without focus, hide the system UI
            // on the dialog's decor view, then restore focus, so the system bars stay hidden while
            // the dialog appears.
            getWindow().setFlags(WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE, WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE);
            super.show();
            FIFActivity.hideSystemUi(getWindow().getDecorView());
            getWindow().clearFlags(WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE);
        }
        else
            super.show();
    }
}
