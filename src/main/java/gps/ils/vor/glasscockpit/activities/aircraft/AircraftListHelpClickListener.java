/*
 * Opens the helper activity when the aircraft list's help control is clicked. It passes a starting
 * page, the aircraft list header as a title and a guide URL string taken from the list activity's
 * resources.
 */
package gps.ils.vor.glasscockpit.activities.aircraft;

import android.content.Intent;
import android.view.View;

import gps.ils.vor.glasscockpit.R;
import gps.ils.vor.glasscockpit.activities.helper.HelperActivity;

public final class AircraftListHelpClickListener implements android.view.View.OnClickListener {
    private final AircraftList outer;

    public AircraftListHelpClickListener(AircraftList outerInstance) {
        outer = outerInstance;
    }

    @Override
    public void onClick(View v) {
        // Open new activity that shows the guide
        Intent helpIntent = new Intent(outer, HelperActivity.class);
        // These extras are read by key name, so the key spellings must match what the helper
        // activity looks up.
        helpIntent.putExtra("startingPage", 5);
        // Put name and link of advertised application
        helpIntent.putExtra("advertismentTitle",
                outer.getString(R.string.aircraftList_Header));
        helpIntent.putExtra("advertismentLink",
                outer.getString(R.string.aircraftList_guideUrl));
        // Start the activity
        outer.startActivity(helpIntent);
    }
}
