/*
 * A modal progress dialog with a title, a message, a linear or a circular progress bar, and an
 * optional cancel button that only reports to a listener. The static show methods build and show
 * it. Setters update the text and progress, and each Async variant posts the same call through the
 * given activity's runOnUiThread so that worker threads can drive it. dismissProgress closes the
 * dialog from any thread and then restores the activity's requested orientation.
 */
package gps.ils.vor.glasscockpit.dlgs;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.ImageButton;
import android.widget.ProgressBar;
import android.widget.TextView;

import gps.ils.vor.glasscockpit.R;
import gps.ils.vor.glasscockpit.activities.FIFActivity;
import gps.ils.vor.glasscockpit.tools.LocaleHelper;
import gps.ils.vor.glasscockpit.tools.Tools;

public class ProgressDlg extends Dialog implements View.OnClickListener {

    /**
     * Called when cancel is pressed. The dialog does not dismiss itself here, so the listener
     * decides whether and when to close it.
     */
    public interface OnCancelPressedListener {
        public void cancelPressed();
    }
    private OnCancelPressedListener listener;
    /**
     * When true, show keeps the system UI hidden while the dialog appears.
     */
    private boolean hideUi;
    private TextView textView;
    private ProgressBar progressBar;
    private boolean isLinearProgress;
    /**
     * Last requested values. displayProgress clamps them before they reach the bar.
     */
    private int progress = 0;
    private int maxProgress = 100;

