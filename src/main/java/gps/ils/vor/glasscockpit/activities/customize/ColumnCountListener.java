/*
 * Applies a landscape column count chosen from a zero-based list: the index plus one becomes the
 * count, and only a real change updates the pager and the fragment's buttons, size seekbars,
 * column colours and button visibility.
 */
package gps.ils.vor.glasscockpit.activities.customize;

import kotlin.jvm.functions.Function1;

public final class ColumnCountListener implements Function1<Object, Object> {

    final CustomizeValuesFragment fragment;

    public ColumnCountListener(CustomizeValuesFragment fragment) {
        this.fragment = fragment;
    }


    @Override
    public Object invoke(Object selectedIndex) {
        // Example: index 2 gives 3 columns.
        int newCols = (Integer) selectedIndex + 1;
        ScreenCustomizePager pager = (ScreenCustomizePager) fragment.requireActivity();
        if (newCols != pager.landscapeColumnNum) {
            // The section key is read before landscapeColumnNum changes, then passed to
            // cacheMapVariant after the new count is set.
            String currentKey = pager.getCurrentSectionKey();
            pager.landscapeColumnNum = newCols;
            pager.cacheMapVariant(currentKey);
            fragment.updateAllButtons();
            fragment.updateSizeSeekBars();
            fragment.updateLandscapeColumnColors(newCols);
            fragment.updateLandscapeButtonVisibility(pager.landscapeRowNum, newCols);
        }
        return null;
    }
}
