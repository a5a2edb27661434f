/*
 * When clicked, opens a single-column list dialog for choosing the map resolution. Its items are
 * the zoom labels up to the pager's maxOrder, and the item whose id equals the current scaleOrder
 * is marked selected. The choice goes to ResolutionSelectListener, and dismissal goes to
 * NavItemDismissCallback.
 */
package gps.ils.vor.glasscockpit.activities.customize;

import android.view.View;

import gps.ils.vor.glasscockpit.R;
import gps.ils.vor.glasscockpit.dialogs.ContextMenuBuilder;
import gps.ils.vor.glasscockpit.dialogs.ListDialog;
import gps.ils.vor.glasscockpit.opengl.MapZoom;

public final class ResolutionClickListener implements View.OnClickListener {
    final ObjectsCustomizeFragment fragment;

    public ResolutionClickListener(ObjectsCustomizeFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public final void onClick(View clickedView) {
        ScreenCustomizePager owner = (ScreenCustomizePager) fragment.getActivity();
        ContextMenuBuilder zoomMenu = new ContextMenuBuilder(owner);
        zoomMenu.setColumns(1, 1);
        zoomMenu.setType(ContextMenuBuilder.WIDE_TEXT_ONLY);
        zoomMenu.setRootTitleRes( R.string.OtherMenuHeaders_SelectResolution);
        zoomMenu.addItems(MapZoom.getZoomLabels(owner.maxOrder));

        // Any failure while marking the current order, such as no item having that id, is
        // swallowed, and the dialog opens with nothing marked.
        try {
            zoomMenu.findItemById(owner.scaleOrder).selected = true;
        } catch(Exception ex) {
        }

        ListDialog dialog = new ListDialog(owner, zoomMenu, -1,
                new ResolutionSelectListener(fragment, owner),
                new NavItemDismissCallback(fragment), owner.hideUi);
        dialog.setSelectionMode(ListDialog.SHOW_ALWAYS);
        // Not shown while the pager is finishing, so no dialog is attached to an activity that is
        // closing.
        if(!owner.isFinishing()) {
            dialog.show();
        }
    }
}
