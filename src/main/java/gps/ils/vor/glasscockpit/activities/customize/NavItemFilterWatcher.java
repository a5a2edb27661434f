package gps.ils.vor.glasscockpit.activities.customize;

import android.text.Editable;
import android.text.TextWatcher;

/**
 * Stores the trimmed text as the force string of the navigation item filter
 * for the current scale order.
 */
public final class NavItemFilterWatcher implements TextWatcher {
    final ObjectsCustomizeFragment owner;

    public NavItemFilterWatcher(ObjectsCustomizeFragment owner) {
        this.owner = owner;
    }

    @Override
    public final void beforeTextChanged(CharSequence s, int start, int count, int after) {
      /**  Nothing to do. */
    }

    @Override
    public final void onTextChanged(CharSequence s, int start, int before, int count) {
      /**  Nothing to do. */
    }

    @Override
    public final void afterTextChanged(Editable s) {
        ScreenCustomizePager pager = (ScreenCustomizePager)owner.requireActivity();
        // Each scale order has its own filter, so the text goes to the filter for the currently
        // selected order. Leading and trailing spaces are trimmed.
        if (pager != null) pager.navItemFilter[pager.scaleOrder].forceString = s.toString().trim();
    }
}
