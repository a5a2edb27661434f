/*
 * Setter that stores the given text, unparsed, as the pager's minimum distance to hide, for the
 * airspace settings fragment.
 */
package gps.ils.vor.glasscockpit.activities.customize;

public final class MinDistanceFieldHandler implements AltToHideSetterBase {
    final AirspaceSettingsFragment fragment;

    public MinDistanceFieldHandler(AirspaceSettingsFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public final void setValue(ScreenCustomizePager pager, String value) {
        pager.minDistToHideStr = value;
    }
}
