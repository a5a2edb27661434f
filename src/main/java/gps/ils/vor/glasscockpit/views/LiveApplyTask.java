/*
 * Runnable for WindForecastView work. Kind 0 notifies the view's listener, and every other kind
 * updates its controls. Labels are matched by value, so the default label being written first does
 * not change which branch runs.
 */
package gps.ils.vor.glasscockpit.views;

public final class LiveApplyTask implements Runnable {
    public final int kind;// 0: notifyListener, other: updateControls
    public final WindForecastView forecastView;

    public LiveApplyTask(WindForecastView windForecastView, int n) {
        this.kind = n;
        this.forecastView = windForecastView;
    }

    @Override
    public final void run() {
        switch (this.kind) {
            default:
                this.forecastView.updateControls();
                return;
            case 0:
                this.forecastView.notifyListener();
        }
    }
}
