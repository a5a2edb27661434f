/*
 * Kotlin callback that turns a selected index into the UTC flag of a NotamAupTimeDialog and calls
 * setUtc only when the flag actually changes. It always returns null.
 */
package gps.ils.vor.glasscockpit.dialogs;

import kotlin.jvm.functions.Function1;

public final class BooleanCallbackAdapter
  implements Function1<Object, Object>
{
  final NotamAupTimeDialog dialog;
  
  public BooleanCallbackAdapter(NotamAupTimeDialog dialog)
  {
    this.dialog = dialog;
  }
  
  @Override
  public final Object invoke(Object value)
  {
    // Index 0 selects UTC
    boolean utc = ((Integer)value).intValue() == 0;
    if (utc != NotamAupTimeDialog.isUtc(this.dialog)) {
      this.dialog.setUtc(utc);
    }
    return null;
  }
}
