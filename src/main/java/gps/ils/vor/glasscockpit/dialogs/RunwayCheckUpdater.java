package gps.ils.vor.glasscockpit.dialogs;

import android.widget.CheckBox;
import android.widget.LinearLayout;

import gps.ils.vor.glasscockpit.R;
import gps.ils.vor.glasscockpit.activities.customize.CustomizeDisplayPrefs;

// Surface structure has changed
public final class RunwayCheckUpdater implements Callback2
{
	final NearestSearchDialog dialog;
	public RunwayCheckUpdater(NearestSearchDialog aDialog) {dialog = aDialog;}
	public void onAction()
	{
		// Something has been changed, find if any surface set
		boolean none = true;
		// The runway checkbox is checked when at least one surface flag is set; an empty array
		// leaves it unchecked.
		for (int i = 0; i < dialog.filter.rwyDetails.length; i++)
			if (dialog.filter.rwyDetails[i])
				none = false;
		if (!none)
			((CheckBox) dialog.findViewById(R.id.cbrwy)).setChecked(true);
		else
			((CheckBox) dialog.findViewById(R.id.cbrwy)).setChecked(false);

		// Set visual validation to all option
		CustomizeDisplayPrefs.updateCheckBoxBackground((LinearLayout) dialog.findViewById(R.id.linearLayoutRWY), (CheckBox) dialog.findViewById(R.id.cbrwy), dialog.filter.rwyDetails);
	}
}
