/*
 * Resizes a showing dialog's window to 1.05 times its decor view's width, with wrap-content
 * height. It acts only while the dialog is showing and the decor view is attached, and it prints
 * rather than rethrows an IllegalArgumentException from setLayout.
 */
package gps.ils.vor.glasscockpit.tools;

import android.app.Dialog;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;

import gps.ils.vor.glasscockpit.dialogs.AboutDialog;

public final class DialogWidthRunnable implements Runnable {
    final float scale;
    final Dialog dialog;
    final View decorView;
    final Window window;

    public DialogWidthRunnable(AboutDialog dialog, View decorView, Window window) {
        this.scale = 1.05f;
        this.dialog = dialog;
        this.decorView = decorView;
        this.window = window;
    }

    @Override
    public final void run() {
        if (dialog.isShowing()) {
            if (decorView.isAttachedToWindow()) {
                // For a 600 px decor view this gives 630; the int cast drops any fraction.
                int scaledWidth = (int) ((float) decorView.getWidth() * scale);
                try {
                    window.setLayout(scaledWidth, WindowManager.LayoutParams.WRAP_CONTENT);
                } catch (IllegalArgumentException e) {
                    e.printStackTrace();
                }
            }
        }
    }
}
