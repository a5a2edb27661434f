/*
 * Lets a press gesture hide the position info dialog without closing it. With mode false the
 * window turns fully transparent and stops dimming what is behind it; with mode true it regains
 * full opacity and dimming. onDismiss closes the dialog only while it is showing.
 */
package gps.ils.vor.glasscockpit.dialogs;

import android.app.Dialog;
import android.view.Window;
import android.view.WindowManager;

import gps.ils.vor.glasscockpit.adapters.DismissListener;

/** Shows or hides the owner's window and dismisses it on request. */
public final class DialogFadeListener implements DismissListener {
    final PositionInfoDialog owner;
    public DialogFadeListener(PositionInfoDialog owner) { this.owner = owner; }
    @Override public void onDismiss() {
        Dialog d = owner;
        // Any exception from the check or dismiss is swallowed, so the call never passes an error
        // on to its caller.
        try { if (d.isShowing()) { d.dismiss(); } } catch (Exception ignored) {}
    }
    @Override public void onPressChanged(boolean mode) {
        Dialog d = owner;
        try {
            Window w = d.getWindow();
            if (w != null) {
                w.getDecorView().setAlpha(mode ? 1.0f : 0.0f);
                if (mode) { w.addFlags(WindowManager.LayoutParams.FLAG_DIM_BEHIND); }
                else { w.clearFlags(WindowManager.LayoutParams.FLAG_DIM_BEHIND); }
            }
        } catch (Exception ignored) {}
    }
}
