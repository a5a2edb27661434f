/*
 * Holds one list row for NavItemDetailDialog: its name, detail type, and checked and enabled
 * state.
 */
package gps.ils.vor.glasscockpit.dialogs;

public final class ListItem
{
  int mDetailType;
  boolean mIsChecked;
  boolean mIsEnabled;
  String mName;
  final NavItemDetailDialog dialog;
  
  public ListItem(NavItemDetailDialog dialog)
  {
    this.dialog = dialog;
  }
}
