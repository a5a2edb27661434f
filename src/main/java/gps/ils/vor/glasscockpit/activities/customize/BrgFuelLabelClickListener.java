/*
 * Click handler that passes index 2 to CustomizeLinesFragment.showBrgLabelChoice for the fragment
 * given at construction. The other label listeners differ only in this index.
 */
package gps.ils.vor.glasscockpit.activities.customize;

import android.view.View;

public final class BrgFuelLabelClickListener implements View.OnClickListener {
    final CustomizeLinesFragment fragment;

    public BrgFuelLabelClickListener(CustomizeLinesFragment customizeLinesFragment) {
        this.fragment = customizeLinesFragment;
    }

    /**
     * Opens the bearing label choice for the second bearing, index 2.
     */
    @Override
    public final void onClick(View view) {
        CustomizeLinesFragment.showBrgLabelChoice(this.fragment, 2);
    }
}
