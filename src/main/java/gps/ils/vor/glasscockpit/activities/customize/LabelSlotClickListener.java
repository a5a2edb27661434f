/*
 * Handles a click on one label slot button of the values fragment, in two modes. When the fragment
 * reports a selected color slot (anything but -2), the click assigns that color slot to this label
 * slot and recolors the button. Otherwise it builds a one-column list of label types, filtered by
 * the screen being customized, and marks the slot's current type as selected. It then opens a list
 * dialog whose LabelRangeListener writes the choice back.
 */
package gps.ils.vor.glasscockpit.activities.customize;

import android.view.View;
import android.widget.Button;

import gps.ils.vor.glasscockpit.R;
import gps.ils.vor.glasscockpit.dialogs.ContextMenuBuilder;
import gps.ils.vor.glasscockpit.dialogs.ListDialog;
import gps.ils.vor.glasscockpit.dialogs.MenuItem;
import gps.ils.vor.glasscockpit.opengl.TextLabel;

public final class LabelSlotClickListener implements View.OnClickListener {
    final CustomizeValuesFragment fragment;

    final int slotNumber;

    public LabelSlotClickListener(CustomizeValuesFragment fragment, int slotNumber) {
        this.fragment = fragment;
        this.slotNumber = slotNumber;
    }

    @Override
    public final void onClick(View view) {
        ScreenCustomizePager pager = (ScreenCustomizePager) this.fragment.requireActivity();
        // -2 means no color slot is selected; any other value is copied in as this slot's color.
        if (CustomizeValuesFragment.getSelectedSlot(this.fragment) != -2) {
            pager.labelColorSlots[this.slotNumber] = CustomizeValuesFragment.getSelectedSlot(this.fragment);
            this.fragment.updateButtonColor((Button) view, this.slotNumber);
        } else {
            Button button = (Button) view;

            ContextMenuBuilder labelSelectorMenu = new ContextMenuBuilder(pager);
            labelSelectorMenu.setColumns(1, 1);
            labelSelectorMenu.setType(ContextMenuBuilder.WIDE_TEXT_ONLY);
            labelSelectorMenu.setRootTitleRes(R.string.OtherMenuHeaders_SelectValue);
            labelSelectorMenu.enableHtmlTags();
            boolean addWindRelatedLabels = false;
            if (pager.screenDisplaying == 3) {
                addWindRelatedLabels = true;
            }
            boolean addGroundTrackProjection = false;
            if (pager.screenDisplaying == 1) {
                addGroundTrackProjection = true;
            }
            int i = 0;
            while (i < TextLabel.typeOrder.length) {
                int type = TextLabel.typeOrder[i];
                // Types 98, 99 and 116 are hidden unless screenDisplaying is 3, and 116 is also
                // allowed when it is 1. The slot's current type is always listed so its selection
                // can be shown. For example, on screen 1, type 98 appears only if it is already
                // assigned to this slot.
                if (addWindRelatedLabels || type != 98 && type != 99 && type != 116
                        || addGroundTrackProjection && type == 116 || pager.labelsList[this.slotNumber] == type) {
                    MenuItem item = labelSelectorMenu.addItem(CustomizeValuesFragment.getTypeLabel(type), type, -1, -1, "");
                    if (pager.labelsList[this.slotNumber] == type) {
                        item.selected = true;
                    }
                }
                i++;
            }
            ListDialog labelTypeDialog = new ListDialog(pager, labelSelectorMenu, -1, new LabelRangeListener(fragment, pager,
                    this.slotNumber, button), new LabelSlotNoopCallback(fragment), pager.hideUi);
            labelTypeDialog.setMode(ListDialog.SHOW_ALWAYS);
            if (!pager.isFinishing()) {
                labelTypeDialog.show();
            }
        }
    }
}
