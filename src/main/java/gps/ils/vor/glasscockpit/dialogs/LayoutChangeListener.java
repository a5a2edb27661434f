package gps.ils.vor.glasscockpit.dialogs;

import android.view.View;

/**
 * Keeps the progress text as wide as it has been laid out, so the dialog does not shrink while the
 * line-limited message changes.
 */
public final class LayoutChangeListener implements View.OnLayoutChangeListener {
    final ProgressDlg dialog;

    public LayoutChangeListener(ProgressDlg dialog) {
        this.dialog = dialog;
    }

    @Override
    public void onLayoutChange(View v, int left, int top, int right, int bottom,
                               int oldLeft, int oldTop, int oldRight, int oldBottom) {
        // Only the new left and right reach the dialog; the old bounds are not used.
        ProgressDlg.adjustMinWidth(dialog, left, right);
    }
}
