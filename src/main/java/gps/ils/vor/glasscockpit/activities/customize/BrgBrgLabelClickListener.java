/*
 * Click handler that passes index 3 to CustomizeLinesFragment.showBrgLabelChoice. Its sibling
 * listeners pass 0, 1 and 2, so the index alone selects which label is edited.
 */
package gps.ils.vor.glasscockpit.activities.customize;

import android.view.View;

/**
 * Opens the bearing label choice for the bearing value, index 3.
 */
public final class BrgBrgLabelClickListener implements View.OnClickListener {
    final CustomizeLinesFragment fragment;

    public BrgBrgLabelClickListener(CustomizeLinesFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public final void onClick(View view) {
        CustomizeLinesFragment.showBrgLabelChoice(this.fragment, 3);
    }
}
