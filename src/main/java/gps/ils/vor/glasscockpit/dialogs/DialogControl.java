/*
 * Lets code that only knows the NearestDialogControl interface close or hide a
 * NearestObjectsDialog. Hiding fades the window out instead of dismissing it, so the dialog can be
 * shown again later. Each call catches and ignores any exception from the window operations, so a
 * failure ends the call without any effect.
 */
package gps.ils.vor.glasscockpit.dialogs;

import android.view.View;
import android.view.Window;
import android.view.WindowManager;

import gps.ils.vor.glasscockpit.adapters.NearestDialogControl;

public final class DialogControl implements NearestDialogControl {
    final NearestObjectsDialog nearestObjectsDialog;

    public DialogControl(NearestObjectsDialog nearestObjectsDialog) {
        this.nearestObjectsDialog = nearestObjectsDialog;
    }

    @Override // gps.ils.vor.glasscockpit.adapters.NearestDialogControl
    public void dismissIfShowing() {
        NearestObjectsDialog nearestObjectsDialog = this.nearestObjectsDialog;
        // Any exception from isShowing or dismiss is swallowed, so a failed check simply leaves
        // the dialog as it was.
        try {
            if (nearestObjectsDialog.isShowing()) {
                nearestObjectsDialog.dismiss();
            }
        } catch (Exception e) {
        }
    }

    /**
     * Hides the dialog by making it fully transparent rather than dismissing it, so its state
     * survives; the dim-behind flag is added only while visible.
     */
    @Override // gps.ils.vor.glasscockpit.adapters.NearestDialogControl
    public void setWindowVisible(boolean visible) {
        // The last-used time is refreshed on every call, whether showing or hiding, before any
        // window work that could fail.
        this.nearestObjectsDialog.updateLastUsedTime();
        try {
            Window window = this.nearestObjectsDialog.getWindow();
            if (window != null) {
                View decorView = window.getDecorView();
                // Alpha is 1 when visible and 0 when hidden. The window stays attached either way.
                float f = 1.0f;
                if (!visible) {
                    f = 0.0f;
                }
                decorView.setAlpha(f);
                if (visible) {
                    window.addFlags(WindowManager.LayoutParams.FLAG_DIM_BEHIND);
                } else {
                    window.clearFlags(WindowManager.LayoutParams.FLAG_DIM_BEHIND);
                }
            }
        } catch (Exception e) {
        }
    }
}
