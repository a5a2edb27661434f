/*
 * Turns a selected tag into the activated-only flag of an AupInfoView. Tag 0 means activated only.
 * When the value differs from the stored one, it stores the value, refreshes the view, and then
 * notifies the optional toggle listener.
 */
package gps.ils.vor.glasscockpit.views;

import kotlin.jvm.functions.Function1;

public final class AirspaceFilterCallback implements Function1<Object, Object> {
    final AupInfoView view;

    public AirspaceFilterCallback(AupInfoView v) {
        this.view = v;
    }

    @Override
    public final Object invoke(Object obj) {
        // The argument must be an Integer. A null tag would throw when it is unboxed for the
        // comparison below.
        Integer tag = (Integer) obj;

        boolean newValue = (tag == 0); // 0=activated

        // An unchanged selection is skipped, so there is no redundant refresh and no duplicate
        // notification.
        if (newValue != AupInfoView.isActivatedOnly(view)) {
            AupInfoView.setActivatedOnlyFor(view, newValue);
            view.refresh();

            // The listener is optional. It gets the value read back after the store and refresh.
            if (AupInfoView.getListener(view) != null)
                AupInfoView.getListener(view).onToggled(AupInfoView.isActivatedOnly(view));
        }

        return null;
    }
}
