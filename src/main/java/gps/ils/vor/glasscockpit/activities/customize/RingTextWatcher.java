/*
 * Parses an autozoom ring distance typed by the user, converts it with convertDistance from the
 * current distance unit, and stores it in the pager's dist_km slot for that ring before updating
 * the distance labels.
 */
package gps.ils.vor.glasscockpit.activities.customize;

import android.text.Editable;

import gps.ils.vor.glasscockpit.tools.NavigationState;

/** Reacts to changing the AZ ring distance. */
public final class RingTextWatcher extends AutozoomSettingsFragment.NoOpTextWatcher
 {
  final AutozoomSettingsFragment owner;
  final int ring;


  public RingTextWatcher (AutozoomSettingsFragment owner, int ring)
   {
    super();
    this.owner = owner;
    this.ring = ring;
   }


  @Override
  public final void afterTextChanged (Editable editable)
   {
    // Edits made while the fragment fills in its own fields are ignored, so loading values does
    // not write them back.
    if (AutozoomSettingsFragment.isSettingUi(owner)) return;
    final ScreenCustomizePager customizePager = (ScreenCustomizePager)owner.requireActivity();
    if (customizePager == null) return;
    String value = editable.toString().trim().replace(',', '.');
    float floatValue;
    if (value.isEmpty()) floatValue = 0;
     else
      {
       // -1000000 marks text that fails to parse, and such input returns early, leaving the stored
       // distance unchanged. Empty text counts as 0 and is stored without conversion. For example,
       // "1,5" becomes "1.5" and is converted before it is stored.
       floatValue = -1000000;
       try { floatValue = Float.parseFloat(value); } catch (Exception e) {}
      }
    if (floatValue != -1000000 && floatValue != 0)
     floatValue = NavigationState.convertDistance(floatValue, NavigationState.getDistUnit(), 1);
    if (floatValue == -1000000) return;
    customizePager.autozoom.dist_km[ring] = floatValue;
    owner.updateDistanceLabels();
   }  // afterTextChanged

 }  // RingTextWatcher
