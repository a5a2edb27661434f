/*
 * Ties a checkbox to one boolean flag of the navigation item filter for the current scale. The
 * supplied FixFlagCallback decides which flag receives the checked state.
 */
package gps.ils.vor.glasscockpit.activities.customize;

import android.view.View;
import android.widget.CheckBox;

/** Click listener that pushes the checkbox state onto the current scale's NavItemFilter. */
public final class CheckBoxClickListener implements View.OnClickListener {
    final ObjectsCustomizeFragment fragment;
    /**
     * Because the setter picks the flag, this one listener class can serve different checkboxes.
     */
    final FixFlagCallback setter;
    final CheckBox checkBox;

    public CheckBoxClickListener(ObjectsCustomizeFragment fragment, FixFlagCallback setter, CheckBox checkBox) {
        this.fragment = fragment;
        this.setter = setter;
        this.checkBox = checkBox;
    }

    @Override
    public void onClick(View button) {
        ScreenCustomizePager p = (ScreenCustomizePager) fragment.requireActivity();
        // Filters are kept per scale. Only the entry at the pager's scaleOrder changes, so
        // scaleOrder must be a valid index into navItemFilter.
        setter.setFix(p.navItemFilter[p.scaleOrder], checkBox.isChecked());
    }
}
