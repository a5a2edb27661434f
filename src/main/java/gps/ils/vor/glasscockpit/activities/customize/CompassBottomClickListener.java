/*
 * Click handler that first lets applySelectedColor try to use the clicked button for slot 1. Only
 * when that returns false does it open the label dialog for the same button and slot. The clicked
 * view is cast to Button, so it must be one.
 */
package gps.ils.vor.glasscockpit.activities.customize;

import android.view.View;
import android.widget.Button;

/**
 * Click on the second mode button: applies the selected color if possible, otherwise opens the
 * label dialog for mode 1.
 */
public final class CompassBottomClickListener implements View.OnClickListener {

    final CustomizeValuesFragment owner;

    public CompassBottomClickListener(CustomizeValuesFragment owner) { this.owner = owner; }

    @Override
    public final void onClick(View ignoredView) {
        if (!CustomizeValuesFragment.applySelectedColor(this.owner, (Button) ignoredView, 1)) {
            CustomizeValuesFragment.showLabelDialog(this.owner, (Button) ignoredView, 1);
        }
    }
}
