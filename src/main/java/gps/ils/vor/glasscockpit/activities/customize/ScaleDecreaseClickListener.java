/*
 * Click handler that steps the pager's scale selection one order lower.
 */
package gps.ils.vor.glasscockpit.activities.customize;

import android.view.View;

public final class ScaleDecreaseClickListener implements View.OnClickListener {
    final ObjectsCustomizeFragment fragment;

    public ScaleDecreaseClickListener(ObjectsCustomizeFragment objectsCustomizeFragment) {
        this.fragment = objectsCustomizeFragment;
    }

    @Override
    public final void onClick(View view) {
        ScreenCustomizePager screenCustomizePager = (ScreenCustomizePager)this.fragment.requireActivity();
        int scaleOrder = screenCustomizePager.scaleOrder;
        // At order 0 the click does nothing. Otherwise, for example at 3, it calls selectScale(2,
        // 3) with the new order and the current one.
        if (scaleOrder > 0) {
            screenCustomizePager.selectScale(scaleOrder - 1, scaleOrder);
        }
    }
}
