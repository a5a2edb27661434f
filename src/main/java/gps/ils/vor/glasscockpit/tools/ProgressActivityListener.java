package gps.ils.vor.glasscockpit.tools;

import android.app.Activity;

import gps.ils.vor.glasscockpit.dialogs.ProgressDlg;

/**
 * Listener holding a progress dialog and its activity.
 */

public final class ProgressActivityListener implements RouteSink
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
  }
