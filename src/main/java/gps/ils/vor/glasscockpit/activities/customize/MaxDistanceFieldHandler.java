/*
 * Setter that stores the given string, unparsed, as the pager's maximum distance to show normally,
 * for the airspace settings fragment.
 */
package gps.ils.vor.glasscockpit.activities.customize;

public final class MaxDistanceFieldHandler implements AltToHideSetterBase {
    final AirspaceSettingsFragment fragment;

    public MaxDistanceFieldHandler(AirspaceSettingsFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public final void setValue(ScreenCustomizePager pager, String value) {
        pager.maxDistToShowNormalStr = value;
    }
}
