/*
 * Forwards leg-progress counts to a progress dialog, posting each update to the owning activity's
 * UI thread.
 */
package gps.ils.vor.glasscockpit.tools;

import android.app.Activity;

import gps.ils.vor.glasscockpit.dialogs.ProgressDlg;

/**
 * Listener holding a progress dialog and its activity.
 */

public final class ProgressActivityListener implements LegProgressListener
  {
  final ProgressDlg progress;
  final Activity activity;
  
  //**************************************************************************

  public ProgressActivityListener
    (final ProgressDlg progress, final Activity activity)
    {
    this.progress = progress;
    this.activity = activity;
    }

  @Override
  public void onLegProgress(final int legsDone)
    {
    // runOnUiThread lets onLegProgress be called from any thread while the dialog is touched only
    // on the UI thread.
    activity.runOnUiThread(new Runnable()
      {
      @Override
      public void run()
        {
        progress.setProgress(legsDone);
        }
      });
    }
  }
