/*
 * Click handler that expands the owning RouteEditDialog; it is the counterpart of
 * CollapseClickListener, which passes true to the same static setter.
 */
package gps.ils.vor.glasscockpit.dialogs;

import android.view.View;

public final class ExpandDialogClickListener implements View.OnClickListener {
    final RouteEditDialog owner;

    public ExpandDialogClickListener(RouteEditDialog owner) {
        this.owner = owner;
    }

    @Override
    public final void onClick(View view) {
        // Expands the route edit dialog by passing false to the collapsed state.
        RouteEditDialog.setCollapsed(owner, false);
    }
}
