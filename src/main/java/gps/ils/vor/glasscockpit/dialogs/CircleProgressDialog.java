/*
 * Shows a small, semi-transparent, non-modal progress window near the top of the screen, updated
 * from any thread through setProgress and closed with finishOnUiThread or by the user. setProgress
 * turns a value/total pair into a rounded percentage and posts a SectorPercentUpdater to the owner
 * activity's UI thread. Screen orientation is locked in onCreate and restored in
 * onDetachedFromWindow. Cancelling, by button or back press, calls the DialogCloseCallback before
 * dismissing.
 */
package gps.ils.vor.glasscockpit.dialogs;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.view.Gravity;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.view.WindowManager.LayoutParams;

import gps.ils.vor.glasscockpit.R;
import gps.ils.vor.glasscockpit.activities.FIFActivity;
import gps.ils.vor.glasscockpit.tools.ActivityHelper;
import gps.ils.vor.glasscockpit.tools.AppUtils;
import gps.ils.vor.glasscockpit.tools.DialogCloseCallback;

public final class CircleProgressDialog extends Dialog implements
        View.OnClickListener {
    private DialogCloseCallback listener;
    private Activity ownerActivity;
    private boolean hideUI;
    /**
     * Static and shared by every instance; it is used only for the vertical window offset in
     * onCreate and stays 1500 until setOwnerHeight is called.
     */
    private static int ownerHeight = 1500;

    public static void setOwnerHeight(int ownerHeight) {
        CircleProgressDialog.ownerHeight = ownerHeight;
    }

    /**
     * Clamps value into 0..total and rounds to a whole percent. Example: value 37 of total 120
     * gives 3700 / 120 = 30.83, which rounds to 31. With total 0 the clamp gives 0, and 0/0 is
     * NaN, which Math.round turns into 0. percentFlags is passed on to the updater unchanged.
     */
    public void setProgress(int value, int total, boolean[] percentFlags) {
        int i = value;
        if (i < 0) {
            i = 0;
        }

        if (i > total) {
            i = total;
        }

        int percent = Math.round((((float) i) * 100.0f) / ((float) total));
        // Posting to the UI thread lets callers on worker threads report progress.
        this.ownerActivity.runOnUiThread(
                new SectorPercentUpdater(this, percent, percentFlags));
    }

    public CircleProgressDialog(Activity activity, Context context, boolean hideUI, DialogCloseCallback listener) {
        super(context);
        this.hideUI = hideUI;
        this.listener = listener;
        this.ownerActivity = activity;

        setCanceledOnTouchOutside(false);
        // Not focusable and not touch-modal, so input still reaches the activity behind while
        // progress shows; the screen stays on while the window is visible.
        getWindow().addFlags(LayoutParams.FLAG_NOT_FOCUSABLE | LayoutParams.FLAG_NOT_TOUCH_MODAL | LayoutParams.FLAG_KEEP_SCREEN_ON);
        getWindow().clearFlags(LayoutParams.FLAG_DIM_BEHIND);
        getWindow().setGravity(Gravity.TOP);
        AppUtils.setBackCallback(this, new DialogDispatchRunnable(3, this));
    }

    @Override
    public void onBackPressed() {
        cancelAndDismiss();
    }

    @Override
    public void onClick(View view) {
        if (view.getId() == R.id.cancelButton) {
            cancelAndDismiss();
        }
    }

    /**
     * The callback runs before dismiss, and any exception from dismiss is ignored.
     */
    public void cancelAndDismiss() {
        this.listener.onClosed();

        try {
            dismiss();
        } catch (Exception e) {
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.dlg_circle_progress);

        // Paired with applyDesiredOrientation in onDetachedFromWindow.
        ActivityHelper.lockOrientation(this.ownerActivity);
        LayoutParams wlp = getWindow().getAttributes();
        wlp.dimAmount = 0.0f;
        wlp.alpha = 0.65f;
        // Offsets the window from the top by one fortieth of ownerHeight; with the default, 1500 /
        // 40 = 37 pixels by integer division.
        wlp.y = ownerHeight / 40;
        getWindow().setAttributes(wlp);

        findViewById(R.id.cancelButton).setOnClickListener(this);
    }

    /**
     * Lets a worker thread close the dialog by posting DismissRunnable to the owner activity.
     */
    public void finishOnUiThread() {
        this.ownerActivity.runOnUiThread(new DismissRunnable(this));
    }

    @Override
    public void onDetachedFromWindow() {
        ActivityHelper.applyDesiredOrientation(this.ownerActivity);
    }

    @Override
    public void show() {
        // The window is shown unfocused, the system UI is hidden, and then focus is allowed again.
        if (this.hideUI) {
            Window dialogWindow = getWindow();
            dialogWindow.setFlags(WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE,
                    WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE);
            super.show();

            FIFActivity.hideSystemUi(getWindow().getDecorView());
            dialogWindow.clearFlags(WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE);
        } else
            super.show();
    }
}
