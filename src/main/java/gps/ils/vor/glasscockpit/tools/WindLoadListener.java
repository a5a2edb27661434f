/*
 * Handles the end of a wind load: records the offline state, stops the repository when this side
 * started it, dismisses the progress dialog, then reports the outcome to the option listener
 * unless the activity is finishing.
 */
package gps.ils.vor.glasscockpit.tools;

import android.app.Activity;

import gps.ils.vor.glasscockpit.data.wind.WindRepository;
import gps.ils.vor.glasscockpit.dialogs.ProgressDlg;

/**
 * Invoked after loading wind is finished.
 */
public final class WindLoadListener implements OperationListener
  {
  final boolean startedHere;
  final WindRepository repo;
  final ProgressDlg progress; 
  final Activity activity; 
  final OptionSelectionListener listener;

  //***************************************************************************
  
  public WindLoadListener
    (final boolean startedHere,
     final WindRepository repo,
     final ProgressDlg progress,
     final Activity activity, 
     final OptionSelectionListener listener)
    {
    this.startedHere = startedHere;
    this.repo = repo;
    this.progress = progress;
    this.activity = activity;
    this.listener = listener;
    }
  
  @Override
  public final void onFinished(final RouteWindCalculator.WindResult result, final int index, final boolean cancelled, final boolean offline)
    {
    // Offline state is recorded first, even for a cancelled run.
    RouteWindCalculator.setLastRunOffline(offline);
    
    if (startedHere)
      {
      // Any exception from stop is swallowed so the dialog is still dismissed.
      try {
        repo.stop();
      } catch (Exception e) { }
      }
      
    ProgressDlg.dismissSafely(progress, activity);
    // No callback reaches a finishing activity.
    if (!activity.isFinishing())
      {
      // Cancellation takes precedence; a result is reported only when not cancelled, and a null
      // result falls back to reporting the index.
      if (cancelled)
        listener.onCancelled();
      else if (result != null)
        listener.onOptionSelected(result);
      else
        listener.onIndexChanged(index);
      }
    }
  }
