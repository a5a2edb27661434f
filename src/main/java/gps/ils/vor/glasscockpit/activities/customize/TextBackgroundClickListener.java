/*
 * Opens a one-column text menu offering outline or rectangle as the map label background,
 * preselected from the pager's mapObjectLabelOutlined flag. The choice goes to
 * MapLabelOutlineChoiceListener, and dismissal goes to PanelDismissNoOpListener.
 */
package gps.ils.vor.glasscockpit.activities.customize;

import android.view.View;

import gps.ils.vor.glasscockpit.R;
import gps.ils.vor.glasscockpit.dialogs.ContextMenuBuilder;
import gps.ils.vor.glasscockpit.dialogs.ListDialog;

public final class TextBackgroundClickListener implements View.OnClickListener {
    final ObjectsCustomizeFragment owner;

    public TextBackgroundClickListener(ObjectsCustomizeFragment owner) {
        this.owner = owner;
    }

    @Override
    public final void onClick(View v) {
        ObjectsCustomizeFragment f = owner;
        ScreenCustomizePager act = (ScreenCustomizePager) f.requireActivity();

// Create button's context menu
        ContextMenuBuilder mb = new ContextMenuBuilder(act);
        mb.setColumns(1, 1);
        mb.setType(ContextMenuBuilder.WIDE_TEXT_ONLY);
        mb.setRootTitle(f.getString(R.string.screen_TextBackground));
        mb.addItems(new String[] {
                f.getString(R.string.screen_Outline),
                f.getString(R.string.screen_Rectangle)});
        try {
            // An outlined label selects id 0 and a non-outlined one selects id 1. If the lookup
            // throws, the exception is swallowed and the menu opens with nothing preselected.
            mb.findItemById(act.mapObjectLabelOutlined ? 0 : 1).selected = true;
        } catch (Exception ignored) {
        }

// Show the context menu
        ListDialog dialog = new ListDialog(
                act,
                /*contextMenuBuilder*/ mb,
                -1,
                /*listener*/ new MapLabelOutlineChoiceListener(f, act),
                new PanelDismissNoOpListener(f),
                /*hideUi*/ act.hideUi);

        dialog.setStyle(1);
        // The dialog is shown only while the activity is not finishing.
        if (!act.isFinishing()) {
            dialog.show();
        }
    }
}
