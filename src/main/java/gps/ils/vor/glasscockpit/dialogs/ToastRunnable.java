/*
 * Runnable that shows a toast built from a string resource, looked up at run time and placed at
 * InfoDialogManager's bottom offset. A null context makes it do nothing, and exceptions from the
 * lookup or the display are printed, not thrown.
 */
package gps.ils.vor.glasscockpit.dialogs;

import android.content.Context;

public final class ToastRunnable implements Runnable
{
  final Context context;
  final int id;
  final int duration;
  
  public ToastRunnable(Context context, int id, int duration)
  {
    this.context = context;
    this.id = id;
    this.duration = duration;
  }
  
  @Override
  public final void run()
  {
    Context context = this.context;
    int id = this.id;
    int duration = this.duration;
    int gravity = InfoDialogManager.getToastYOffsetBottom();
    if (context == null)
    {
      return;
    }
    try
    {
      InfoDialogManager.showToastView(duration, gravity, context, context.getString(id));
    }
    catch (Exception e)
    {
      e.printStackTrace();
    }
  }
}
