/*
 * ActionCallback2 that carries an index. The index is set once in the constructor and is final.
 */
package gps.ils.vor.glasscockpit.views;

import gps.ils.vor.glasscockpit.dialogs.ActionCallback2;

public final class ValueKind implements ActionCallback2 {
    public final int index;

    public ValueKind(int n) {


        this.index = n;
    }

    @Override
    public void onAction() {
        int n = WindForecastView.TIME_HOURLY_HOURS;
    }
}
