/*
 * Shows a disclaimer that can only be closed through its Agree or Disagree button, because outside
 * touches, cancel and back are all disabled. Both buttons go through handleAgreement, which
 * dismisses the dialog, then on agreement clears the static FIFActivity.enableShowDisclaimerDlg
 * flag or on refusal posts progress message 14 to the main activity handler, and finally reports
 * the result to the listener.
 */
package gps.ils.vor.glasscockpit.dialogs;

import android.app.Dialog;
import android.os.Bundle;
import android.os.Handler;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;

import gps.ils.vor.glasscockpit.R;
import gps.ils.vor.glasscockpit.activities.DisclaimerListener;
import gps.ils.vor.glasscockpit.activities.FIFActivity;
import gps.ils.vor.glasscockpit.tools.AppUtils;

public final class DisclaimerDialog extends Dialog implements View.OnClickListener {

    private Token mListener;
    private boolean mHideUI;

    private Handler mMainActivityHandler;

    public DisclaimerDialog(FIFActivity context, Handler mainActivityHandler, DisclaimerListener listener, boolean hideUI) {
        super(context);
        this.mMainActivityHandler = mainActivityHandler;
        this.mListener = listener;
        this.mHideUI = hideUI;

        setCanceledOnTouchOutside(false);
        setCancelable(false);
        AppUtils.addBackCallback(this, null);
    }

    /**
     * Left empty so the back key cannot close the disclaimer.
     */
    @Override
    public void onBackPressed() {
    }

    @Override
    public void show() {
        if(mHideUI){
            // Exceptions while showing are printed and not rethrown, so a failed show reports no
            // result.
            try {
                this.getWindow().setFlags(WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE, WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE);
                super.show();
                FIFActivity.hideSystemUi(this.getWindow().getDecorView());
                this.getWindow().clearFlags(WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE);
            }
            catch (Exception e){
                e.printStackTrace();
            }
        } else {
            super.show();
        }
    }

    public void handleAgreement(boolean result) {
        // Any exception is swallowed; if dismiss throws, neither the flag, the handler message nor
        // the listener call is reached.
        try {
            dismiss();
            // The flag is cleared only on agreement, so refusing leaves it set.
            if (result) {
                FIFActivity.enableShowDisclaimerDlg = false;
            } else {
                AppUtils.sendProgressMessage(14, 0, mMainActivityHandler, "");
            }
            ((DisclaimerListener) mListener).onDisclaimerResult(result);
        }
        catch (Exception e){
            ;
        }
    }

    @Override
    public void onClick(View v) {
        // Clicks from any other view are ignored.
        switch(v.getId())
        {
            case R.id.disagreeButton: {
                handleAgreement(false);
                break;
            }
            case R.id.agreeButton: {
                handleAgreement(true);
                break;
            }
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.dlg_disclaimer);

        ((Button)findViewById(R.id.disagreeButton)).setOnClickListener(this);
        ((Button)findViewById(R.id.agreeButton)).setOnClickListener(this);
    }
}
