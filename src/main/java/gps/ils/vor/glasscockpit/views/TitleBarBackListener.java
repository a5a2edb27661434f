/*
 * Forwards a click to the TitleBarView's button listener as onBackClick; with no listener set, the
 * click does nothing.
 */
package gps.ils.vor.glasscockpit.views;

import android.view.View;

public final class TitleBarBackListener implements View.OnClickListener {

    private final TitleBarView V;

    public TitleBarBackListener(TitleBarView v) { V = v; }

    @Override
    public void onClick(View view) {
        if(TitleBarView.getButtonListener(V) != null) {
            TitleBarView.getButtonListener(V).onBackClick();
        }
    }
}
