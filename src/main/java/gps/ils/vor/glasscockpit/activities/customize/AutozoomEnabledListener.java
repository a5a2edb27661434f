/*
 * Copies the switch's checked state into the pager's autozoom.enabled and then calls
 * disableThirdDistance on the fragment. Because the flag is written first, that call always sees
 * the updated value.
 */
package gps.ils.vor.glasscockpit.activities.customize;

import android.view.View;

import androidx.appcompat.widget.SwitchCompat;

public final class AutozoomEnabledListener implements View.OnClickListener
{
  final AutozoomSettingsFragment fragment;

  public AutozoomEnabledListener( AutozoomSettingsFragment fragment ) { this.fragment = fragment; }

  @Override
  public final void onClick( View v )
  {
    boolean checked = ((SwitchCompat) v).isChecked();
    ((ScreenCustomizePager) fragment.requireActivity()).autozoom.enabled = checked;
    fragment.disableThirdDistance();
  }
}
