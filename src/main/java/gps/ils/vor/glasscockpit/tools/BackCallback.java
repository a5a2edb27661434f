/*
 * Adapts a Runnable to the platform's back-invocation callback, so the given action runs when back
 * is invoked and a null action is skipped.
 */
package gps.ils.vor.glasscockpit.tools;

import android.window.OnBackInvokedCallback;

public final class BackCallback implements android.window.OnBackInvokedCallback {

    final Runnable onBack;

    public BackCallback(Runnable onBack) { this.onBack = onBack; }

    @Override
    public final void onBackInvoked() { 

        final Runnable onBack = this.onBack;

        if (onBack != null)

            onBack.run();
    }
}
