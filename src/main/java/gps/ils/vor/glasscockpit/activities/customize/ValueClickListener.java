package gps.ils.vor.glasscockpit.activities.customize;

import android.view.View;

public final class ValueClickListener implements View.OnClickListener {
    final CustomizeLinesFragment fragment;

    public ValueClickListener(CustomizeLinesFragment customizeLinesFragment) {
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
