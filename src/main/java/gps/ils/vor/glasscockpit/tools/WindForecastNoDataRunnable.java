/*
 * Tells the listener that no wind forecast data exists, passing null, the matching message
 * resource and two false flags.
 */
package gps.ils.vor.glasscockpit.tools;

import gps.ils.vor.glasscockpit.R;

public final class WindForecastNoDataRunnable implements Runnable
  {
  final OperationListener callback;

  public WindForecastNoDataRunnable(OperationListener callback)
    {
    this.callback = callback;
    }

  @Override
  public final void run()
    {
    callback.onFinished(null, R.string.routeLegAlt_WindForecastNoData, false, false);
    }
  }
