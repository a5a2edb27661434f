/*
 * Opens the AupInfoView's interval dialog on each click, whichever view was clicked.
 */
package gps.ils.vor.glasscockpit.views;

import android.view.View;

public final class OpenIntervalClickListener implements View.OnClickListener {
    final AupInfoView view;

    public OpenIntervalClickListener(AupInfoView v) {
        this.view = v;
    }

    @Override
    public final void onClick(View clicked) {
        AupInfoView.openIntervalDialog(this.view);
    }
}
