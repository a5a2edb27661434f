/*
 * AltToHideSetterBase implementation used by SettingTextWatcher; it writes the altitude text it
 * receives into the pager's altToHideNoFlyingStr field.
 */
package gps.ils.vor.glasscockpit.activities.customize;

public final class AltToHideSetter implements AltToHideSetterBase {
    final AirspaceSettingsFragment fragment;

    public AltToHideSetter(AirspaceSettingsFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public final void setValue(ScreenCustomizePager owner, String value) {
        owner.altToHideNoFlyingStr = value;
    }
}
