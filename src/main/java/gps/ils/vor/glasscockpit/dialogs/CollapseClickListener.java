/*
 * Click handler that collapses the owning RouteEditDialog by passing true to its static setter;
 * ExpandDialogClickListener passes false.
 */
package gps.ils.vor.glasscockpit.dialogs;

import android.view.View;

public final class CollapseClickListener implements View.OnClickListener {
    final RouteEditDialog owner;

    public CollapseClickListener(RouteEditDialog owner) {
        this.owner = owner;
    }

    @Override
    public final void onClick(final View v) {
        RouteEditDialog.setCollapsed(owner, true);
    }
}
