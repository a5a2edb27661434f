/*
 * Forwards a click to the TitleBarView's button listener as onRightClick; with no listener set,
 * the click does nothing.
 */
package gps.ils.vor.glasscockpit.views;

import android.view.View;

public final class TitleBarRightListener implements View.OnClickListener {

    private final TitleBarView V;

    public TitleBarRightListener(TitleBarView v) { V = v; }

    @Override
    public void onClick(View view) {
        if(TitleBarView.getButtonListener(V) != null) {
            TitleBarView.getButtonListener(V).onRightClick();
        }
    }
}
