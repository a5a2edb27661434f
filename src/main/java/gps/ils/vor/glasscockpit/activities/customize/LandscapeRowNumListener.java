/*
 * Handles a landscape row-count choice. It maps the selected index to a row count and, only if the
 * count differs from the pager's current value, stores it. It then caches the map variant for the
 * current section and refreshes the fragment's buttons, size bars, row colors and button
 * visibility.
 */
package gps.ils.vor.glasscockpit.activities.customize;

import kotlin.jvm.functions.Function1;

public final class LandscapeRowNumListener implements Function1<Object, Object> {
    final CustomizeValuesFragment fragment;

    public LandscapeRowNumListener(CustomizeValuesFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public Object invoke(Object arg) {
        // Index 0 maps to 8 rows, index 2 to 10.
        int num = (int) arg + 8;
        ScreenCustomizePager c = (ScreenCustomizePager) fragment.requireActivity();
        if (num != c.landscapeRowNum) {
            // The section key is read before the row count changes, then passed to cacheMapVariant
            // after the new count is set.
            String sectionKey = c.getCurrentSectionKey();
            c.landscapeRowNum = num;
            c.cacheMapVariant(sectionKey);
            fragment.updateAllButtons();
            fragment.updateSizeSeekBars();
            fragment.updateLandscapeRowColors(c.landscapeRowNum);
            fragment.updateLandscapeButtonVisibility(c.landscapeRowNum, c.landscapeColumnNum);
        }
        // Returns null because the Function1 signature needs a result; callers get nothing.
        return null;
    }
}
