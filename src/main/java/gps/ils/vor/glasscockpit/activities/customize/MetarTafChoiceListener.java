/*
 * Range callback for the METAR/TAF choice. The first value becomes pager.metarTafSwitcher and
 * picks the button text from NearbyObjects.METAR_TAF_LOOP_STRINGS; the second value is not read.
 */
package gps.ils.vor.glasscockpit.activities.customize;

import android.widget.Button;

import gps.ils.vor.glasscockpit.R;
import gps.ils.vor.glasscockpit.dialogs.RangeListener;
import gps.ils.vor.glasscockpit.opengl.NearbyObjects;

/**
 * Stores the chosen METAR/TAF switch mode in the pager and shows its label on the switch button.
 */
public final class MetarTafChoiceListener implements RangeListener {

    final WeatherCustomizeFragment owner;

    final ScreenCustomizePager pager;

    public MetarTafChoiceListener(WeatherCustomizeFragment owner, ScreenCustomizePager page) {
        this.owner = owner;

        this.pager = page;
    }

    /**
     * The button is looked up under the fragment's root view on every call, so that root view must
     * exist when the choice arrives.
     */
    @Override
    public final void onRangeChanged(int value, int ignored) {
        // The value indexes METAR_TAF_LOOP_STRINGS, so it must stay within that array's bounds.
        this.pager.metarTafSwitcher = value;
        ((Button) WeatherCustomizeFragment.getRoot(this.owner)
                .findViewById(R.id.metarTafSwitch)).setText(NearbyObjects.METAR_TAF_LOOP_STRINGS[this.pager.metarTafSwitcher]);
    }
}
