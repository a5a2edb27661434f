/*
 * Receives the RGBA components from a colour picker, stores each one in the pager's track fill
 * fields and redraws the trackColorFill label with the same values.
 */
package gps.ils.vor.glasscockpit.activities.customize;

import gps.ils.vor.glasscockpit.R;
import gps.ils.vor.glasscockpit.dialogs.ValuesListener;

public final class TrackFillListener implements ValuesListener {

    final CustomizeLinesFragment fragment;
    final ScreenCustomizePager pager;

    public TrackFillListener(CustomizeLinesFragment fragment, ScreenCustomizePager pager) {
        this.fragment = fragment;
        this.pager = pager;
    }

    @Override
    public void onValuesChanged(float r, float g, float b, float a) {
        pager.trackFillR = r;
        pager.trackFillG = g;
        pager.trackFillB = b;
        pager.trackFillA = a;
        // The label gets the values just stored, so it and the pager show the same colour.
        fragment.setColorLabel(r, g, b, a, R.id.trackColorFill);
    }
}
