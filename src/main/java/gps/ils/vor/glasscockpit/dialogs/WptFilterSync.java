/*
 * Callback that keeps the nearest-search dialog's waypoint checkbox in step with its per-detail
 * filter flags. The box is checked when at least one flag is set, and the row background is then
 * updated from the same flags.
 */
package gps.ils.vor.glasscockpit.dialogs;

import android.widget.CheckBox;
import android.widget.LinearLayout;

import gps.ils.vor.glasscockpit.activities.customize.CustomizeDisplayPrefs;

public final class WptFilterSync implements Callback2
{
    final NearestSearchDialog owner;

    public WptFilterSync(NearestSearchDialog nearestSearchDialog)
    {
        owner = nearestSearchDialog;
    }

    @Override
    public final void onAction()
    {
        boolean flag = false;
        int i = 0;
        // Every flag is scanned, and there is no early exit when a set flag is found.
        do
        {
            // Once past the last flag, the checkbox is set. An empty flag array leaves it
            // unchecked.
            if(i >= owner.filter.wptDetails.length)
            {
                if(flag)
                    ((CheckBox)owner.findViewById(gps.ils.vor.glasscockpit.R.id.cbwpt)).setChecked(true);
                else
                    ((CheckBox)owner.findViewById(gps.ils.vor.glasscockpit.R.id.cbwpt)).setChecked(false);
                CustomizeDisplayPrefs.updateCheckBoxBackground((LinearLayout)owner.findViewById(gps.ils.vor.glasscockpit.R.id.linearLayoutWPT), (CheckBox)owner.findViewById(gps.ils.vor.glasscockpit.R.id.cbwpt), owner.filter.wptDetails);
                return;
            }
            if(owner.filter.wptDetails[i])
                flag = true;
            i++;
        } while(true);
    }
}
