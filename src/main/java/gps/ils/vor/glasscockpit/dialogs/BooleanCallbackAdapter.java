package gps.ils.vor.glasscockpit.dialogs;

import app.callbacks.ValueTransformer;

public final class BooleanCallbackAdapter
  implements ValueTransformer
{
  final NotamAupTimeDialog dialog;
  
  public BooleanCallbackAdapter(NotamAupTimeDialog dialog)
  {
    this.dialog = dialog;
  }
  
  @Override
  public final Object transform(Object value)
  {
    // Index 0 selects UTC
    boolean utc = ((Integer)value).intValue() == 0;
    // Calls setUtc only when the choice differs from the current mode.
    if (utc != NotamAupTimeDialog.isUTC(this.dialog)) {
      this.dialog.setUtc(utc);
    }
    return null;
  }
}
