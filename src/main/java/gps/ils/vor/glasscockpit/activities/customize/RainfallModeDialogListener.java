/*
 * Shows a list dialog of the three rainfall modes for the weather fragment, with the pager's
 * current mode preselected. Each item's id is the mode number itself. RainfallModePickCallback
 * receives the choice and RainfallModeCancelCallback receives the cancel.
 */
package gps.ils.vor.glasscockpit.activities.customize;

import android.view.View;

import gps.ils.vor.glasscockpit.R;
import gps.ils.vor.glasscockpit.dialogs.ContextMenuBuilder;
import gps.ils.vor.glasscockpit.dialogs.ListDialog;
import gps.ils.vor.glasscockpit.dialogs.MenuItem;

public final class RainfallModeDialogListener implements View.OnClickListener {

    final WeatherCustomizeFragment owner;

    public RainfallModeDialogListener(final WeatherCustomizeFragment owner) {
        this.owner = owner;
    }

    @Override
    public final void onClick(View ignoredView) {
        // Create a list window containing rain fall modes
        final ScreenCustomizePager page = (ScreenCustomizePager) this.owner.requireActivity();
        final ContextMenuBuilder menu = new ContextMenuBuilder(page);
        menu.setColumns(1, 1);
        menu.setType(ContextMenuBuilder.WIDE_TEXT_ONLY);
        menu.setRootTitleRes(R.string.OtherMenuHeaders_SelectValue);
        // The display order is latest frame (1), then animation (2), then off (0), which is not
        // the numeric order of the modes.
        final int[] items = { 1, 2, 0 };
        for (final int mode : items) {
            final String text;
            switch (mode) {
                case 1:
                    text = page.getString(R.string.screen_RainfallModeLatestFrame);
                    break;
                case 2:
                    text = page.getString(R.string.screen_RainfallModeAnimation);
                    break;
                // Any mode other than 1 or 2 is labelled off; in this array that can only be 0.
                default:
                    text = page.getString(R.string.screen_RainfallModeOff);
                    break;
            }

            final MenuItem newItem = menu.addItem(text, mode, -1, -1, "");
            // Exactly one item is marked when the stored mode is 0, 1 or 2. Any other stored mode
            // leaves no item selected.
            newItem.selected = (mode == page.rainfallSet.mode);
        }
        final ListDialog list = new ListDialog(page, menu, -1, new RainfallModePickCallback(this.owner, page),
                new RainfallModeCancelCallback(this.owner), page.hideUi);
        list.setMode(ListDialog.SHOW_ALWAYS);
        // The dialog is not shown while the activity is finishing, because a dialog should not
        // open over a closing window.
        if (!page.isFinishing())
            list.show();
    }
}
