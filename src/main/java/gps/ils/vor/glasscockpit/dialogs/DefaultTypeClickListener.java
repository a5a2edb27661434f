package gps.ils.vor.glasscockpit.dialogs;

import android.view.View;

/**
 * Click handler that applies a fixed default type through DialogHolder.setRangeForIndex for the
 * holder it was built with.
 */
public final class DefaultTypeClickListener implements View.OnClickListener {
    final DialogHolder holder;
    final int defaultType;

	public DefaultTypeClickListener(DialogHolder holder, int type) {
        this.holder = holder;
        this.defaultType = type;
    }

	@Override
	public final void onClick(View view) {
        DialogHolder.setRangeForIndex(this.holder, this.defaultType);
    }
}
