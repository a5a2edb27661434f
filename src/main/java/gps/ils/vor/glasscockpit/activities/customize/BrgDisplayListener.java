/*
 * Takes a range choice and stores its lower bound in one of four bearing display settings on the
 * pager, picked by which. Then it relabels the button whose id was given.
 */
package gps.ils.vor.glasscockpit.activities.customize;

import android.widget.Button;

import gps.ils.vor.glasscockpit.dialogs.RangeListener;

public final class BrgDisplayListener implements RangeListener {
    final CustomizeLinesFragment owner;
    final int which;
    final ScreenCustomizePager pager;
    final int buttonId;

    public BrgDisplayListener(CustomizeLinesFragment owner, int which, ScreenCustomizePager pager, int buttonId) {
        this.owner = owner;
        this.which = which;
        this.pager = pager;
        this.buttonId = buttonId;
    }

    @Override
    public final void onRangeChanged(int min, int max) {
        // Only min is used and max is ignored. A which of 0 to 3 sets distances, times, fuel or
        // bearing; any other value changes no setting but still updates the button text.
        switch (which) {
            case 0:
                pager.showBrgDistances = min;
                break;
            case 1:
                pager.showBrgTimes = min;
                break;
            case 2:
                pager.showBrgFuel = min;
                break;
            case 3:
                pager.showBrgBrg = min;
                break;
            default:
                break;
        }

        // The label is derived from min, so which 2 with min 1 sets showBrgFuel to 1 and the
        // button shows getBrgLabelText(1).
        CustomizeLinesFragment f = owner;
        ((Button) CustomizeLinesFragment.getRoot(f).findViewById(buttonId)).setText(f.getBrgLabelText(min));
    }
}
