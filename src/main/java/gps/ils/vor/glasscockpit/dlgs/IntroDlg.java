package gps.ils.vor.glasscockpit.dlgs;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.LinearLayout;
import android.widget.TextView;

import gps.ils.vor.glasscockpit.R;
import gps.ils.vor.glasscockpit.activities.FIFActivity;
import gps.ils.vor.glasscockpit.tools.AppUtils;

/**
 * Intro dialog showing a message. There is no possibility to cancel it.
 * If hideUi is true, the Android system UI is hidden while the dialog is shown.
 */
public class IntroDlg extends Dialog {

    private boolean hideUi = false;

    /**
     * The dialog cannot be dismissed by touch outside, back key or cancel, so the caller must
     * dismiss it itself.
     */
    public IntroDlg(Context context, boolean hideUi) {
        super(context);

        // Window is transparent.
        getWindow().setBackgroundDrawable(new ColorDrawable(0));
        this.hideUi = hideUi;
        setCanceledOnTouchOutside(false);
        setCancelable(false);
        AppUtils.setBackCallback(this, null);
    }

    @Override
    public void onBackPressed() {
        // Do not allow to cancel this dialog.
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.dlg_intro);

        // Message layout hidden
        ((LinearLayout)findViewById(R.id.messageLayout)).setVisibility(View.INVISIBLE);
    }

    /**
     * Callable from any thread since the view work is posted to the activity's UI thread; msg must
     * not be null, and an empty msg hides the message area instead of showing blank text.
     */
    public void setText(Activity activity, String msg) {
        final String msg1 = msg;
         // Need to run this part on the UI thread.
        activity.runOnUiThread(new Runnable() {

            @Override
            public void run() {
                // Failures inside the posted runnable are only printed, so a missing view or a
                // dialog not yet created leaves the text unchanged.
                try {
                    if(msg1.isEmpty()) {
                        ((LinearLayout)findViewById(R.id.messageLayout)).setVisibility(View.INVISIBLE);
                    }
                    else {
                        ((LinearLayout)findViewById(R.id.messageLayout)).setVisibility(View.VISIBLE);
                        ((TextView)findViewById(R.id.message)).setText(msg1);
                    }
                }
                catch(Exception ex) {ex.printStackTrace();}
            }
        });
    }

    @Override
    public void show() {
        // Order matters here: the window has to be not focusable before super.show() and focusable
        // again only after hideAndroidUi, otherwise gaining focus brings the system bars back.
        if(hideUi) {
            // Not focusable while showing, so the system UI does not reappear
            getWindow().setFlags(WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE, WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE);
            super.show();
            // hide the Android system UI
            FIFActivity.hideSystemUi(getWindow().getDecorView());
            // make the window focusable again
            getWindow().clearFlags(WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE);
        }
        else
            super.show();
    }
}
