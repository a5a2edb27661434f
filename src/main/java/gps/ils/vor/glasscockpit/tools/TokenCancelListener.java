/*
 * When its action finishes, marks the given cancel flag as cancelled; any code holding the same
 * flag object sees the change.
 */
package gps.ils.vor.glasscockpit.tools;

import gps.ils.vor.glasscockpit.dialogs.ActionCallback;

public final class TokenCancelListener implements ActionCallback {
    final RouteWindCalculator.CancelFlag token;

    public TokenCancelListener(RouteWindCalculator.CancelFlag aToken) {
        token = aToken;
    }

    @Override
    public final void onDone() {
        token.cancelled = true;
    }

}
