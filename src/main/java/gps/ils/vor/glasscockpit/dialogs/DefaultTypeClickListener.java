package gps.ils.vor.glasscockpit.dialogs;

import android.view.View;

/**
 * Click handler that applies a fixed default type through TerrainColorsDialog.setRangeForIndex for the
 * holder it was built with.
 */
public final class DefaultTypeClickListener implements View.OnClickListener {
    final TerrainColorsDialog holder;
    final int defaultType;

	public DefaultTypeClickListener(TerrainColorsDialog holder, int type) {
        this.holder = holder;
        this.defaultType = type;
    }

	@Override
	public final void onClick(View view) {
        TerrainColorsDialog.setDefaults(this.holder, this.defaultType);
    }
}
