/*
 * Modal disclaimer dialog that can only be closed with its agree or disagree buttons, because
 * cancel, outside touches and back presses are all disabled. Agreeing clears FIFActivity's static
 * flag for showing the disclaimer. Disagreeing posts a progress message to the main activity's
 * handler. In both cases the listener then receives the choice. show can keep the system UI hidden
 * when the constructor asked for it.
 */
package gps.ils.vor.glasscockpit.dlgs;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;

import gps.ils.vor.glasscockpit.R;
import gps.ils.vor.glasscockpit.activities.FIFActivity;
import gps.ils.vor.glasscockpit.tools.AppUtils;

/**
 * DisclaimerDlg shows dialog with disclaimer message
 */
public class DisclaimerDlg extends Dialog implements android.view.View.OnClickListener {

    public interface OnDismissListener
    {
        void onDismiss(boolean agree);
    }

    private OnDismissListener mListener;

    private Handler mMainActivityHandler;
    private boolean mHideUI;

    /**
     * Constructor
     * @param owner        Owner context
     * @param mainActivityHandler Main activity's handler to return result
     * @param listener           Dismiss listener
     * @param hideUI        Hide android UI if true
     */
    public DisclaimerDlg(Context owner, Handler mainActivityHandler, OnDismissListener listener,
                         boolean hideUI) {
        super(owner);
        mMainActivityHandler = mainActivityHandler;
        mListener = listener;
        mHideUI = hideUI;
        setCanceledOnTouchOutside(false);
        setCancelable(false);
        AppUtils.setBackCallback(this, null);
    }

    /**
     * Dismiss dialog
     *
     * @param agree true if agree is pressed
     */
    private void dismissDlg(boolean agree) {
        // Dismiss runs first; if it or any later step throws, the exception is swallowed and the
        // remaining steps, including the listener call, are skipped.
        try {
            dismiss();
            if(agree)
                FIFActivity.enableShowDisclaimerDlg = false;
            else
                AppUtils.sendProgressMessage(14, 0, mMainActivityHandler, "");
            // Called for both choices, after the flag change or the handler message.
            mListener.onDismiss(agree);
        } catch (Exception e) {
        }
    }

    /**
     * Overridden empty, so back does nothing and the two buttons stay the only way out.
     */
    @Override
    public void onBackPressed() {
    }

    @Override
    public void onClick(View v) {
        switch(v.getId()) {
            case R.id.agreeButton:
                dismissDlg(true);
                break;
            case R.id.disagreeButton:
                dismissDlg(false);
                break;
        }
    }

    /** Called when the dialog is first created. */
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.dlg_disclaimer);

        Button b = (Button)findViewById(R.id.disagreeButton);
        b.setOnClickListener(this);
        b = (Button)findViewById(R.id.agreeButton);
        b.setOnClickListener(this);
    }

    @Override
    public void show() {
        if(mHideUI) {
            // Same focus sequence as the other dialogs: unfocusable while shown and while the
            // system UI is hidden, focusable again afterwards; a failure anywhere in the sequence
            // is only printed.
            try {
                getWindow().setFlags(WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE,
                        WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE);
                super.show();
                FIFActivity.hideSystemUi(getWindow().getDecorView());
                getWindow().clearFlags(WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE);
            }
            catch (Exception e) {
                e.printStackTrace();
            }
        }
        else
            super.show();
    }
}
