/*
 * Kotlin function callback that turns a checked index into a page size for the briefing dialog. It
 * updates the dialog's buttons only when the size actually changes.
 */
package gps.ils.vor.glasscockpit.dialogs;

import kotlin.jvm.functions.Function1;

public final class CheckedChangeCallback implements Function1<Object, Object> {

    final FlightBriefingDialog dialog;

    public CheckedChangeCallback(FlightBriefingDialog m_dialog) {
        dialog = m_dialog;
    }

    @Override
    public final Object invoke(Object oValue) {
        int checkedIndex = (Integer) oValue;

        // Index 1 maps to size 1, and any other index, e.g. 0 or 2, maps to 0.
        int pageSize = checkedIndex == 1 ? 1 : 0;
        if (pageSize == FlightBriefingDialog.getPageSize(dialog))
            return null;
        dialog.updatePageSizeButtons(pageSize);
        return null;
    }
}
