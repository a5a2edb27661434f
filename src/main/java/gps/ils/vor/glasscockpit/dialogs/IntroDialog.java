/*
 * Shows an intro overlay that the user cannot dismiss: touch-outside, cancel and back are all
 * disabled. The window background is made transparent in the constructor, and onCreate inflates
 * the layout with the message area invisible. Before showing, system UI can be hidden while the
 * window is briefly non-focusable.
 */
package gps.ils.vor.glasscockpit.dialogs;

import android.app.Dialog;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.LinearLayout;

import gps.ils.vor.glasscockpit.R;
import gps.ils.vor.glasscockpit.activities.FIFActivity;
import gps.ils.vor.glasscockpit.tools.AppUtils;

/**
 * Non-cancelable intro dialog on a transparent background; its message layout starts hidden.
 */
public final class IntroDialog extends Dialog {
    private boolean mHideUI = false;

    public IntroDialog(FIFActivity activity, boolean hideUI) {
        super(activity);
        // A ColorDrawable of 0 is fully transparent, so only the layout's own content is drawn.
        getWindow().setBackgroundDrawable(new ColorDrawable(0));
        this.mHideUI = hideUI;
        setCanceledOnTouchOutside(false);
        setCancelable(false);
        AppUtils.setBackCallback(this, null);
    }

    /**
     * Left empty so the back key cannot close the dialog, alongside the null back callback set in
     * the constructor.
     */
    @Override
    public void onBackPressed() {
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.dlg_intro);
        ((LinearLayout) findViewById(R.id.messageLayout)).setVisibility(View.INVISIBLE);
    }

    @Override
    public void show() {
        // Same sequence as the other dialogs: no focus during show and system-UI hiding, then
        // focus is restored.
        if (mHideUI) {
            getWindow().setFlags(
                WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE,
                WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE);
            super.show();
            FIFActivity.hideSystemUi(getWindow().getDecorView());
            getWindow().clearFlags(WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE);
        } else {
            super.show();
        }
    }
}
