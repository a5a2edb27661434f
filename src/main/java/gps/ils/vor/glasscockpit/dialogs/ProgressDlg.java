/*
 * Progress dialog with a title, a message, a linear or circular indicator, and a cancel button
 * shown only when an ActionCallback is given. Back and outside taps cannot cancel it. Each
 * ActivityActions notify method posts a runnable to the activity's UI thread, so workers may call
 * them from any thread. dismissSafely dismisses directly on the main thread and reapplies the
 * activity's orientation, and otherwise reposts itself to the UI thread. The two static factories
 * build a circular-indicator dialog and show it.
 */
package gps.ils.vor.glasscockpit.dialogs;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.ImageButton;
import android.widget.ProgressBar;
import android.widget.TextView;

import gps.ils.vor.glasscockpit.R;
import gps.ils.vor.glasscockpit.activities.FIFActivity;
import gps.ils.vor.glasscockpit.tools.ActivityActions;
import gps.ils.vor.glasscockpit.tools.ActivityHelper;
import gps.ils.vor.glasscockpit.tools.AppUtils;

public final class ProgressDlg extends Dialog implements View.OnClickListener, ActivityActions {
    public static final int IMPORT_TEXT_LINES = 4;

    /**
     * Raw values; refreshProgressBar clamps them each time they are drawn.
     */
    private int progress = 0;
    private int maxProgress = 100;

    private boolean isLinearProgress;
    private boolean hideUi;
    private ActionCallback listener;
    private TextView textView;
    private ProgressBar progressBar;

    public ProgressDlg(Context context, String title, String message, ActionCallback listener, boolean hideUi, boolean isLinearProgress) {
        super(context);

        this.listener = listener;
        this.hideUi = hideUi;
        this.isLinearProgress = isLinearProgress;
        setCanceledOnTouchOutside(false);
        setCancelable(false);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.dlg_progress);

        ((TextView) findViewById(R.id.title)).setText(title);
        textView = (TextView) findViewById(R.id.text);
        textView.setText(message);
        // Always the linear bar, even when onCreate hides it for circular mode, so progress
        // updates then go to a hidden bar.
        progressBar = (ProgressBar) findViewById(R.id.linearProgressBar);
    }

    /**
     * Target width is width2 minus width1 and is only applied when larger: 100 and 400 give 300,
     * applied only if the current minimum is below 300.
     */
    public static void adjustMinWidth(ProgressDlg dialog, int width1, int width2) {
        int minWidth = width2 - width1;
        if (minWidth > dialog.textView.getMinWidth())
            dialog.textView.setMinWidth(minWidth);
    }

    public static void dismissOnUiThread(final ProgressDlg dialog, final Activity activity) {
        activity.runOnUiThread(new DismissProgressRunnable(dialog, activity));
    }

    /**
     * On the main thread it dismisses only a non-null, showing dialog whose activity is not
     * destroyed, prints any exception, and reapplies orientation even when nothing was dismissed.
     */
    public static void dismissSafely(final ProgressDlg dialog, final Activity activity) {
        if (AppUtils.isMainThread()) {
            if (dialog != null && dialog.isShowing() && !activity.isDestroyed()) {
                try {
                    dialog.dismiss();
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
            ActivityHelper.applyDesiredOrientation(activity);
        } else {
            dismissOnUiThread(dialog, activity);
        }
    }

    /**
     * Both factories pass false for isLinearProgress, so they always use the circular indicator.
     */
    public static ProgressDlg showWithListener(Context activity, String title, String message, ActionCallback listener, boolean hideUi) {
        ProgressDlg progressDlg = new ProgressDlg(activity, title, message, listener, hideUi, false);
        progressDlg.show();
        return progressDlg;
    }

    public static ProgressDlg showWithoutListener(Context activity, String title, String message, boolean hideUi) {
        ProgressDlg progressDlg = new ProgressDlg(activity, title, message, null, hideUi, false);
        progressDlg.show();
        return progressDlg;
    }

    @Override
    public final void notifyResult(int resultCode, Activity activity, String responseString) {
        activity.runOnUiThread(new ProgressTextRunnable(this, resultCode, responseString));
    }

    @Override
    public final void notifyStart(Activity activity, int maxProgress) {
        activity.runOnUiThread(new ProgressUpdateRunnable(this, maxProgress));
    }

    @Override
    public final void notifyStop(Activity activity, int currentProgress) {
        activity.runOnUiThread(new MessageRunnable(this, currentProgress));
    }

    @Override
    public final void notifyPause(Activity activity, int linesLimit) {
        activity.runOnUiThread(new SetLinesRunnable(this, linesLimit));
    }

    @Override
    public final void notifyMessage(Activity activity, String responseString) {
        activity.runOnUiThread(new TextPostRunnable(this, responseString));
    }

    /**
     * Keeps max at 1 or more and progress at 0 or more, then caps what is drawn at max: max 0 and
     * progress 150 draw as 1 of 1.
     */
    public final void refreshProgressBar() {
        if (maxProgress < 1)
            maxProgress = 1;
        if (progress < 0)
            progress = 0;
        progressBar.setMax(maxProgress);
        progressBar.setProgress(progress > maxProgress ? maxProgress : progress);
    }

    /**
     * Fixes the text to maxLines lines, cuts overflow with an ellipsis at the end, and adds a
     * LayoutChangeListener for this dialog.
     */
    public final void setTextLinesLimit(int maxLines) {
        textView.setLines(maxLines);
        textView.setEllipsize(TextUtils.TruncateAt.END);
        textView.addOnLayoutChangeListener(new LayoutChangeListener(this));
    }

    public final void setMaxProgress(int progressMax) {
        maxProgress = progressMax;
        refreshProgressBar();
    }

    public final void setProgress(int progressCurrent) {
        progress = progressCurrent;
        refreshProgressBar();
    }

    public final void setMessage(String progMessage) {
        textView.setText(progMessage);
    }

    @Override
    public final void onClick(View view) {
        // The cancel button reports through onDone only when a listener exists; without one,
        // onCreate hides it.
        if (view.getId() == R.id.cancelButton && listener != null)
            listener.onDone();
    }

    @Override
    public final void onCreate(Bundle bundle) {
        super.onCreate(bundle);

        if (listener != null)
            ((ImageButton) findViewById(R.id.cancelButton)).setOnClickListener(this);
        else
            ((ImageButton) findViewById(R.id.cancelButton)).setVisibility(View.GONE);

        // Only one indicator stays visible: circular is hidden in linear mode and linear
        // otherwise.
        if (isLinearProgress)
            ((ProgressBar) findViewById(R.id.circleProgressBar)).setVisibility(View.GONE);
        else
            ((ProgressBar) findViewById(R.id.linearProgressBar)).setVisibility(View.GONE);
    }

    @Override
    public final void show() {
        // Shows the window while not focusable, hides the system UI, then clears the flag so the
        // dialog gets focus.
        if (hideUi) {
            // Show while not focusable so the system UI stays hidden
            getWindow().setFlags(WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE, WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE);
            super.show();
            FIFActivity.hideSystemUi(getWindow().getDecorView());
            getWindow().clearFlags(WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE);
            return;
        }
        super.show();
    }
}
