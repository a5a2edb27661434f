/*
 * Click handler that passes index 1 to CustomizeLinesFragment.showBrgLabelChoice. The sibling
 * label listeners differ from it only in this index.
 */
package gps.ils.vor.glasscockpit.activities.customize;

import android.view.View;

/**
 * Opens the bearing label choice for mode 1.
 */
public final class BrgTimeLabelClickListener implements View.OnClickListener {
    final CustomizeLinesFragment fragment;

    public BrgTimeLabelClickListener(CustomizeLinesFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public final void onClick(View view) {
        CustomizeLinesFragment.showBrgLabelChoice(this.fragment, 1);
    }
}
