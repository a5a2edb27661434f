/*
 * Range listener for a VHF priority dialog that appends the VhfStation abbreviation for the
 * reported index to a semicolon-separated list held in an edit text.
 */
package gps.ils.vor.glasscockpit.dialogs;

import android.widget.EditText;

import gps.ils.vor.glasscockpit.data.VhfStation;
import gps.ils.vor.glasscockpit.tools.StringUtils;

public final class ListItemAppender
    implements RangeListener
{
	final VhfPriorityDialog owner;
    final EditText editText;

    public ListItemAppender(VhfPriorityDialog vhfprioritydialog, EditText edittext)
    {
        owner = vhfprioritydialog;
        editText = edittext;
    }

    @Override
    public final void onRangeChanged(int index, int unused)
    {
        EditText text = editText;
        String s;
        String abbr;

        abbr = VhfStation.getAbbreviation(index);
        s = text.getText().toString();
        // Separate the new abbreviation with ';' unless the list is empty or already ends with one
        if(s.length() == 0 || s.endsWith(";"))
            s = StringUtils.concat(s, abbr);
        else
            s = StringUtils.concatWithSeparator(s, ";", abbr);
        // For example, "AB" plus "C" becomes "AB;C", while "" or "AB;" simply gain "C".
        text.setText(s);
    }
}
