/*
 * Handles a portrait row-count choice. It maps the selected index to a row count and, only if the
 * count changed, stores it and caches the map variant for the current section. It then refreshes
 * buttons, size bars, row colors and extra row lines.
 */
package gps.ils.vor.glasscockpit.activities.customize;

import kotlin.jvm.functions.Function1;

/**
 * Listener to portrait row number buttons.
 */
public final class PortraitRowNumListener implements Function1<Object, Object> {
    final CustomizeValuesFragment fragment;

    public PortraitRowNumListener(CustomizeValuesFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public Object invoke(Object arg) {
        // Index 0 yields 2 rows; index 3 yields 5.
        int num = (int) arg + 2; // selected index is offset by 2
        ScreenCustomizePager c = (ScreenCustomizePager) fragment.requireActivity();
        if (num != c.portraitRowNum) {
            // The section key is captured before portraitRowNum is changed and then handed to
            // cacheMapVariant.
            String sectionKey = c.getCurrentSectionKey();
            c.portraitRowNum = num;
            c.cacheMapVariant(sectionKey);
            fragment.updateAllButtons();
            fragment.updateSizeSeekBars();
            fragment.updatePortraitRowColors(num);
            // Portrait refreshes extra row lines where the landscape listener updates button
            // visibility.
            fragment.updateExtraRowLines(num);
        }
        return null;
    }
}
