package gps.ils.vor.glasscockpit.activities.route;

import gps.ils.vor.glasscockpit.dialogs.ActionCallback;
import gps.ils.vor.glasscockpit.dialogs.ProgressDlg;

/**
* Listener for the flight briefing actions
*/
public final class FlightBriefingCancelListener implements ActionCallback
  {
  /**
   * Cancelling sets the job flag first, so progress updates stop, then hides the dialog and
   * finishes the activity.
   */
  final FlightBriefing briefing;

  public FlightBriefingCancelListener(FlightBriefing briefing)
    { this.briefing = briefing; }

  /** Called when dismissed / canceled */
  @Override public final void onDone()
    {
    // Set the cancellation flag
    FlightBriefing.getJob(briefing).cancelled = true;
    // Hide progress
    ProgressDlg.dismissSafely(FlightBriefing.getProgressDlg(briefing), briefing);
    // Cancel the activity
    briefing.finish();
    }
  }
