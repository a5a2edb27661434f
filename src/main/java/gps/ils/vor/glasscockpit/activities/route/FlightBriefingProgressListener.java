package gps.ils.vor.glasscockpit.activities.route;

import gps.ils.vor.glasscockpit.dialogs.ProgressDlg;
import gps.ils.vor.glasscockpit.tools.BriefingProgressListener;

/**
* Progress bar listener
*/
public final class FlightBriefingProgressListener implements BriefingProgressListener
  {
  final FlightBriefing briefing;
  final FlightBriefing.BriefingJob briefingJob;

  public FlightBriefingProgressListener(FlightBriefing briefing, FlightBriefing.BriefingJob briefingJob)
    {
    this.briefing = briefing;
    this.briefingJob = briefingJob;
    }

  /** Called from the job worker to check for the job cancellation */
  public final boolean isCancelled()
    { return briefingJob.cancelled; }

  /** Called to update the task progress */
  public final void updateProgress(String text)
    {
    // Store progress details
    briefingJob.progressText = text;

    // The owner can be null, for example when no activity is attached; the text is still stored so
    // it can be shown later.
    FlightBriefing briefing = briefingJob.owner;
    // Do not notify if the job is recorded to have been cancelled
    if (!briefingJob.cancelled)
      {
      // Notify only if there is an owner activity
      if (briefing == null)
        return;

      // Update the progress dialog text
      ProgressDlg progressDlg = FlightBriefing.getProgressDlg(briefing);
      if (progressDlg != null)
        progressDlg.notifyMessage(briefing, text);
      }
    }
  }
