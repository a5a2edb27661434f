/*
 * Copies a clicked checkbox's new checked state into the list entry it represents, found in the
 * adapter's dialog list by the Integer index stored as the checkbox's tag.
 */
package gps.ils.vor.glasscockpit.dialogs;

import android.view.View;
import android.widget.CheckBox;

public final class CheckBoxClickListener implements View.OnClickListener {
    final CheckableListAdapter adapter;

    public CheckBoxClickListener(CheckableListAdapter adapter) { this.adapter = adapter; }

    @Override
    public void onClick(View v)
    {
        CheckBox caption = (CheckBox)v;
        int index = ((Integer)caption.getTag()).intValue();
        ListItem entry = adapter.dialog.mList.get(index);

        // Store the check mark of the clicked box
        entry.mIsChecked = caption.isChecked();
    }
}
