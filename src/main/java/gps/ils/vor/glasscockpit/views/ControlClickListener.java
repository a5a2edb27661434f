/*
 * One click listener class covers several controls, chosen by kind. Kinds 0 to 5 call the matching
 * WindForecastView action on the held view. Any other kind treats the view as a NavItemIcon and
 * forwards to its icon listener.
 */
package gps.ils.vor.glasscockpit.views;

import android.view.View;
import android.view.ViewGroup;

import gps.ils.vor.glasscockpit.activities.navitem.NavItemIconClickListener;

public final class ControlClickListener implements View.OnClickListener {
    public final int kind;
    public final ViewGroup view;

    public ControlClickListener(ViewGroup viewGroup, int kind) {
        this.view = viewGroup;
        this.kind = kind;
    }

    @Override
    public final void onClick(View view) {
        IconClickListener listener;
        // The held ViewGroup must be a WindForecastView for kinds 0 to 5 and a NavItemIcon for
        // every other kind, or the cast throws ClassCastException.
        switch (this.kind) {
            case 0x0:
                WindForecastView.onAutoSwitchClick(((WindForecastView) this.view));
                return;

            case 0x1:
                WindForecastView.onPrecipSwitchClick(((WindForecastView) this.view));
                return;

            case 0x2:
                WindForecastView.showModeDialog(((WindForecastView) this.view));
                return;

            case 0x3:
                WindForecastView.showAltitudePicker(((WindForecastView) this.view));
                return;

            case 0x4:
                WindForecastView.showAutoDistancePicker(((WindForecastView) this.view));
                return;

            case 0x5:
                WindForecastView.showAutoAglPicker(((WindForecastView) this.view));
                return;

            default: // nav item icon
                // An icon without a listener ignores the click. A listener that is set must be a
                // NavItemIconClickListener.
                listener = ((NavItemIcon) this.view).listener;
                if (listener != null)
                    ((NavItemIconClickListener) listener).onIconClick();
                return;

        }
    }
}
