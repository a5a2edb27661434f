package gps.ils.vor.glasscockpit.dialogs;

import android.view.View;

import gps.ils.vor.glasscockpit.tools.AppUtils;

/**
 * Long-press handler for FlightBriefingDialog. It plays AppUtils feedback with 100, calls the
 * dialog listener's onDismissed, and returns true so the event is consumed.
 */
public final class ViewLongClickListener
  implements View.OnLongClickListener
{
  final FlightBriefingDialog dialog;
  
  public ViewLongClickListener(FlightBriefingDialog dialog)
  {
    this.dialog = dialog;
  }
  
  @Override
  public final boolean onLongClick(View v)
  {
    AppUtils.playLongTapFeedback(this.dialog.getContext(), 100);
    FlightBriefingDialog.getListener(this.dialog).onDismissed();
    return true;
  }
}
