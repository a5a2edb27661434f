package gps.ils.vor.glasscockpit.dialogs;

import android.widget.TextView;

/** One-shot {@code OnLayoutChangeListener} that applies the line text size after the first layout. */
public final class LayoutOnceListener implements android.view.View.OnLayoutChangeListener {
    final CustomMenuAdapter adapter;
    final TextView tv;
    public LayoutOnceListener(CustomMenuAdapter adapter, TextView tv) {
        this.adapter = adapter; this.tv = tv;
    }
    @Override public void onLayoutChange(android.view.View v, int left, int top, int right, int bottom,
            int oldLeft, int oldTop, int oldRight, int oldBottom) {
        // Removed before the text size is applied, so a relayout caused by that change does not
        // run this again.
        tv.removeOnLayoutChangeListener(this);
        adapter.setLineTextSize(tv);
    }
}