    //---------------------------------------------------------------------------------------------
    public ProgressDlg(Context context, String title, String text,OnCancelPressedListener listener, boolean hideUi, boolean isLinearProgress) {
        super(context);
        this.listener = listener;
        this.hideUi = hideUi;
        this.isLinearProgress = isLinearProgress;

        setCanceledOnTouchOutside(false);
        setCancelable(false); //cannot cancel on back button

        // The layout is set in the constructor rather than in onCreate, so the text view and
        // progress bar can be updated before show is called.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.dlg_progress);

        TextView textView = (TextView)findViewById(R.id.title);
        textView.setText(title);
        this.textView = (TextView)findViewById(R.id.text);
        this.textView.setText(text);
        // setMax and setProgress always drive this linear bar, which onCreate hides in circular
        // mode.
        this.progressBar = (ProgressBar)findViewById(R.id.linearProgressBar);

    }
    //---------------------------------------------------------------------------------------------
    public static void dismissProgress(ProgressDlg progressDlg, Activity activity)
    {
        // Dialog calls belong on the UI thread; from any other thread the work is posted there
        // instead.
        if(Tools.isUiThread())
            dismissProgressInternal(progressDlg, activity);
        else
            dismissProgressAsync(progressDlg, activity);
    }
    //---------------------------------------------------------------------------------------------
    public static void dismissProgressAsync(final ProgressDlg progressDlg,
                                        final Activity activity)
    {
        activity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                dismissProgressInternal(progressDlg, activity);
            }
        });
    }
    //---------------------------------------------------------------------------------------------
    private static void dismissProgressInternal(ProgressDlg progressDlg, Activity activity)
    {
        // A null dialog, one already closed, or one whose activity is destroyed is skipped. The
        // orientation below is restored in every case.
        if(progressDlg != null) {
            if (progressDlg.isShowing()) {
                if (!activity.isDestroyed()) {
                    try {
                        progressDlg.dismiss();
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            }
        }
            LocaleHelper.setRequestOrientation(activity);
    }

    //---------------------------------------------------------------------------------------------
    private void displayProgress()
    {
        // For example, setMax(0) is raised to 1 and setProgress(-5) to 0. A progress of 150 with
        // max 100 draws a full bar while the stored value stays 150.
        if(maxProgress < 1)
            maxProgress = 1;

        if(progress < 0)
            progress = 0;

        progressBar.setMax(maxProgress);
        progressBar.setProgress(progress  > maxProgress ? maxProgress : progress);
    }

    //---------------------------------------------------------------------------------------------
    public static ProgressDlg showLinearProgressDlg(Context context, String title, String text,
                                              OnCancelPressedListener listener, boolean hideUi) {
        ProgressDlg dlg = new ProgressDlg(context, title, text, listener, hideUi, true);
        dlg.show();
        return dlg;
    }
    //---------------------------------------------------------------------------------------------
    public static ProgressDlg showProgressDlg(Context context, String title, String text,
                                              OnCancelPressedListener listener, boolean hideUi) {
        ProgressDlg dlg = new ProgressDlg(context, title, text, listener, hideUi, false);
        dlg.show();
        return dlg;
    }

    //---------------------------------------------------------------------------------------------
    public static ProgressDlg showProgressDlg(Context context, String title,
                                              String text, boolean hideUi) {
        // With no listener, onCreate hides the cancel button, so this dialog can only be closed
        // from code.
        ProgressDlg dlg = new ProgressDlg(context, title, text, null, hideUi, false);
        dlg.show();
        return dlg;
    }

    //---------------------------------------------------------------------------------------------
    @Override
    public void onClick(View v) {
        switch(v.getId())
        {
            case R.id.cancelButton:
                if(listener != null) {
                    listener.cancelPressed();
                }
                break;
        }
    }

    //---------------------------------------------------------------------------------------------
    @Override
    public void onCreate(Bundle bundle) {
        super.onCreate(bundle);

        // With no listener the button is removed (GONE) instead of being left as a button that
        // does nothing.
        if(listener != null)
            ((ImageButton)findViewById(R.id.cancelButton)).setOnClickListener(this);
        else
            ((ImageButton)findViewById(R.id.cancelButton)).setVisibility(View.GONE);

        // Both bars are in the layout, and the unwanted one is hidden.
        if(isLinearProgress)
            ((ProgressBar)findViewById(R.id.circleProgressBar)).setVisibility(View.GONE);
        else
            ((ProgressBar)findViewById(R.id.linearProgressBar)).setVisibility(View.GONE);
    }

    //---------------------------------------------------------------------------------------------
    public void setMax(int maxProgress)
    {
        this.maxProgress = maxProgress;
        displayProgress();
    }

    //---------------------------------------------------------------------------------------------
    public void setMaxAsync(Activity activity, final int max)
    {
        // max is captured as a final local so the Runnable can use it later on the UI thread.
        activity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                setMax(max);
            }
        });
    }

    //---------------------------------------------------------------------------------------------
    public void setProgress(int progress)
    {
        this.progress = progress;
        displayProgress();
    }

    //---------------------------------------------------------------------------------------------
    public void setProgressAsync(Activity activity, final int progress)
    {
        activity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                setProgress(progress);
            }
        });
    }

    //---------------------------------------------------------------------------------------------
    public void setProgressAsync(Activity activity, final int progress, final String text)
    {
        activity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                // Progress and text are set in one posted Runnable, so they change together.
                setProgress(progress);
                setText(text);
            }
        });
    }

    //---------------------------------------------------------------------------------------------
    public void setText(int textId) {
        setText(getContext().getString(textId));
    }

    //---------------------------------------------------------------------------------------------
    public void setText(String text) {
        textView.setText(text);
    }

    //---------------------------------------------------------------------------------------------
    public void setTextAsync(Activity activity, final int strId)
    {
        activity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                setText(strId);
            }
        });
    }

    //---------------------------------------------------------------------------------------------
    public void setTextAsync(Activity activity, final String text)
    {
        activity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                setText(text);
            }
        });
    }

    //---------------------------------------------------------------------------------------------
    @Override
    public void show() {
        if(hideUi) {
            // The window is non-focusable while it appears and the system UI is hidden on its
            // decor view. Focus is then allowed again so the cancel button still responds.
            getWindow().setFlags(
                    WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE,
                    WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE);
            super.show();
            FIFActivity.hideAndroidUi(getWindow().getDecorView());
            getWindow().clearFlags(WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE);
        }
        else
            super.show();
    }

}
